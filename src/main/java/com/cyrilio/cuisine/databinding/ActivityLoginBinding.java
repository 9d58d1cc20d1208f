/*
 * Binds the login screen's layout to typed view references. inflate builds the activity_login tree
 * and may attach it to a parent. bind then looks up each required child by id and passes them all
 * to the private constructor, so a binding only exists once every child has been found. The object
 * keeps the root ConstraintLayout and ten public final child references for its whole lifetime. If
 * any of the ten ids is absent, bind throws a NullPointerException naming the first missing one
 * rather than returning a partly filled binding.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated tree, private and reached only through getRoot; bind fills it by casting
   * the view it was given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AppCompatEditText emailEditText;

  @NonNull
  public final TextInputLayout emailTextLayout;

  @NonNull
  public final Button forgotPasswordButton;

  @NonNull
  public final Button googleSigninButton;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final AppCompatEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordTextLayout;

  @NonNull
  public final TextView sloganTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so each field is non-null
   * from construction on.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout container,
      @NonNull AppCompatEditText emailEditText, @NonNull TextInputLayout emailTextLayout,
      @NonNull Button forgotPasswordButton, @NonNull Button googleSigninButton,
      @NonNull Button loginButton, @NonNull AppCompatEditText passwordEditText,
      @NonNull TextInputLayout passwordTextLayout, @NonNull TextView sloganTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.emailEditText = emailEditText;
    this.emailTextLayout = emailTextLayout;
    this.forgotPasswordButton = forgotPasswordButton;
    this.googleSigninButton = googleSigninButton;
    this.loginButton = loginButton;
    this.passwordEditText = passwordEditText;
    this.passwordTextLayout = passwordTextLayout;
    this.sloganTextView = sloganTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot resolve the root's XML layout parameters against a
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach here. With attachToRoot true, LayoutInflater would
    // return the parent instead of the layout's own root, and bind would then search and cast the
    // wrong view. The parent, when given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // Lookups run in a fixed order and id is set before each one, so after a break it holds the
    // first missing id. For example, if emailEditText and toolbar are both absent, the error names
    // emailEditText and the toolbar is never searched for.
    missingId: {
      id = R.id.container;
      // findChildViewById searches the views below rootView, not rootView itself.
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      AppCompatEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailTextLayout;
      TextInputLayout emailTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextLayout == null) {
        break missingId;
      }

      id = R.id.forgotPasswordButton;
      Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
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

      id = R.id.passwordTextLayout;
      TextInputLayout passwordTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextLayout == null) {
        break missingId;
      }

      id = R.id.sloganTextView;
      TextView sloganTextView = ViewBindings.findChildViewById(rootView, id);
      if (sloganTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout, and it is checked only after every child has been found.
      return new ActivityLoginBinding((ConstraintLayout) rootView, container, emailEditText,
          emailTextLayout, forgotPasswordButton, googleSigninButton, loginButton,
          passwordEditText, passwordTextLayout, sloganTextView, toolbar);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form for the message. It
    // throws Resources.NotFoundException if the id has no name in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
