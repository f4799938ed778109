/*
 * Placement editor: shows the light of the current style, moves it where the user drags, and sets
 * its size and line scale (or the edge thickness) with two sliders. Save stores the result; reset
 * goes back to the default placement.
 */
package com.elvavex.aodled.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elvavex.aodled.R
import com.elvavex.aodled.config.CutoutPlacement
import com.elvavex.aodled.config.DotPlacement
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Offset
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.config.RingPlacement
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.render.LightView
import com.elvavex.aodled.service.lightState
import com.google.android.material.slider.Slider

/** Places the light of the current style. */
class EditorActivity : AppCompatActivity() {
    lateinit var prefs: Prefs
    lateinit var cfg: LightConfig
    lateinit var light: LightView
    private lateinit var size: Slider
    private lateinit var line: Slider
    private val start = SystemClock.uptimeMillis()
    /** True while syncSliders moves the sliders, so their listeners change nothing. */
    private var syncing = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        prefs = Prefs(this)
        cfg = prefs.load()
        light = LightView(this)
        findViewById<FrameLayout>(R.id.stage).addView(light)
        size = findViewById(R.id.size)
        line = findViewById(R.id.line)
        if (cfg.style == Style.EDGES) {
            size.visibility = View.GONE
            line.valueFrom = 1f
            line.valueTo = 12f
        }
        syncSliders()
        light.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) moveTo(event.x, event.y)
            true
        }
        size.addOnChangeListener { _, value, _ -> if (!syncing) resize(value) }
        line.addOnChangeListener { _, value, _ ->
            if (!syncing) update(when (cfg.style) {
                Style.RING -> cfg.copy(ringLineScale = value)
                Style.RIPPLE -> cfg.copy(rippleLineScale = value)
                Style.RADAR -> cfg.copy(radarLineScale = value)
                Style.CUTOUT -> cfg.copy(cutoutLineScale = value)
                Style.EDGES -> cfg.copy(edgeThickness = value)
                Style.DOT -> cfg
            })
        }
        findViewById<View>(R.id.reset).setOnClickListener {
            update(cfg.copy(ring = null, ripple = null, radar = null, dot = null, cutout = null))
            syncSliders()
        }
        findViewById<View>(R.id.save).setOnClickListener { prefs.save(cfg); finish() }
        update(cfg)
    }

    /** The light as it would show: placements with their defaults filled in. */
    private fun state() = lightState(this, cfg, Offset(0, 0), cfg.fixedColour, false, start, null)

    /** The default size, against which the size slider scales rings and dots. */
    private fun defaults() = lightState(this, cfg.copy(ring = null, ripple = null, radar = null, dot = null), Offset(0, 0),
        null, false, start, null)

    private fun syncSliders() {
        syncing = true
        val s = state()
        val d = defaults()
        size.value = when (cfg.style) {
            Style.DOT -> s.dot.size / d.dot.size
            Style.CUTOUT -> s.cutout?.scale ?: 1f
            else -> s.ring!!.radius / d.ring!!.radius
        }.coerceIn(size.valueFrom, size.valueTo)
        line.value = when (cfg.style) {
            Style.RING -> cfg.ringLineScale
            Style.RIPPLE -> cfg.rippleLineScale
            Style.RADAR -> cfg.radarLineScale
            Style.CUTOUT -> cfg.cutoutLineScale
            Style.EDGES -> cfg.edgeThickness
            Style.DOT -> line.value
        }.coerceIn(line.valueFrom, line.valueTo)
        line.visibility = if (cfg.style == Style.DOT) View.GONE else View.VISIBLE
        syncing = false
    }

    private fun update(c: LightConfig) {
        cfg = c
        light.setState(state())
    }

    /** Centres the light of the current style on (x, y). */
    fun moveTo(x: Float, y: Float) {
        val s = state()
        update(placed(s.ring!!.copy(cx = x, cy = y), s.dot.copy(x = x, y = y), CutoutPlacement(x, y, s.cutout?.scale ?: 1f)))
    }

    /** Sizes the light of the current style to [factor] times its default. */
    private fun resize(factor: Float) {
        val s = state()
        val d = defaults()
        val ring = s.ring!!
        update(placed(ring.copy(radius = d.ring!!.radius * factor), s.dot.copy(size = d.dot.size * factor),
            CutoutPlacement(s.cutout?.cx ?: ring.cx, s.cutout?.cy ?: ring.cy, factor)))
    }

    /** cfg with the current style's placement set to the one of [ring], [dot] and [cutout] that it uses. */
    private fun placed(ring: RingPlacement, dot: DotPlacement, cutout: CutoutPlacement) = when (cfg.style) {
        Style.RING -> cfg.copy(ring = ring)
        Style.RIPPLE -> cfg.copy(ripple = ring)
        Style.RADAR -> cfg.copy(radar = ring)
        Style.DOT -> cfg.copy(dot = dot)
        Style.CUTOUT -> cfg.copy(cutout = cutout)
        Style.EDGES -> cfg
    }
}
