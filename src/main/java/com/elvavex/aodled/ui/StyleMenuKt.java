/*
 * Maps each listed Style to the string resource StyleMenu shows as its name, both in dropdown rows
 * and in the field.
 */
package com.elvavex.aodled.ui;

import com.elvavex.aodled.R;
import com.elvavex.aodled.config.Style;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class StyleMenuKt {
  /**
   * StyleMenu reads this with getValue, which throws NoSuchElementException for a Style that has
   * no entry.
   */
  public static final Map<Style, Integer> styleNames = MapsKt.mapOf(
    new Pair<>(Style.RING,   R.string.style_ring),
    new Pair<>(Style.RIPPLE, R.string.style_ripple),
    new Pair<>(Style.RADAR,  R.string.style_radar),
    new Pair<>(Style.DOT,    R.string.style_dot),
    new Pair<>(Style.EDGES,  R.string.style_edges),
    new Pair<>(Style.CUTOUT, R.string.style_cutout)
  );
}
