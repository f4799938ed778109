/*
 * Routes several settings-screen callbacks through one class, picked by kind. They cover value
 * updates to the activity's cfg, a permission result, window-inset padding and the fixed-colour chip
 * selection. Kinds 1 to 3 only return an updated copy of cfg and leave saving to the caller. The
 * remaining invoke kinds and the chip listener call activity.save themselves.
 */
package com.elvavex.aodled.ui

import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.elvavex.aodled.R
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.LightOff
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.config.Style
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

// kind selects which of the callbacks below this instance serves
internal class SettingsCallbacks(val activity: SettingsActivity, val kind: Int) : (Any?) -> Any?, ActivityResultCallback<Boolean>, ChipGroup.OnCheckedStateChangeListener, OnApplyWindowInsetsListener {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // Kinds 1, 2 and 3 return a modified copy without saving it. The value must have the
            // matching type, or the cast throws.
            1 -> activity.cfg.copy(colourMode = value as ColourMode)
            2 -> activity.cfg.copy(lightOff = value as LightOff)
            3 -> activity.cfg.copy(respectDnd = value as Boolean)
            6 -> {
                // Choosing a pulse also sets the animation to PULSE in the same save.
                activity.save(activity.cfg.copy(animation = Animation.PULSE, pulse = value as Pulse))
                Unit
            }
            else -> {
                // Any kind not matched above treats the value as a Style. Nothing is saved while
                // activity.binding is true.
                val style = value as Style
                if (!activity.binding) activity.save(activity.cfg.copy(style = style))
                Unit
            }
        }
    }

    override fun onActivityResult(granted: Boolean) {
        // A denied request does nothing.
        if (granted) activity.postTest()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The top inset pads the view this listener is attached to, and the bottom inset pads
        // R.id.content. The insets are returned unchanged.
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.updatePadding(top = bars.top)
        activity.findViewById<View>(R.id.content).updatePadding(bottom = bars.bottom)
        return insets
    }

    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        // Only the first checked chip counts. A chip whose tag is not an Int is ignored.
        if (activity.binding || checkedIds.isEmpty()) return
        (group.findViewById<Chip>(checkedIds[0]).tag as? Int)?.let { activity.save(activity.cfg.copy(fixedColour = it)) }
    }
}
