/*
 * Drives the settings screen with native graphics. The first test launches whichever activity the
 * package's launch intent names, draws its decor view, writes it to target/settings.png and checks
 * that it is not blank. The other tests open SettingsActivity and work its controls. click()
 * performs a click, idles the main looper and returns the latest dialog. press() taps a dialog
 * button. Each test reads the saved config back through a fresh Prefs load after every step.
 */
package com.elvavex.aodled

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.service.LightListenerService
import com.elvavex.aodled.ui.SettingsActivity
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start, saved as target/settings.png, then the screen's controls and what they save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsActivityTest {
    @Test
    fun startWritesScreenshot() {
        val context = RuntimeEnvironment.getApplication()
        // The package's launcher intent. The !! fails the test if there is none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val root = activity.window.decorView
        val bitmap = drawn(root)
        // The path is relative to the working directory, and opening the stream throws if the
        // target directory does not exist.
        File("target/settings.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // More than two distinct colours, so the frame is more than a bare background.
        assertTrue(bitmap.pixels().distinct().size > 2)
    }

    private val app = RuntimeEnvironment.getApplication()
    private fun cfg() = Prefs(app).load()

    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Clicks [id] on the screen and returns the dialog it opens, if any. */
    private fun click(activity: Activity, id: Int): AlertDialog? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // This is the most recent dialog shown, which may have come from an earlier click if this
        // one opened none. A dialog that is not an AlertDialog makes the cast throw.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun styleAnimationAndColourControlsSave() {
        val activity = open()
        val menu = activity.findViewById<MaterialAutoCompleteTextView>(R.id.style_menu)
        // Selection is by ordinal, so the menu's items must be in Style's declaration order.
        menu.onItemClickListener.onItemClick(null, null, Style.DOT.ordinal, 0L)
        assertEquals(Style.DOT, cfg().style)
        val pulse = click(activity, R.id.anim_pulse)!!
        pulse.findViewById<Slider>(R.id.speed)!!.value = 0f
        pulse.findViewById<Slider>(R.id.blinks)!!.value = 2f
        pulse.findViewById<Slider>(R.id.pause)!!.value = 3f
        press(pulse, DialogInterface.BUTTON_POSITIVE)
        // The expected Pulse shows that speed step 0 gives a 1000 ms period and pause step 3 gives
        // 5000 ms, while blinks are taken as set.
        assertEquals(Animation.PULSE to Pulse(1000, 2, 5000), cfg().let { it.animation to it.pulse })
        click(activity, R.id.colour_fixed)
        val chips = activity.findViewById<ChipGroup>(R.id.colour_chips)
        // The chips are found by their tag, which is the colour value itself.
        chips.findViewWithTag<View>(Color.RED).performClick()
        assertEquals(ColourMode.FIXED to Color.RED, cfg().let { it.colourMode to it.fixedColour })
        // A hex value of five digits is not taken; six are.
        for ((hex, saved) in listOf("#00FF0" to Color.RED, "#00FF00" to Color.GREEN)) {
            val dialog = click(activity, R.id.colour_custom)!!
            dialog.findViewById<EditText>(R.id.hex)!!.setText(hex)
            press(dialog, DialogInterface.BUTTON_POSITIVE)
            // Each round opens a fresh custom dialog. After the five-digit value, the colour is
            // still the red that the chip saved.
            assertEquals(saved, cfg().fixedColour)
        }
    }

    @Test
    fun appFilterListIsPickedClearedAndRestored() {
        // Seeds the seen-apps store: two packages from the own profile and one from another
        // profile.
        app.getSharedPreferences("seen_apps", Context.MODE_PRIVATE).edit()
            .putStringSet("own", setOf("com.a", "com.b")).putStringSet("other", setOf("com.c")).commit()
        val activity = open()
        val dialog = click(activity, R.id.filter_allow)!!
        // Rows are tagged with their package name. One app is picked from each profile.
        for (pkg in listOf("com.a", "com.c")) dialog.window!!.decorView.findViewWithTag<View>(pkg).performClick()
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        val picked = setOf("com.a", "com.c")
        assertEquals(FilterMode.ALLOW to picked, cfg().let { it.filterMode to it.allowList })
        // The neutral button clears the list and falls back to ALL.
        press(click(activity, R.id.filter_allow)!!, DialogInterface.BUTTON_NEUTRAL)
        assertEquals(FilterMode.ALL to emptySet<String>(), cfg().let { it.filterMode to it.allowList })
        // The snackbar's action restores both the mode and the picked list.
        click(activity, com.google.android.material.R.id.snackbar_action)
        assertEquals(FilterMode.ALLOW to picked, cfg().let { it.filterMode to it.allowList })
    }

    @Test
    fun shortcutOpensTheListenerSettings() {
        val activity = open()
        click(activity, R.id.open_listener)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, intent.action)
        val component = ComponentName(activity, LightListenerService::class.java).flattenToString()
        // The intent must name this app's listener component, so the system page opens on it.
        assertEquals(component, intent.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME))
    }
}
