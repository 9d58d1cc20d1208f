/*
 * Binds the cookies consent layout to a typed switch and toolbar. Both inflate overloads pass the
 * new tree to bind, which looks up the switch and then the toolbar, and returns a binding only
 * when both exist. If a lookup fails, bind throws with the resource name of the first missing
 * view, so callers never receive a binding with a null field.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyrilio.cuisine.R;

/**
 * Typed handles for activity_cookies_consent. The root is a LinearLayout, and both child views are
 * required.
 */
public final class ActivityCookiesConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial cookiesConsentSwitch;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCookiesConsentBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial cookiesConsentSwitch, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cookiesConsentSwitch = cookiesConsentSwitch;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCookiesConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCookiesConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so layout params are generated from it; attaching is decided by the flag
    // below.
    View root = inflater.inflate(R.layout.activity_cookies_consent, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCookiesConsentBinding bind(@NonNull View rootView) {
    // Records the ID under lookup so the failure message names the view that was missing.
    int id;
    missingId: {
      id = R.id.cookiesConsentSwitch;
      // SwitchMaterial comes from the Material Components library. The type is inferred from this
      // assignment, so a plain view with this ID would throw ClassCastException.
      SwitchMaterial cookiesConsentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cookiesConsentSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Searched only after the switch is found; a missing toolbar leaves id at R.id.toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCookiesConsentBinding((LinearLayout) rootView, cookiesConsentSwitch,
          toolbar);
    }
    // getResourceName gives the full package:type/name string for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
