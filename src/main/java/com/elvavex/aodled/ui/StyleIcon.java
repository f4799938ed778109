/*
 * Draws one of six glyphs, picked by the style's ordinal, into the drawable's bounds with a single
 * paint. draw insets the bounds by half the stroke, takes a radius from the smaller side, and
 * overwrites the scratch rect, path and matrix fields on each call. Cases that change alpha or cap
 * restore them before returning.
 */
package com.elvavex.aodled.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elvavex.aodled.config.Style;

/**
 * The icon for a light style, drawn in the tint with paint widths and radii scaled to the icon
 * size.
 */
public final class StyleIcon extends Drawable {

    public final Style style;
    public final Path cutout;
    public final int size;
    public final Paint paint;
    public final RectF rect = new RectF();
    public final RectF shapeRect = new RectF(); // working rect for the glyph shape, kept apart from
    // the stroke-inset `rect`.
    public final Path shape = new Path(); // cutout-transform scratch, reused across draws.
    public final Matrix matrix = new Matrix(); // reused so draw doesn't allocate.

    public StyleIcon(Style style, Path cutout, int tint, int size) {
        this.style = style;
        this.cutout = cutout;
        this.size = size;
        // The icon colour, used for every glyph.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tint);
        // Example: size 48 gives a stroke of 4, so draw insets the bounds by 2 on each side.
        paint.setStrokeWidth(size / 12f);
    }

    @Override public void draw(Canvas c) {
        float sw = paint.getStrokeWidth() / 2f;
        // rect is reset from the bounds on every call, since case 4 overwrites it.
        rect.set(getBounds());
        rect.inset(sw, sw); // stroke sits fully inside the bounds.
        float r = Math.min(rect.width(), rect.height()) / 2f;
        // This is set on every draw because case 3 leaves the paint in fill mode.
        paint.setStyle(Paint.Style.STROKE);
        switch (style.ordinal()) {
            case 0:
                // A single ring.
                c.drawCircle(rect.centerX(), rect.centerY(), r * 0.8f, paint);
                break;
            case 1: {
                // Concentric rings fading outward.
                int a = paint.getAlpha();
                for (float[] ring : new float[][] {{0.25f, 1.0f}, {0.55f, 0.6f}, {0.85f, 0.3f}}) {
                    paint.setAlpha((int) (a * ring[1]));
                    c.drawCircle(rect.centerX(), rect.centerY(), r * ring[0], paint);
                }
                // Restoring alpha keeps later draws at the host's alpha.
                paint.setAlpha(a);
                break;
            }
            case 2: {
                // A core dot with pairs of opposed sweep arcs fading outward, round-capped.
                int a = paint.getAlpha();
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(rect.centerX(), rect.centerY(), r * 0.12f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (float[] arc : new float[][] {{0.35f, 1.0f}, {0.6f, 0.6f}, {0.85f, 0.3f}}) {
                    paint.setAlpha((int) (a * arc[1]));
                    float d = r * arc[0];
                    shapeRect.set(rect.centerX() - d, rect.centerY() - d,
                        rect.centerX() + d, rect.centerY() + d);
                    // Angle 0 points right, so each pair sweeps 60 degrees centred on the right
                    // and left sides.
                    for (float start : new float[] {0f, 180f})
                        c.drawArc(shapeRect, start - 30f, 60f, false, paint);
                }
                // Cap and alpha go back so other cases draw with butt ends and the host alpha.
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setAlpha(a);
                break;
            }
            case 3:
                // A single filled spot.
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(rect.centerX(), rect.centerY(), r * 0.35f, paint);
                break;
            case 4: {
                // An upright pill outline.
                float hw = rect.height() * 0.3f;
                // Example: an inset height of 44 gives hw 13.2, a 26.4-wide pill spanning the full
                // height with 5.28 corners.
                rect.set(rect.centerX() - hw, rect.top, rect.centerX() + hw, rect.bottom);
                float corner = hw * 0.4f;
                c.drawRoundRect(rect, corner, corner, paint);
                break;
            }
            // This case draws nothing when cutout is null.
            case 5: {
                // The display cutout, scaled to fit the icon.
                if (cutout == null) break;
                RectF b = new RectF();
                cutout.computeBounds(b, true);
                Matrix fit = matrix;
                // CENTER keeps the cutout's aspect ratio and centres it in rect.
                fit.setRectToRect(b, rect, Matrix.ScaleToFit.CENTER);
                Path t = shape;
                // transform writes into shape, replacing its contents, and leaves cutout itself
                // unchanged.
                cutout.transform(fit, t);
                c.drawPath(t, paint);
                break;
            }
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Alpha lives on the paint, so it multiplies into the ring and arc fades above.
     */
    @Override public void setAlpha(int a) { paint.setAlpha(a); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    @Override public int getIntrinsicWidth() { return size; }
    @Override public int getIntrinsicHeight() { return size; }
}
