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
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.TwilightManager$TwilightState;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatTextHelper$1;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.DifferentialMotionFlingController$$ExternalSyntheticLambda0;
import androidx.core.view.MenuHostHelper;
import androidx.lifecycle.SavedStateHandleSupport$DEFAULT_ARGS_KEY$1;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras$Empty;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.tracing.Trace;
import androidx.transition.Transition$1;

import com.elvavex.aodled.R;
import com.elvavex.aodled.config.Style;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt__MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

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
      Style.$ENTRIES
    ) {
      @Override public boolean isEnabled(int pos) {
        return Style.$ENTRIES.get(pos) != Style.CUTOUT || StyleMenu.this.cutout != null;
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
        Style style = (Style) Style.$ENTRIES.get(pos);
        ((TextView) view.findViewById(R.id.name))
          .setText(MapsKt__MapsKt.getValue(StyleMenuKt.styleNames, style));
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(
          new StyleIcon(
            style,
            (Path) StyleMenu.this.cutout,
            MathKt.getColor(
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
      Style style = (Style) Style.$ENTRIES.get(pos);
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
   * Keys the cache by the prefix plus the canonical name, so a.b.Foo gives
   * "androidx.lifecycle.ViewModelProvider.DefaultKey:a.b.Foo". A stored instance of the class is
   * returned as is. isInstance is false for null, so a missing entry or one of another class leads
   * to a new model from the factory, and the model it replaces gets onCleared.
   */
  public ViewModel get(Class modelClass) {
    String canonicalName = modelClass.getCanonicalName();
    if (canonicalName != null) {
      String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName);
      Transition$1 factory = (Transition$1) this.menu;
      MenuHostHelper store = (MenuHostHelper) this.field;
      LinkedHashMap models = (LinkedHashMap) store.mMenuProviders;
      ViewModel existing = (ViewModel) models.get(key);
      if (modelClass.isInstance(existing)) {
        return existing;
      }
      CreationExtras defaultExtras = (CreationExtras) this.cutout;
      CreationExtras extras = new MutableCreationExtras();
      LinkedHashMap defaultMap = defaultExtras.map;
      Map extrasMap = extras.map;
      extrasMap.putAll(defaultMap);
      extrasMap.put(SavedStateHandleSupport$DEFAULT_ARGS_KEY$1.INSTANCE$1, key);
      ViewModel model;
      try {
        model = factory.create(modelClass);
      } catch (AbstractMethodError e) {
        // Retried once when the factory throws AbstractMethodError
        model = factory.create(modelClass);
      }
      ViewModel previous = (ViewModel) models.put(key, model);
      if (previous != null) {
        previous.onCleared();
      }
      return model;
    }
    // Local and anonymous classes have no canonical name, so no key can be built; if the reporting
    // call returns, get returns null.
    DifferentialMotionFlingController$$ExternalSyntheticLambda0
      .m$2("Local and anonymous classes can not be ViewModels");
    return null;
  }

  /**
   * Prefers the attribute's resource id loaded through Trace with the stored Context. It falls
   * back to the TypedArray value when the attribute is absent, is inline (id 0), or that lookup
   * gives null.
   */
  public ColorStateList getColorStateList(int index) {
    TypedArray array = (TypedArray) this.menu;
    if (array.hasValue(index)) {
      int resourceId = array.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = Trace.getColorStateList((Context) this.field, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }
    return array.getColorStateList(index);
  }

  /**
   * Same order as getColorStateList, but a nonzero resource id returns the Trace result even when
   * it is null.
   */
  public Drawable getDrawable(int index) {
    TypedArray array = (TypedArray) this.menu;
    if (array.hasValue(index)) {
      int resourceId = array.getResourceId(index, 0);
      if (resourceId != 0) {
        return Trace.getDrawable((Context) this.field, resourceId);
      }
    }
    return array.getDrawable(index);
  }

  /**
   * Only resource-backed drawables are returned: an absent or inline attribute gives null, not the
   * TypedArray value. The lookup holds the shared manager's lock.
   */
  public Drawable getDrawableIfKnown(int index) {
    if (((TypedArray) menu).hasValue(index)) {
      int resourceId = ((TypedArray) menu).getResourceId(index, 0);
      if (resourceId != 0) {
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        Context context = (Context) this.field;
        Drawable drawable;
        synchronized (manager) {
          drawable = manager.mResourceManager.getDrawable(context, resourceId, true);
        }
        return drawable;
      }
    }
    return null;
  }

  /**
   * Gives null when the attribute has no resource id, since getResourceId defaults to 0 here, or
   * when the Context is restricted.
   */
  public Typeface getFont(int index, int style, AppCompatTextHelper$1 callback) {
    int resourceId = ((TypedArray) menu).getResourceId(index, 0);
    if (resourceId != 0) {
      // The TypedValue is created once and reused for later lookups
      TypedValue typedValue = (TypedValue) this.cutout;
      if (typedValue == null) {
        typedValue = new TypedValue();
        this.cutout = typedValue;
      }
      Context context = (Context) this.field;
      ThreadLocal tempTypedValue = ResourcesCompat.sTempTypedValue;
      if (!context.isRestricted()) {
        return ResourcesCompat.loadFont(context, resourceId, typedValue, style, callback, true, false);
      }
    }
    return null;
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
      menu.getContext().getString(MapsKt__MapsKt.getValue(StyleMenuKt.styleNames, style)),
      false
    );
    ((TextInputLayout) field).setStartIconDrawable(new StyleIcon(
      style,
      (Path) cutout,
      MathKt.getColor(menu, R.attr.colorOnSurfaceVariant),
      (int) (ICON_SIZE_DP * menu.getResources().getDisplayMetrics().density)
    ));
  }

  /**
   * Default extras start empty, so get copies nothing before adding its key.
   */
  public StyleMenu(MenuHostHelper store, Transition$1 factory) {
    CreationExtras$Empty empty = CreationExtras$Empty.INSTANCE;
    this.field = store;
    this.menu = factory;
    cutout = empty;
  }

  public StyleMenu(Context context, TypedArray array) {
    this.field = context;
    this.menu = array;
  }

  public StyleMenu(Context context, LocationManager locationManager) {
    cutout = new TwilightManager$TwilightState();
    this.field = context;
    this.menu = locationManager;
  }
}
