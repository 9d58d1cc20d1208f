/*
 * Binds the dialog_edit_text layout: a ConstraintLayout root with a TextInputLayout and an
 * AppCompatEditText found by id. inflate builds the tree and delegates to bind, which returns an
 * instance only when both views exist and otherwise throws naming the missing one.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class DialogEditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout editTextLayout;

  @NonNull
  public final AppCompatEditText genericEditText;

  private DialogEditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout editTextLayout, @NonNull AppCompatEditText genericEditText) {
    this.rootView = rootView;
    this.editTextLayout = editTextLayout;
    this.genericEditText = genericEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives this layout's root; parent only shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.dialog_edit_text, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // editTextLayout is looked up first, so if both ids are absent the exception names
    // editTextLayout and genericEditText is never searched for.
    missingId: {
      id = R.id.editTextLayout;
      TextInputLayout editTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (editTextLayout == null) {
        break missingId;
      }

      id = R.id.genericEditText;
      AppCompatEditText genericEditText = ViewBindings.findChildViewById(rootView, id);
      if (genericEditText == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException if the root view is of another type.
      return new DialogEditTextBinding((ConstraintLayout) rootView, editTextLayout, genericEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
