/*
 * Binds the Style list to a Material dropdown, with an icon and a name on each row. It keeps the
 * cutout entry disabled while no cutout Path is set, and on a pick it updates the field before
 * invoking the callback. The three untyped fields change meaning with the constructor: a layout,
 * dropdown and Path; a ViewModel store, factory and default extras; a Context and TypedArray; or a
 * Context, LocationManager and twilight state. Each method casts the fields to the types it needs,
 * so calling it on an instance from a different constructor throws ClassCastException.
 */
package com.elvavex.aodled.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvavex.aodled.R;
import com.elvavex.aodled.config.Style;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;


import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import com.google.android.material.color.MaterialColors;

/**
 * Dropdown for selecting a {@link Style}, showing each style's icon next to its name. The cutout
 * style can only be selected when a cutout path is known.
 */
public final class StyleMenu {
  /**
   * Multiplied by display density and truncated to int: density 2.75 gives 66 px, and 1.5 gives 36
   * px.
   */
  private static final float ICON_SIZE_DP = 24.0F;

  public static StyleMenu sInstance;
  public final Object field;
  public final Object menu;
  /**
   * The only non-final field: getFont fills it lazily, and a new Path changes only the rows and
   * icons drawn afterwards.
   */
  public Object cutout;

  /**
   * With a null cutout the CUTOUT row is reported disabled and dimmed, while every other Style
   * stays selectable.
   */
  public StyleMenu(
    TextInputLayout layout,
    MaterialAutoCompleteTextView menu,
    @Nullable Path cutout,
    Function1<? super Style, ?> onClick
  ) {
    this.field = layout;
    this.menu = menu;
    this.cutout = cutout;

    menu.setAdapter(new ArrayAdapter<Style>(
      menu.getContext(),
      R.layout.item_style,
      R.id.name,
      Style.getEntries()
    ) {
      @Override public boolean isEnabled(int pos) {
        return Style.getEntries().get(pos) != Style.CUTOUT || StyleMenu.this.cutout != null;
      }

      // True only when no row is disabled, which here means a cutout is known; it must stay
      // consistent with isEnabled.
      @Override public boolean areAllItemsEnabled() {
        return StyleMenu.this.cutout != null;
      }

      @NonNull @Override
      public View getView(int pos, @Nullable View view, @NonNull ViewGroup container) {
        // super.getView inflates or reuses an item_style row and writes the Style's toString into
        // R.id.name; the next statement overwrites that text with the localized name.
        view = super.getView(pos, view, container);
        Style style = (Style) Style.getEntries().get(pos);
        ((TextView) view.findViewById(R.id.name))
          .setText(MapsKt.getValue(StyleMenuKt.styleNames, style));
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(
          new StyleIcon(
            style,
            (Path) StyleMenu.this.cutout,
            MaterialColors.getColor(
              (MaterialAutoCompleteTextView) StyleMenu.this.menu,
              R.attr.colorOnSurfaceVariant
            ),
            (int) (ICON_SIZE_DP * menu.getResources().getDisplayMetrics().density)
          )
        );
        // Set in both branches because a reused row may still carry 0.38 from a disabled entry.
        view.setAlpha(isEnabled(pos) ? 1.0f : 0.38f);
        return view;
      }
    });

    // show runs first, so the field already displays the picked name and icon when onClick
    // receives the Style.
    menu.setOnItemClickListener((parent, view, pos, id) -> {
      Style style = (Style) Style.getEntries().get(pos);
      show(style);
      onClick.invoke(style);
    });
  }

  /**
   * Reads attrs with defStyleRes 0 for the getters below; the caller must call recycle after the
   * last read.
   */
  public static StyleMenu obtainStyledAttributes(
    Context context,
    AttributeSet set,
    int[] attrs,
    int defStyleAttr
  ) {
    return new StyleMenu(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
  }

  /**
   * No getter may read the TypedArray after this call.
   */
  public void recycle() {
    ((TypedArray) menu).recycle();
  }

  /**
   * Passing false stops the dropdown from filtering its list to the new text; the start icon uses
   * the current cutout Path.
   */
  public void show(Style style) {
    MaterialAutoCompleteTextView menu = (MaterialAutoCompleteTextView) this.menu;
    menu.setText(
      menu.getContext().getString(MapsKt.getValue(StyleMenuKt.styleNames, style)),
      false
    );
    ((TextInputLayout) field).setStartIconDrawable(new StyleIcon(
      style,
      (Path) cutout,
      MaterialColors.getColor(menu, R.attr.colorOnSurfaceVariant),
      (int) (ICON_SIZE_DP * menu.getResources().getDisplayMetrics().density)
    ));
  }

  public StyleMenu(Context context, TypedArray array) {
    this.field = context;
    this.menu = array;
  }
}
