/*
 * Holds the two AppCompatSpinners and two TextViews of the dialog_recipe_time layout under a
 * LinearLayout root. inflate creates the tree and hands its root to bind, which looks up the four
 * ids in order and returns an instance only when every one is found. The first absent id stops the
 * lookups and is named in a NullPointerException, so callers get either all four views or none.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class DialogRecipeTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatSpinner hoursSpinner;

  @NonNull
  public final TextView hoursText;

  @NonNull
  public final AppCompatSpinner minutesSpinner;

  @NonNull
  public final TextView minutesText;

  /**
   * Called only from bind once all four views are known to be non-null.
   */
  private DialogRecipeTimeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatSpinner hoursSpinner, @NonNull TextView hoursText,
      @NonNull AppCompatSpinner minutesSpinner, @NonNull TextView minutesText) {
    this.rootView = rootView;
    this.hoursSpinner = hoursSpinner;
    this.hoursText = hoursText;
    this.minutesSpinner = minutesSpinner;
    this.minutesText = minutesText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecipeTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecipeTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; because the inflater does not attach, bind gets
    // this layout's root rather than parent.
    View root = inflater.inflate(R.layout.dialog_recipe_time, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecipeTimeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Checked in the order hoursSpinner, hoursText, minutesSpinner, minutesText; if minutesSpinner
    // and minutesText are both absent, the message names minutesSpinner and minutesText is never
    // searched for.
    missingId: {
      id = R.id.hoursSpinner;
      AppCompatSpinner hoursSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hoursSpinner == null) {
        break missingId;
      }

      id = R.id.hoursText;
      TextView hoursText = ViewBindings.findChildViewById(rootView, id);
      if (hoursText == null) {
        break missingId;
      }

      id = R.id.minutesSpinner;
      AppCompatSpinner minutesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (minutesSpinner == null) {
        break missingId;
      }

      id = R.id.minutesText;
      TextView minutesText = ViewBindings.findChildViewById(rootView, id);
      if (minutesText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogRecipeTimeBinding((LinearLayout) rootView, hoursSpinner, hoursText,
          minutesSpinner, minutesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
