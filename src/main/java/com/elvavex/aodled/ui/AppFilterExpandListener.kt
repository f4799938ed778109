/*
 * Click handler that toggles a shared expanded flag and shows or hides a section to match,
 * rotating its arrow.
 */
package com.elvavex.aodled.ui

import android.view.View
import kotlin.jvm.internal.Ref

internal class AppFilterExpandListener(
    private val ref:               Ref.BooleanRef,
    private val arrow:             View,
    private val list:              List<View>,
    private val otherViews:        ArrayList<View>,
    private val visibleVisibility: Int,
) : View.OnClickListener {
    override fun onClick(_view: View) {
        // The flag is flipped first because the arrow and both view lists below all read the new
        // value.
        ref.element  = !ref.element
        arrow.rotation = if (ref.element) 0f else -90f
        list.forEach  { v -> v.visibility = if (ref.element) visibleVisibility else View.GONE }
        otherViews.forEach { v -> v.visibility = if (ref.element) View.VISIBLE        else View.GONE }
    }
}
