/*
 * Static, stateless helpers for the renderer. They split paths and measure their bounds, read
 * display size and cutout data from WindowManager, ease values through a bisected cubic curve, and
 * time pulses. contourHalfSize measures each piece returned by contours with box, and
 * pulseFrameDelay builds its cycle from burstMs.
 */
package com.elvavex.aodled.render;

import android.content.ContextWrapper;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.DisplayCutout;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.elvavex.aodled.config.Animation;
import com.elvavex.aodled.config.Box;
import com.elvavex.aodled.config.LightConfig;
import com.elvavex.aodled.config.Pulse;
import com.elvavex.aodled.config.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Triple;

/** Geometry and timing helpers for the light renderer. */
public abstract class SwirlKt {

    /** Lightning-bolt polygon as x,y pairs in a unit box. */
    public static final float[] BOLT = {0.6F, 0.0F, 0.0F, 0.55F, 0.45F, 0.55F, 0.35F, 1.0F, 1.0F, 0.4F, 0.55F, 0.4F};

    public static Box box(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return new Box(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /** Length of the blinking part of one pulse cycle, before the pause. */
    public static long burstMs(Pulse pulse) {
        long extraBlinks = pulse.blinks - 1;
        long periodMs = pulse.periodMs;
        // Integer maths. For periodMs 4000 and 1 blink this is (4000 - 600*4000/4000)/2 + 0 =
        // 1700, and each extra blink adds a full period, so 2 blinks give 5700.
        return (periodMs - 600L * periodMs / 4000L) / 2L + extraBlinks * periodMs;
    }

    /** Half of the largest width or height among the path's contours. */
    public static float contourHalfSize(Path path) {
        Iterator<Path> iterator = contours(path).iterator();
        // A path with no measurable contour throws instead of returning a size.
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        Box first = box(iterator.next());
        // Example: contours of 40x20 and 10x30 give halves 20 and 15, so the result is 20.
        float half = Math.max(first.right - first.left, first.bottom - first.top) / 2.0F;
        while (iterator.hasNext()) {
            Box next = box(iterator.next());
            half = Math.max(half, Math.max(next.right - next.left, next.bottom - next.top) / 2.0F);
        }
        return half;
    }

    /** Splits the path into its closed contours. */
    public static ArrayList<Path> contours(Path path) {
        // forceClosed true measures each contour as if closed, so its length includes the closing
        // edge.
        PathMeasure measure = new PathMeasure(path, true);
        ArrayList<Path> list = new ArrayList<>();
        // The do/while handles the first contour before nextContour advances, and an empty path
        // yields an empty list.
        do {
            Path contour = new Path();
            // getSegment returns false for a zero-length contour, so such contours are dropped.
            if (measure.getSegment(0.0F, measure.getLength(), contour, true)) {
                contour.close();
                list.add(contour);
            }
        } while (measure.nextContour());
        return list;
    }

    /** Eases x through a cubic bezier with control points (x1, 0) and (x2, y2), finding t by bisection. */
    public static float cubicBezier(float x1, float x2, float y2, float x) {
        // Inputs outside 0..1 clamp to the curve's fixed end values.
        if (x <= 0.0F) {
            return 0.0F;
        }
        float high = 1.0F;
        if (x >= 1.0F) {
            return 1.0F;
        }
        // The bisection assumes x rises with t on [0,1], and it starts from t = x as its first
        // guess.
        float t = x;
        float low = 0.0F;
        // Thirty halvings shrink the interval to about 1e-9, and the loop exits early once x is
        // within 1e-5.
        for (int i = 0; i < 30; i++) {
            float current = bezier(t, x1, x2);
            if (Math.abs(current - x) < 1e-05F) {
                return bezier(t, 0.0F, y2);
            }
            if (current < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2.0F;
        }
        return bezier(t, 0.0F, y2);
    }

    /** One coordinate of a cubic bezier running from 0 to 1 with control values p1 and p2. */
    public static float bezier(float t, float p1, float p2) {
        float u = 1.0F - t;
        float threeU = 3.0F * u;
        // Computes 3u²t·p1 + 3ut²·p2 + t³ with end values 0 and 1. For example, t=0.5, p1=0, p2=1
        // gives 0.125 + 0.375 = 0.5.
        return t * t * t + (threeU * t * t * p2 + u * threeU * t * p1);
    }

    /** The display cutout's outline, or null when there is none. */
    public static Path cutoutPath(ContextWrapper wrapper) {
        DisplayCutout displayCutout = wrapper.getSystemService(WindowManager.class).getMaximumWindowMetrics()
                .getWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
            Path cutoutPath = displayCutout.getCutoutPath();
            // An empty cutout path is treated the same as no cutout.
            if (cutoutPath != null && !cutoutPath.isEmpty()) {
                return cutoutPath;
            }
        }
        return null;
    }

    /** Ripple and radar always move; a dot can't move, so it pulses instead. */
    public static Animation effectiveAnimation(Style style, Animation animation) {
        if (style == Style.RIPPLE || style == Style.RADAR) {
            return Animation.MOTION;
        }
        if (style == Style.DOT && animation == Animation.MOTION) {
            return Animation.PULSE;
        }
        return animation;
    }

    public static float glowAlpha(boolean full) {
        if (full) {
            return 1.0F;
        }
        return 0.7F;
    }

    public static Pulse pulseFor(LightConfig config) {
        if (config.animation == Animation.PULSE) {
            return config.pulse;
        }
        // Any other animation gets a fresh default Pulse on each call, not the configured one.
        return new Pulse();
    }

    /** Delay until the next frame: frame rate while blinking, otherwise until the pause ends. */
    public static long pulseFrameDelay(long timeMs, Pulse pulse) {
        long pauseMs = pulse.pauseMs;
        // With no pause the whole cycle is burst, so the modulo below is skipped.
        if (pauseMs == 0L) {
            return 33L;
        }
        long cycleMs = burstMs(pulse) + pauseMs;
        // Example: a 1700 burst and a 3000 pause make a 4700 cycle. At 9000 ms the position is
        // 4300, past the burst, so the wait is 400. At 5000 ms it is 300, giving 33.
        long position = timeMs % cycleMs;
        if (position < burstMs(pulse)) {
            return 33L;
        }
        return cycleMs - position;
    }

    /** Screen width, height and the first cutout's bounds (null when there is no cutout). */
    public static Triple<Integer, Integer, Box> screenGeometry(ContextWrapper wrapper) {
        WindowMetrics metrics = wrapper.getSystemService(WindowManager.class).getMaximumWindowMetrics();
        DisplayCutout displayCutout = metrics.getWindowInsets().getDisplayCutout();
        Rect rect = null;
        if (displayCutout != null) {
            List<Rect> boundingRects = displayCutout.getBoundingRects();
            if (boundingRects != null && !boundingRects.isEmpty()) {
                // Only the first bounding rect is kept when there are several.
                rect = boundingRects.get(0);
            }
        }
        Box cutoutBox = rect != null ? new Box(rect.left, rect.top, rect.right, rect.bottom) : null;
        return new Triple<>(metrics.getBounds().width(), metrics.getBounds().height(), cutoutBox);
    }
}
