/*
 * Draws the notification light and the battery icon that a LightState describes. setState stores
 * the state and invalidates the view. onDraw reads the uptime clock, shifts the canvas by the
 * burn-in offset, draws the light when the state has a colour, and then draws the charging bolt.
 * drawLight turns the elapsed time into a turn fraction and a pulse alpha, then branches on the
 * style. EDGES and CUTOUT both go through outline, which draws a whole path or a quarter of it
 * moving along it. Every step shares one Paint and sets its style, width and alpha before drawing.
 */
package com.elvavex.aodled.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.render.SwirlKt.BOLT
import com.elvavex.aodled.render.SwirlKt.box
import com.elvavex.aodled.render.SwirlKt.burstMs
import com.elvavex.aodled.render.SwirlKt.contourHalfSize
import com.elvavex.aodled.render.SwirlKt.cubicBezier
import com.elvavex.aodled.render.SwirlKt.effectiveAnimation
import com.elvavex.aodled.render.SwirlKt.glowAlpha
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Draws a [LightState]: the light of its style, still, moving or pulsing, and the battery icon. */
class LightView(context: Context) : View(context) {
    var state: LightState? = null
        private set
    /**
     * Reused for every shape, so each branch must set the paint style itself. DOT leaves it on
     * FILL, and the next frame's ring styles switch it back through stroke().
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Converts dp to pixels for stroke widths and the edge inset.
     */
    private val density = resources.displayMetrics.density

    /**
     * invalidate makes onDraw run with the new state on the next frame.
     */
    fun setState(state: LightState) {
        this.state = state
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val s = state ?: return
        // Elapsed times subtract pulseStart and batteryStart from this clock, so both must come
        // from uptimeMillis as well.
        val now = SystemClock.uptimeMillis()
        // Paired with restore below, which undoes both the offset translate and the battery
        // clipRect, so neither carries into the next draw.
        canvas.save()
        canvas.translate(s.offset.x.toFloat(), s.offset.y.toFloat())
        val colour = s.colour
        if (colour != null) drawLight(canvas, s, colour, now - s.pulseStart)
        val battery = s.battery
        if (battery != null) {
            // While charging the glow breathes with the time since batteryStart; the bolt fills up to the level.
            val glow = if (s.batteryAnimates) 0.75f + 0.25f * sin((now - s.batteryStart) * Math.PI / 1000).toFloat() else 1f
            stroke(1f)
            paint.color = Color.WHITE
            // With no charge the icon is treated as full.
            paint.alpha = (255 * glowAlpha(s.charge?.full ?: true) * glow).toInt()
            val bolt = Path()
            // BOLT is read as x, y pairs around a 0.5 centre. A pair (0, 1) lands at (x - size/2,
            // y + size/2).
            for (i in BOLT.indices step 2) {
                val x = battery.x + (BOLT[i] - 0.5f) * battery.size
                val y = battery.y + (BOLT[i + 1] - 0.5f) * battery.size
                if (i == 0) bolt.moveTo(x, y) else bolt.lineTo(x, y)
            }
            bolt.close()
            canvas.drawPath(bolt, paint)
            val bottom = battery.y + battery.size / 2f
            // Keeps only the bottom level × size of the icon. At level 0.4 and size 72 px, the top
            // edge sits 28.8 px above the bottom. With no charge the whole height stays.
            canvas.clipRect(battery.x - battery.size, bottom - battery.size * (s.charge?.level ?: 1f), battery.x + battery.size, bottom)
            paint.style = Paint.Style.FILL
            // The second, filled draw shows only inside the clip, so the bolt looks filled up to
            // the level under its full outline.
            canvas.drawPath(bolt, paint)
        }
        canvas.restore()
    }

    private fun drawLight(canvas: Canvas, s: LightState, colour: Int, t: Long) {
        val cfg = s.cfg
        val animation = effectiveAnimation(cfg.style, cfg.animation)
        // Motion runs one turn every two seconds; a pulse eases in and out within each blink of each period.
        val turn = (t % 2000L) / 2000f
        var alpha = 1f
        if (animation == Animation.PULSE) {
            val burst = burstMs(s.pulse)
            val pos = t % (burst + s.pulse.pauseMs)
            val blink = burst - (s.pulse.blinks - 1) * s.pulse.periodMs
            // If burstMs gave 9000 for a period of 4000 with 3 blinks, blink would be 1000. Then
            // pos 4500 gives phase 0.5, the peak, and pos 5200 gives phase 1.2, which is dark.
            // Time in the pause, where pos ≥ burst, is always dark.
            val phase = (pos % s.pulse.periodMs).toFloat() / blink
            alpha = if (pos >= burst || phase >= 1f) 0f else {
                cubicBezier(0.4f, 0.2f, 1f, 1f - abs(phase * 2f - 1f))
            }
        }
        paint.color = colour
        // This alpha is the base that RIPPLE multiplies per wave.
        paint.alpha = (255 * alpha).toInt()
        paint.strokeCap = Paint.Cap.ROUND
        // A ring style without a placement draws nothing.
        val ring = s.ring
        when (cfg.style) {
            Style.RING -> if (ring != null) {
                stroke(3f * cfg.ringLineScale)
                val r = RectF(ring.cx - ring.radius, ring.cy - ring.radius, ring.cx + ring.radius, ring.cy + ring.radius)
                // In motion, a 270° arc turns once every two seconds. Without motion the full
                // circle shows.
                if (animation == Animation.MOTION) canvas.drawArc(r, turn * 360f, 270f, false, paint)
                else canvas.drawCircle(ring.cx, ring.cy, ring.radius, paint)
            }
            Style.RIPPLE -> if (ring != null) {
                stroke(2f * cfg.rippleLineScale)
                for (i in 0 until 3) {
                    // Three waves a third of a turn apart. At turn 0.5 their growths are 0.5,
                    // 0.833 and 0.167.
                    val growth = (turn + i / 3f) % 1f
                    val wave = Wave(growth, 1f - growth)
                    paint.alpha = (255 * alpha * wave.alpha).toInt()
                    canvas.drawCircle(ring.cx, ring.cy, ring.radius * wave.growth, paint)
                }
            }
            Style.RADAR -> if (ring != null) {
                stroke(2f * cfg.radarLineScale)
                canvas.drawCircle(ring.cx, ring.cy, ring.radius, paint)
                // 0° points right, and because screen y grows downwards the line sweeps clockwise.
                val a = Math.toRadians(turn * 360.0)
                canvas.drawLine(ring.cx, ring.cy, ring.cx + ring.radius * cos(a).toFloat(),
                    ring.cy + ring.radius * sin(a).toFloat(), paint)
            }
            Style.DOT -> {
                paint.style = Paint.Style.FILL
                // The size is a diameter, so it is halved for the radius.
                canvas.drawCircle(s.dot.x, s.dot.y, s.dot.size / 2f, paint)
            }
            Style.EDGES -> {
                stroke(cfg.edgeThickness)
                // An inset of half the stroke keeps the whole line inside the view. Both use dp
                // scaled by density.
                val inset = cfg.edgeThickness * density / 2f
                val edge = Path()
                edge.addRoundRect(RectF(inset, inset, width - inset, height - inset),
                    s.cornerRadius, s.cornerRadius, Path.Direction.CW)
                outline(canvas, edge, animation, turn)
            }
            Style.CUTOUT -> {
                // Without a cutout path or placement, drawLight returns and the CUTOUT style draws
                // nothing.
                val path = s.cutoutPath ?: return
                val placement = s.cutout ?: return
                stroke(2f * cfg.cutoutLineScale)
                val bounds = box(path)
                val half = contourHalfSize(path)
                // Drawn just outside the cutout: scaled about its centre so the line clears its edge.
                val grow = (half + paint.strokeWidth) / half * placement.scale
                val m = Matrix()
                // The box centre is moved to the origin, scaled there, then moved to the placement
                // centre.
                m.setTranslate(-(bounds.left + bounds.right) / 2f, -(bounds.top + bounds.bottom) / 2f)
                m.postScale(grow, grow)
                m.postTranslate(placement.cx, placement.cy)
                val outline = Path()
                path.transform(m, outline)
                outline(canvas, outline, animation, turn)
            }
        }
    }

    /** Draws the closed [path] whole, or in motion a quarter of it running along it. */
    private fun outline(canvas: Canvas, path: Path, animation: Animation, turn: Float) {
        if (animation != Animation.MOTION) return canvas.drawPath(path, paint)
        // forceClosed makes the length include the closing segment.
        val measure = PathMeasure(path, true)
        val span = SnakeSpan(turn * measure.length, (turn + 0.25f) * measure.length)
        val part = Path()
        measure.getSegment(span.tail, minOf(span.head, measure.length), part, true)
        // When the head passes the end, the rest is taken from the start, so the quarter wraps
        // round. With length 1000 and head 1150, the segment 0..150 is added.
        if (span.head > measure.length) measure.getSegment(0f, span.head - measure.length, part, true)
        canvas.drawPath(part, paint)
    }

    /**
     * For example, 3 dp at density 2.75 is 8.25 px.
     */
    private fun stroke(dp: Float) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp * density
    }
}
