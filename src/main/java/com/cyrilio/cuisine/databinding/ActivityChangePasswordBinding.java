/*
 * Inflates or wraps the activity_change_password layout and exposes its five child views as typed
 * final fields. The one-argument inflate passes a null parent to the three-argument form, which
 * inflates the layout, optionally adds it to the parent, then hands the new root to bind. bind
 * looks up each child by ID in a fixed order and builds the binding only when every lookup
 * succeeds; otherwise it throws NullPointerException naming the first missing resource. The fields
 * are set once in the private constructor, so a binding keeps the same views for its whole life.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

/**
 * Typed handles for activity_change_password. The root is a LinearLayout, and every child view is
 * required.
 */
public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final AppCompatEditText confirmPasswordEditText;

  @NonNull
  public final TextView instructionsTextView;

  @NonNull
  public final AppCompatEditText newPasswordEditText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after every view has been checked as non-null.
   */
  private ActivityChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button changePasswordButton, @NonNull AppCompatEditText confirmPasswordEditText,
      @NonNull TextView instructionsTextView, @NonNull AppCompatEditText newPasswordEditText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.instructionsTextView = instructionsTextView;
    this.newPasswordEditText = newPasswordEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached to anything, so the caller must place getRoot()
    // itself, for example as the activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the inflated root rather than the parent. The parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the code after the block can still read the ID of the
    // lookup that failed.
    int id;
    // Whichever lookup fails leaves its ID in id, and only that first missing view is named.
    missingId: {
      // Lookups run in alphabetical order of field name; if both instructionsTextView and toolbar
      // are absent, only instructionsTextView appears in the message.
      id = R.id.changePasswordButton;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.confirmPasswordEditText;
      // The generic result is cast to the declared type, so a view with this ID but another class
      // throws ClassCastException here instead of producing null.
      AppCompatEditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEditText == null) {
        break missingId;
      }

      id = R.id.instructionsTextView;
      TextView instructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructionsTextView == null) {
        break missingId;
      }

      id = R.id.newPasswordEditText;
      AppCompatEditText newPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityChangePasswordBinding((LinearLayout) rootView, changePasswordButton,
          confirmPasswordEditText, instructionsTextView, newPasswordEditText, toolbar);
    }
    // getResourceName turns the int ID into its full resource name for a readable message, and
    // throws Resources.NotFoundException if the ID is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller can hold a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
