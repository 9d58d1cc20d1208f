/*
 * Binds the store_item_row layout: a LinearLayout root holding a logo image, a name text view and
 * a SwitchMaterial toggle. inflate turns the layout into views and calls bind, which requires all
 * three IDs under the root and throws, naming the first missing one. The resulting fields give
 * direct typed access to the row.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyrilio.cuisine.R;

public final class StoreItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView storeLogo;

  @NonNull
  public final TextView storeNameTextView;

  /**
   * Typed as SwitchMaterial, so the view under R.id.storeSwitch must be that class or a subclass,
   * or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SwitchMaterial storeSwitch;

  private StoreItemRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView storeLogo,
      @NonNull TextView storeNameTextView, @NonNull SwitchMaterial storeSwitch) {
    this.rootView = rootView;
    this.storeLogo = storeLogo;
    this.storeNameTextView = storeNameTextView;
    this.storeSwitch = storeSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the separate addView means bind gets the row root whether or not
    // the row goes into parent.
    View root = inflater.inflate(R.layout.store_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreItemRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the ID being looked up; with storeNameTextView missing, the logo is found, the
    // break leaves id at R.id.storeNameTextView, and the switch lookup is skipped.
    missingId: {
      id = R.id.storeLogo;
      ImageView storeLogo = ViewBindings.findChildViewById(rootView, id);
      if (storeLogo == null) {
        break missingId;
      }

      id = R.id.storeNameTextView;
      TextView storeNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (storeNameTextView == null) {
        break missingId;
      }

      id = R.id.storeSwitch;
      SwitchMaterial storeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (storeSwitch == null) {
        break missingId;
      }

      return new StoreItemRowBinding((LinearLayout) rootView, storeLogo, storeNameTextView,
          storeSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
