/*
 * Gives the change-email screen typed access to its button, two email fields and toolbar. Both
 * inflate overloads lead into bind, which resolves the four child IDs in a fixed order and
 * constructs the binding only when all are present. The first missing ID stops the lookup and is
 * reported by name, and views later in the order are not searched.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

/**
 * Typed handles for activity_change_email. The root is a LinearLayout, and every child view is
 * required.
 */
public final class ActivityChangeEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changeEmailButton;

  /**
   * Both email fields share the AppCompatEditText type and are told apart only by their IDs, so
   * swapping the IDs in the layout would swap these fields without any error.
   */
  @NonNull
  public final AppCompatEditText confirmEmailEditText;

  @NonNull
  public final AppCompatEditText newEmailEditText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityChangeEmailBinding(@NonNull LinearLayout rootView,
      @NonNull Button changeEmailButton, @NonNull AppCompatEditText confirmEmailEditText,
      @NonNull AppCompatEditText newEmailEditText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.changeEmailButton = changeEmailButton;
    this.confirmEmailEditText = confirmEmailEditText;
    this.newEmailEditText = newEmailEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params; the attach decision stays with the flag, so the view
    // is never added twice.
    View root = inflater.inflate(R.layout.activity_change_email, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeEmailBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this block. The block ends in a return, so reaching
    // the code after it always means a view was missing.
    missingId: {
      id = R.id.changeEmailButton;
      Button changeEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButton == null) {
        break missingId;
      }

      id = R.id.confirmEmailEditText;
      // Example: if the button is found but this field is not, the block breaks with id equal to
      // R.id.confirmEmailEditText, and the new-email field and toolbar are never searched.
      AppCompatEditText confirmEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmEmailEditText == null) {
        break missingId;
      }

      id = R.id.newEmailEditText;
      AppCompatEditText newEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (newEmailEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityChangeEmailBinding((LinearLayout) rootView, changeEmailButton,
          confirmEmailEditText, newEmailEditText, toolbar);
    }
    // id still holds the last ID tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here signals a layout without a required view, not a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
