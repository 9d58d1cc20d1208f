/*
 * Inflates or wraps the activity_sync_data layout, whose ScrollView root holds seven required
 * child views, and gives typed access to them. Either inflate overload ends in bind, which is also
 * the entry point when the view tree already exists. bind checks the seven IDs one after another
 * and stops at the first absent view, so a layout change that drops or renames any of them fails
 * at bind time rather than later when a field is used. The private constructor stores the found
 * views in final fields, making each binding immutable.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

/**
 * Typed handles for activity_sync_data. The root is a ScrollView, and every child view is required.
 */
public final class ActivitySyncDataBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatEditText emailEditText;

  @NonNull
  public final Button googleSigninButton;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final AppCompatEditText passwordEditText;

  @NonNull
  public final TextView passwordInstructionsTextView;

  @NonNull
  public final Button signupButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, once all seven lookups have returned non-null views.
   */
  private ActivitySyncDataBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText emailEditText, @NonNull Button googleSigninButton,
      @NonNull Button loginButton, @NonNull AppCompatEditText passwordEditText,
      @NonNull TextView passwordInstructionsTextView, @NonNull Button signupButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emailEditText = emailEditText;
    this.googleSigninButton = googleSigninButton;
    this.loginButton = loginButton;
    this.passwordEditText = passwordEditText;
    this.passwordInstructionsTextView = passwordInstructionsTextView;
    this.signupButton = signupButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySyncDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is inflated detached and must be
    // attached by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyncDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the inflated root rather than the parent. The parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sync_data, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; the root is added as the parent's last child
      // with the layout params produced during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySyncDataBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break it still names the view that was not
    // found.
    int id;
    // Whichever lookup fails leaves its ID in id, and only that first missing view is named.
    missingId: {
      // Order is alphabetical by field name, so with emailEditText and signupButton both missing
      // the error reports emailEditText.
      id = R.id.emailEditText;
      AppCompatEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.googleSigninButton;
      Button googleSigninButton = ViewBindings.findChildViewById(rootView, id);
      if (googleSigninButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      AppCompatEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      // findChildViewById searches the whole subtree under rootView, so this view may sit at any
      // depth inside the ScrollView.
      id = R.id.passwordInstructionsTextView;
      TextView passwordInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (passwordInstructionsTextView == null) {
        break missingId;
      }

      id = R.id.signupButton;
      Button signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      // A Toolbar with this ID but a different class, such as the framework
      // android.widget.Toolbar, would fail with ClassCastException on this assignment, not with
      // the missing-view error.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a ScrollView.
      return new ActivitySyncDataBinding((ScrollView) rootView, emailEditText, googleSigninButton,
          loginButton, passwordEditText, passwordInstructionsTextView, signupButton, toolbar);
    }
    // Converts the numeric ID into its full resource name; an ID absent from these resources makes
    // this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message names only one view, even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
