/*
 * Binds the FAQ layout to its list view and toolbar. inflate creates the tree and calls bind,
 * which resolves the RecyclerView first and the toolbar second, and builds the binding only once
 * both are found. The first missing child ends the lookup with an exception naming its ID, so each
 * field of a returned binding is set.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

/**
 * Typed handles for activity_faq. The root is a LinearLayout, and both child views are required.
 */
public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView faqsRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFaqBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView faqsRecyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.faqsRecyclerView = faqsRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below when the flag asks for it.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    // Tracks the ID being resolved, so after a break it identifies the missing view.
    int id;
    missingId: {
      id = R.id.faqsRecyclerView;
      // The result is cast to RecyclerView by inference, so a different view class with this ID
      // throws ClassCastException.
      RecyclerView faqsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (faqsRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Example: with the list present but no toolbar, the break leaves id as R.id.toolbar and the
      // message names the toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityFaqBinding((LinearLayout) rootView, faqsRecyclerView, toolbar);
    }
    // Converts the numeric ID into its full resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
