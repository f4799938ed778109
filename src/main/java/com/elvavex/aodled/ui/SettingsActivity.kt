/*
 * The launcher screen: every setting of the light, the app filters, a test notification and
 * shortcuts to the system settings the app needs. Controls are set from cfg in syncControls while
 * binding is true, and each change is saved through Prefs.
 */
package com.elvavex.aodled.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.elvavex.aodled.R
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.LightOff
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.render.SwirlKt.cutoutPath
import com.elvavex.aodled.service.AppState
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

/** The settings screen. */
class SettingsActivity : AppCompatActivity() {
    /**
     * Created in onCreate; every save goes through it.
     */
    lateinit var prefs: Prefs
    /**
     * A default until onCreate loads the stored config. save replaces it after each change.
     */
    var cfg = LightConfig()
    /** True while syncControls sets the controls, so their listeners save nothing. */
    var binding = false
    /**
     * Registered as a field initializer, because an activity must register result callers before
     * it starts.
     */
    val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), SettingsCallbacks(this, 0))
    /**
     * Must be built in onCreate before onResume calls syncControls.
     */
    private lateinit var styleMenu: StyleMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The window draws behind the system bars, and the root's insets go to SettingsCallbacks.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), SettingsCallbacks(this, 0))
        prefs = Prefs(this)
        cfg = prefs.load()
        // Gets the screen's cutout path, which may be null.
        styleMenu = StyleMenu(findViewById<TextInputLayout>(R.id.style_layout),
            findViewById<MaterialAutoCompleteTextView>(R.id.style_menu), cutoutPath(this), SettingsCallbacks(this, 0))
        val clicks = listOf(R.id.anim_off, R.id.anim_motion, R.id.filter_all, R.id.filter_allow, R.id.filter_ignore,
            R.id.editor, R.id.test, R.id.help_status, R.id.help_other_profiles, R.id.help_filter, R.id.help_light_off,
            R.id.help_respect_dnd, R.id.colour_custom, R.id.anim_pulse)
        // A view's index in clicks is its code for SettingsActivityClickListener, from anim_off =
        // 0 to anim_pulse = 13. Inserting an id shifts every later code.
        clicks.forEachIndexed { code, id -> findViewById<View>(id).setOnClickListener(SettingsActivityClickListener(this, code.toByte())) }
        // Each shortcut opens a system settings screen.
        findViewById<View>(R.id.open_listener).setOnClickListener(OpenClickListener(this, PermissionScreenIntent(this, 0), 0))
        findViewById<View>(R.id.open_battery).setOnClickListener(OpenClickListener(this, PermissionScreenIntent(this, 1), 0))
        findViewById<View>(R.id.open_accessibility).setOnClickListener(OpenClickListener(this, AccessibilitySettingsIntent(), 0))
        findViewById<View>(R.id.open_display).setOnClickListener(OpenClickListener(this, SystemSettingsIntent(false), 0))
        val chips = findViewById<ChipGroup>(R.id.colour_chips)
        // Chips follow the order of PRESETS.
        for (colour in PRESETS) {
            chips.addView(Chip(this).apply {
                id = View.generateViewId()
                // The tag lets syncControls find the chip of the fixed colour.
                tag = colour
                // Only RGB is shown, so 0xFFFF8000 reads "#FF8000".
                text = String.format("#%06X", colour and 0xFFFFFF)
                isCheckable = true
                chipBackgroundColor = ColorStateList.valueOf(colour)
                // Red, with a luminance of about 0.21, gets white text. Yellow, at about 0.93,
                // gets black.
                setTextColor(if (ColorUtils.calculateLuminance(colour) < 0.4) Color.WHITE else Color.BLACK)
            })
        }
        chips.setOnCheckedStateChangeListener(SettingsCallbacks(this, 0))
        // check() in syncControls also fires these listeners, and binding keeps that from saving.
        // SettingsCallbacks builds the new config, which is cast to LightConfig.
        findViewById<RadioGroup>(R.id.colour_mode).setOnCheckedChangeListener { _, id ->
            if (!binding) save(SettingsCallbacks(this, 1)(if (id == R.id.colour_fixed) ColourMode.FIXED else ColourMode.APP) as LightConfig)
        }
        findViewById<RadioGroup>(R.id.light_off).setOnCheckedChangeListener { _, id ->
            if (!binding) save(SettingsCallbacks(this, 2)(if (id == R.id.light_off_screen_on) LightOff.ON_SCREEN_ON else LightOff.ON_DISMISS) as LightConfig)
        }
        // switch() adds the same binding guard.
        switch(R.id.respect_dnd) { save(SettingsCallbacks(this, 3)(it) as LightConfig) }
        switch(R.id.enabled) { save(cfg.copy(enabled = it)) }
        switch(R.id.battery_icon) { save(cfg.copy(batteryIcon = it)) }
        // Turning the switch on saves at once. Turning it off asks first, and OK passes the other
        // profiles' seen packages on, or an empty set when none were recorded.
        switch(R.id.other_profiles) { on ->
            if (on) save(cfg.copy(includeOtherProfiles = true))
            else MaterialAlertDialogBuilder(this).setMessage(R.string.other_profiles_leave_out)
                .setPositiveButton(android.R.string.ok, SettingsActivityLambda28(this,
                    getSharedPreferences("seen_apps", MODE_PRIVATE).getStringSet("other", null) ?: emptySet<String>(), 0))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(DialogDismissListener(this)).show()
        }
    }

    /** Sets the controls each time the screen shows, as access may have changed in the system settings. */
    override fun onResume() {
        super.onResume()
        // Refreshes the status line as well as the controls.
        syncControls()
    }

    private fun switch(id: Int, onChange: (Boolean) -> Unit) =
        findViewById<SwitchMaterial>(id).setOnCheckedChangeListener { _, on -> if (!binding) onChange(on) }

    /** Stores [c] and shows it. */
    fun save(c: LightConfig) {
        // Stored before rebuild so the listener filters with the new settings.
        prefs.save(c)
        cfg = c
        // The listener has reloaded its settings; have it filter the notifications again.
        AppState.rebuild?.invoke()
        syncControls()
    }

    /** Sets every control from cfg. */
    fun syncControls() {
        // Stays true until the end, so every listener fired by these calls returns without saving.
        binding = true
        styleMenu.show(cfg.style)
        findViewById<MaterialButtonToggleGroup>(R.id.animation).check(when (cfg.animation) {
            Animation.OFF -> R.id.anim_off
            Animation.MOTION -> R.id.anim_motion
            Animation.PULSE -> R.id.anim_pulse
        })
        findViewById<RadioGroup>(R.id.colour_mode).check(if (cfg.colourMode == ColourMode.FIXED) R.id.colour_fixed else R.id.colour_app)
        val chips = findViewById<ChipGroup>(R.id.colour_chips)
        // The boxed tag compares equal by value. A custom colour matches no chip and clears the
        // check.
        val chip = (0 until chips.childCount).map { chips.getChildAt(it) }.firstOrNull { it.tag == cfg.fixedColour }
        if (chip != null) chips.check(chip.id) else chips.clearCheck()
        // The preview shows the fixed colour even in APP mode.
        findViewById<ImageView>(R.id.colour_preview).setImageDrawable(ColorDrawable(cfg.fixedColour))
        findViewById<RadioGroup>(R.id.light_off).check(if (cfg.lightOff == LightOff.ON_SCREEN_ON) R.id.light_off_screen_on else R.id.light_off_dismiss)
        findViewById<SwitchMaterial>(R.id.enabled).isChecked = cfg.enabled
        findViewById<SwitchMaterial>(R.id.respect_dnd).isChecked = cfg.respectDnd
        findViewById<SwitchMaterial>(R.id.battery_icon).isChecked = cfg.batteryIcon
        findViewById<SwitchMaterial>(R.id.other_profiles).isChecked = cfg.includeOtherProfiles
        findViewById<MaterialButtonToggleGroup>(R.id.filter).check(when (cfg.filterMode) {
            FilterMode.ALL -> R.id.filter_all
            FilterMode.ALLOW -> R.id.filter_allow
            FilterMode.IGNORE -> R.id.filter_ignore
        })
        val listening = packageName in NotificationManagerCompat.getEnabledListenerPackages(this)
        // A substring match on the enabled services list. No list at all reads as false.
        val overlay = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?.contains(packageName) == true
        // A missing listener is reported before a missing overlay.
        findViewById<TextView>(R.id.status).setText(when {
            !listening -> R.string.status_no_listener
            !overlay -> R.string.status_no_overlay
            else -> R.string.status_ready
        })
        binding = false
    }

    /** Picks the apps of the allow or ignore list from those the listener has seen. */
    fun editFilterList(mode: FilterMode) {
        // Holds the packages the listener has seen, as string sets under "own" and "other".
        val seen = getSharedPreferences("seen_apps", MODE_PRIVATE)
        // Decides which boxes start checked.
        val current = if (mode == FilterMode.ALLOW) cfg.allowList else cfg.ignoreList
        fun boxes(profile: String) = (seen.getStringSet(profile, null) ?: emptySet()).map { pkg ->
            App(pkg, try {
                // An app that can no longer be found keeps its package name as its label.
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                pkg
            })
        }.sortedBy { it.label.lowercase() }.mapTo(ArrayList()) { app ->
            CheckBox(this).apply { text = app.label; tag = app.pkg; isChecked = app.pkg in current }
        }
        val own = boxes("own")
        val other = boxes("other")
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        // Both profiles' boxes, for check all (code 0) and uncheck all (code 1).
        val all = ArrayList(own + other)
        list.addView(Button(this).apply { setText(R.string.filter_check_all); setOnClickListener(AppFilterCheckAllListener(all, 0)) })
        list.addView(Button(this).apply { setText(R.string.filter_uncheck_all); setOnClickListener(AppFilterCheckAllListener(all, 1)) })
        if (all.isEmpty()) list.addView(TextView(this).apply { setText(R.string.filter_no_apps) })
        own.forEach { list.addView(it) }
        if (other.isNotEmpty()) {
            // Other profiles' apps start folded away under their header.
            val arrow = ImageView(this).apply { setImageResource(android.R.drawable.arrow_down_float); rotation = -90f }
            val header = LinearLayout(this).apply {
                addView(arrow)
                addView(TextView(this@SettingsActivity).apply { setText(R.string.filter_other_profiles) })
                setOnClickListener(AppFilterExpandListener(Ref.BooleanRef(), arrow, other, ArrayList(), View.VISIBLE))
            }
            list.addView(header)
            // Added after the header but hidden until it is clicked.
            other.forEach { it.visibility = View.GONE; list.addView(it) }
        }
        // Built from cfg as it is when the dialog opens.
        val apply = AppFilterApply(this, mode, cfg)
        val pick: (Set<String>) -> Unit = { apply(it) }
        // Done reads the boxes of both profiles. Done and Clear both end in pick.
        MaterialAlertDialogBuilder(this)
            .setTitle(if (mode == FilterMode.ALLOW) R.string.filter_allow else R.string.filter_ignore)
            .setView(ScrollView(this).apply { addView(list) })
            .setPositiveButton(R.string.filter_done, AppFilterConfirmListener(pick, own, other))
            .setNeutralButton(R.string.filter_clear, AppFilterClearListener(pick))
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(DialogDismissListener(this))
            .show()
    }

    /** Stops recording other profiles and drops their apps from both lists. */
    fun leaveOutOtherProfilesApply(apps: Set<*>) {
        // For example, an allow list {a, b} with apps {b} becomes {a}. save also syncs the
        // controls.
        save(cfg.copy(includeOtherProfiles = false, allowList = cfg.allowList.filterNot { it in apps }.toSet(),
            ignoreList = cfg.ignoreList.filterNot { it in apps }.toSet()))
    }

    /** Posts a notification on the "test" channel, which the listener counts. */
    fun postTest() {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel with an existing id keeps that channel, so repeated tests are
        // harmless.
        manager.createNotificationChannel(NotificationChannel("test", getString(R.string.test_channel), NotificationManager.IMPORTANCE_DEFAULT))
        // The fixed id 1 means each test replaces the last one. Auto-cancel removes it on tap.
        manager.notify(1, Notification.Builder(this, "test").setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.test_title)).setAutoCancel(true).build())
    }

    /**
     * 0xFFFF8000 is a Long literal, since it exceeds Int range, and so needs toInt().
     */
    companion object {
        /** The preset colours offered as chips. */
        val PRESETS = intArrayOf(Color.WHITE, Color.RED, 0xFFFF8000.toInt(), Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA)
    }
}
