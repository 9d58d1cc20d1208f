/*
 * Exposes nine views of the subscription purchase screen as public final fields under a
 * ConstraintLayout root: two plan buttons, a close button, a text view, a tab strip and several
 * layouts. The inflate overloads build the tree from the layout resource and pass its root to
 * bind. bind looks up each required view in declaration order and creates the instance only if
 * none is missing. A missing view ends the call with a NullPointerException that carries the
 * view's resource name.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.cyrilio.cuisine.R;

public final class ActivityPurchaseSubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button annualButton;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final AppCompatButton closeButton;

  @NonNull
  public final LinearLayout expertUpsell1;

  @NonNull
  public final TextView freeTrialTextView;

  @NonNull
  public final Button monthlyButton;

  @NonNull
  public final LinearLayout rebateLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Takes the root already cast by bind; since bind checks all nine views first, no field is ever
   * null.
   */
  private ActivityPurchaseSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button annualButton, @NonNull LinearLayout buttonLayout,
      @NonNull AppCompatButton closeButton, @NonNull LinearLayout expertUpsell1,
      @NonNull TextView freeTrialTextView, @NonNull Button monthlyButton,
      @NonNull LinearLayout rebateLayout, @NonNull TabLayout tabLayout,
      @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.annualButton = annualButton;
    this.buttonLayout = buttonLayout;
    this.closeButton = closeButton;
    this.expertUpsell1 = expertUpsell1;
    this.freeTrialTextView = freeTrialTextView;
    this.monthlyButton = monthlyButton;
    this.rebateLayout = rebateLayout;
    this.tabLayout = tabLayout;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attachment; the caller must place getRoot() in a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, so inflate returns the layout
    // root and bind searches inside it rather than inside the parent.
    View root = inflater.inflate(R.layout.activity_purchase_subscription, parent, false);
    // When true, parent must be non-null despite the @Nullable annotation, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction and lands on the error path; because id is
    // reassigned before every lookup, it holds the ID of the lookup that returned null. Example:
    // if closeButton is missing, annualButton and buttonLayout have passed, id equals
    // R.id.closeButton, and the six later lookups are skipped.
    missingId: {
      id = R.id.annualButton;
      Button annualButton = ViewBindings.findChildViewById(rootView, id);
      if (annualButton == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.expertUpsell1;
      LinearLayout expertUpsell1 = ViewBindings.findChildViewById(rootView, id);
      if (expertUpsell1 == null) {
        break missingId;
      }

      id = R.id.freeTrialTextView;
      TextView freeTrialTextView = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialTextView == null) {
        break missingId;
      }

      id = R.id.monthlyButton;
      Button monthlyButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyButton == null) {
        break missingId;
      }

      id = R.id.rebateLayout;
      LinearLayout rebateLayout = ViewBindings.findChildViewById(rootView, id);
      if (rebateLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups are non-null; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityPurchaseSubscriptionBinding((ConstraintLayout) rootView, annualButton,
          buttonLayout, closeButton, expertUpsell1, freeTrialTextView, monthlyButton, rebateLayout,
          tabLayout, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, such as "com.cyrilio.cuisine:id/topBar", rather
    // than the raw int.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
