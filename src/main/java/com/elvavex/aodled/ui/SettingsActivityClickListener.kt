/*
 * Routes every click on the settings screen to one action chosen by a byte code fixed when the
 * listener is built. The simple codes either save a copy of the activity's config with one field
 * changed, open another screen, or show help text. Code 6 asks for the notification permission
 * before posting a test. Code 12 and every unmatched code build a dialog whose sliders and
 * readouts are seeded from the saved config before their listeners are attached, so the seeding
 * itself fires no listener. The custom colour dialog's listeners share a one-element colour array
 * and a one-element syncing flag.
 */
package com.elvavex.aodled.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvavex.aodled.R
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.PULSE_PAUSES
import com.elvavex.aodled.config.PULSE_PERIODS
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

/**
 * The byte is widened to Int before matching, so any value outside 0 to 12, negative ones
 * included, opens the pulse dialog.
 */
class SettingsActivityClickListener(val activity: SettingsActivity,
                                    private val classId:Byte) : View.OnClickListener {

    /**
     * Both dialog layouts are inflated with a null parent because the dialog, not a view group,
     * hosts them through setView, which is what this lint suppression is for.
     */
    @SuppressLint("InflateParams")
    override fun onClick(view: View) {
        when(classId.toInt()) {
            // The config is never changed in place: copy builds a new value with one field
            // replaced, and save receives that.
            0 -> activity.save(activity.cfg.copy(animation = Animation.OFF))
            1 -> activity.save(activity.cfg.copy(animation = Animation.MOTION))
            2 -> activity.save(activity.cfg.copy(filterMode = FilterMode.ALL))
            3 -> activity.editFilterList(FilterMode.ALLOW)
            4 -> activity.editFilterList(FilterMode.IGNORE)
            5 -> activity.startActivity(Intent(activity, EditorActivity::class.java))
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions
            // the check is skipped and the test is posted straight away.
            6 -> if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // This branch only starts the permission request; no test is posted here.
                activity.notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                activity.postTest()
            }
            7 -> showHelp(activity, view, R.string.help_status, false)
            8 -> showHelp(activity, view, R.string.help_other_profiles, true)
            9 -> showHelp(activity, view, R.string.help_filter, true)
            10 -> showHelp(activity, view, R.string.help_light_off, true)
            11 -> showHelp(activity, view, R.string.help_respect_dnd, true)
            12 -> {
                // Custom colour: hue/saturation/brightness sliders with a hex field and a preview.
                val dialogView = activity.layoutInflater
                    .inflate(com.elvavex.aodled.R.layout.dialog_colour, null)
                val preview = dialogView.findViewById<ImageView>(com.elvavex.aodled.R.id.preview)
                // Shown or hidden by showColourPreview.
                val contrastWarning = dialogView.findViewById<View>(
                    com.elvavex.aodled.R.id.contrast_warning
                )
                // Held in an array so the listeners share and update the same colour.
                val colour = intArrayOf(activity.cfg.fixedColour)
                // Set while the sliders and the hex field are updated in code, so their listeners
                // ignore those changes.
                val syncing = booleanArrayOf(false)
                val hue = dialogView.findViewById<Slider>(com.elvavex.aodled.R.id.hue)
                val saturation = dialogView.findViewById<Slider>(com.elvavex.aodled.R.id.saturation)
                val brightness =
                    dialogView.findViewById<Slider>(com.elvavex.aodled.R.id.brightness)
                val hex = dialogView.findViewById<EditText>(com.elvavex.aodled.R.id.hex)
                // Seed the sliders and the hex field from the saved colour before wiring listeners.
                setColourSliders(colour, syncing, hue, saturation, brightness)
                // The hex field is seeded from the same array the sliders were just set from, so
                // both start on the saved colour.
                setColourHex(syncing, hex, colour)
                showColourPreview(preview, colour, contrastWarning)
                // A single listener instance is shared by all three sliders, so a move on any of
                // them goes through the same update path.
                val onChange = PulseSliderChangeListener(
                            syncing, colour, hue, saturation, brightness, hex, preview,
                            contrastWarning
                        )
                for (slider in listOf(hue, saturation, brightness)) {
                    slider.addOnChangeListener(onChange)
                }
                // The watcher is added only after seeding, so the text set above does not reach
                // it.
                hex.addTextChangedListener(
                    ColourHexWatcher(
                                syncing, colour, hue, saturation, brightness, preview,
                                contrastWarning
                            )
                )

                // The OK listener holds the shared array, so it reads the colour as it is when
                // tapped rather than when the dialog opened; Cancel has no listener, and the
                // dismiss listener runs however the dialog closes.
                MaterialAlertDialogBuilder(activity)
                    .setTitle(com.elvavex.aodled.R.string.colour_custom_title)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok,
                        SettingsActivityLambda28(activity, colour, 1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(DialogDismissListener(activity))
                    .create().show()
            }

            // Animation pulse fine-tune
            else -> {
                // Controls are synced before cfg is read, so the dialog is seeded from the config
                // as it stands after that call.
                activity.syncControls()
                val config = activity.cfg
                val pulse = config.pulse
                // This listener is handed to the positive button's listener rather than set as the
                // dialog's dismiss listener, so Cancel does not use it.
                val onPicked = SettingsCallbacks(activity, 6)
                val dialogView = activity.layoutInflater
                    .inflate(com.elvavex.aodled.R.layout.dialog_pulse, null)
                val speed = dialogView.findViewById<Slider>(
                    com.elvavex.aodled.R.id.speed
                )
                val blinks = dialogView.findViewById<Slider>(
                    com.elvavex.aodled.R.id.blinks
                )
                val pause = dialogView.findViewById<Slider>(
                    com.elvavex.aodled.R.id.pause
                )
                val sliders = arrayOf(speed, blinks, pause)
                val label1 = dialogView.findViewById<TextView>(
                    com.elvavex.aodled.R.id.speed_label
                )
                val label2 = dialogView.findViewById<TextView>(
                    com.elvavex.aodled.R.id.blinks_label
                )
                val label3 = dialogView.findViewById<TextView>(
                    com.elvavex.aodled.R.id.pause_label
                )
                // Shown or hidden by showPulseControls.
                val flashWarning = dialogView.findViewById<View>(
                    com.elvavex.aodled.R.id.flash_warning
                )

                // Seed the sliders and the readouts from the saved settings before wiring.
                speed.value = nearestPulseValue(PULSE_PERIODS, pulse.periodMs)
                // The saved count is clamped to the slider's range, so a saved 0 shows as 1 and a
                // count above valueTo shows as valueTo.
                blinks.value = pulse.blinks.coerceIn(1, blinks.valueTo.toInt()).toFloat()
                pause.value = nearestPulseValue(PULSE_PAUSES, pulse.pauseMs)
                showPulseControls(label1, activity, label2, label3, blinks, flashWarning, speed,
                    pause)

                // One listener keeps the labels and the warning in step with the sliders.
                val onChange =
                    PulseSliderChangeListener(label1,activity,label2,label3,blinks,flashWarning,speed,pause)
                // Each slider gets the same listener, so the three labels and the flash warning
                // are refreshed together whichever slider moves.
                for (slider in sliders) {
                    slider.addOnChangeListener(onChange)
                }

                // The positive listener gets the sliders themselves and so reads their values at
                // the moment Done is tapped.
                MaterialAlertDialogBuilder(activity)
                    .setTitle(com.elvavex.aodled.R.string.anim_pulse)
                    .setView(dialogView)
                    .setPositiveButton(
                        com.elvavex.aodled.R.string.filter_done,
                        PulseConfirmListener(onPicked,speed,blinks,pause)
                    )
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(
                        com.elvavex.aodled.R.string.pulse_reset,
                        // Override below so tapping it resets the sliders without closing the dialog.
                        null
                    )
                    .create().also { dialog ->
                        dialog.show()
                        // getButton is used only after show(), once the button exists; giving the
                        // button its own click listener keeps the dialog open on a reset tap.
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                            PulseClickListener(speed,blinks,pause,0)
                        )
                    }
            }
        }
    }
}
