/*
 * Binds the unit_conversion_row layout, a LinearLayout root holding an imperial and a metric text
 * view. The inflate overloads create the row and pass it to bind, which finds both text views by
 * ID before constructing the binding and throws if either is missing.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class UnitConversionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imperialTextView;

  @NonNull
  public final TextView metricTextView;

  private UnitConversionRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView imperialTextView, @NonNull TextView metricTextView) {
    this.rootView = rootView;
    this.imperialTextView = imperialTextView;
    this.metricTextView = metricTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitConversionRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, giving a standalone row without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitConversionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unit_conversion_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitConversionRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // imperialTextView is looked up first; if both are missing, only its ID reaches the message,
    // because the break happens before metricTextView is tried.
    missingId: {
      id = R.id.imperialTextView;
      TextView imperialTextView = ViewBindings.findChildViewById(rootView, id);
      if (imperialTextView == null) {
        break missingId;
      }

      id = R.id.metricTextView;
      TextView metricTextView = ViewBindings.findChildViewById(rootView, id);
      if (metricTextView == null) {
        break missingId;
      }

      return new UnitConversionRowBinding((LinearLayout) rootView, imperialTextView,
          metricTextView);
    }
    // getResourceName maps the stored ID back to its full resource name, so the exception names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
