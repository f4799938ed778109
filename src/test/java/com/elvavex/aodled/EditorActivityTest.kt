/*
 * Drives the placement editor under Robolectric. edit() saves a ring config, builds the activity,
 * sends a synthetic drag to its light view, sets the size and line sliders, and then idles the
 * main looper. One test then presses Save and checks what Prefs holds. The other leaves with Back
 * and checks that Prefs still holds the unedited ring. Both tests read the result through a fresh
 * Prefs load, so they see only what reached storage.
 */
package com.elvavex.aodled

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.config.RingPlacement
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.ui.EditorActivity
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The placement editor: a ring dragged, resized and thickened is stored by Save only. */
@RunWith(RobolectricTestRunner::class)
class EditorActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the editor on a ring, drags it to (120, 150), doubles its size and sets the line scale to 2. */
    private fun edit(): EditorActivity {
        // The ring style is saved before the activity is built, so the editor starts from it.
        Prefs(app).save(LightConfig(style = Style.RING))
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        val time = SystemClock.uptimeMillis()
        val drag = listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 120f)
        // Each event uses x for both coordinates, offset by 30 in y. The drag therefore goes down
        // at (50, 80), moves to (120, 150) and lifts at (120, 150), and that last point is the
        // expected ring centre.
        for ((action, x) in drag) activity.light.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, x + 30f, 0))
        activity.findViewById<Slider>(R.id.size).value = 2f
        activity.findViewById<Slider>(R.id.line).value = 2f
        // Runs anything the drag or the slider changes posted to the main looper before the
        // activity is handed back.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun saveStoresTheDraggedAndResizedRing() {
        val activity = edit()
        activity.findViewById<View>(R.id.save).performClick()
        val cfg = Prefs(app).load()
        // The expected radius is the size slider's 2 times a 20 dp base, converted to pixels. At
        // density 1 this is 40 px; at density 2 it is 80 px.
        val radius = 2 * 20f * app.resources.displayMetrics.density
        assertEquals(RingPlacement(120f, 150f, radius), cfg.ring)
        assertEquals(2f, cfg.ringLineScale)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingWithoutSaveStoresNothing() {
        val activity = edit()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        val cfg = Prefs(app).load()
        // Without Save, the ring stays unset and the line scale keeps its default of 1, even
        // though the sliders were moved.
        assertNull(cfg.ring)
        assertEquals(1f, cfg.ringLineScale)
    }
}
