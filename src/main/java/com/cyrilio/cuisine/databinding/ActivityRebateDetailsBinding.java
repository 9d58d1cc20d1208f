/*
 * Gives typed access to the rebate details screen: an image view, three text views and a toolbar
 * under a ConstraintLayout root. Both inflate overloads end in bind, which requires all five
 * views. If any is missing, bind throws and names the first absent ID; otherwise it wraps the root
 * and views in a new instance whose fields never change.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityRebateDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView rebateImageView;

  @NonNull
  public final TextView rebateNameTextView;

  @NonNull
  public final TextView rebatePriceTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView validDatesTextView;

  /**
   * Private constructor, so passing bind's null checks is the only way to get an instance.
   */
  private ActivityRebateDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView rebateImageView, @NonNull TextView rebateNameTextView,
      @NonNull TextView rebatePriceTextView, @NonNull Toolbar toolbar,
      @NonNull TextView validDatesTextView) {
    this.rootView = rootView;
    this.rebateImageView = rebateImageView;
    this.rebateNameTextView = rebateNameTextView;
    this.rebatePriceTextView = rebatePriceTextView;
    this.toolbar = toolbar;
    this.validDatesTextView = validDatesTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRebateDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRebateDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself, which is what bind searches;
    // attaching, if asked for, happens in the next step.
    View root = inflater.inflate(R.layout.activity_rebate_details, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRebateDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup to return null breaks out with id still set; lookups run in this order, so
    // a missing rebateImageView is reported ahead of any later missing view.
    missingId: {
      id = R.id.rebateImageView;
      ImageView rebateImageView = ViewBindings.findChildViewById(rootView, id);
      if (rebateImageView == null) {
        break missingId;
      }

      id = R.id.rebateNameTextView;
      TextView rebateNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (rebateNameTextView == null) {
        break missingId;
      }

      id = R.id.rebatePriceTextView;
      TextView rebatePriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (rebatePriceTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.validDatesTextView;
      TextView validDatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (validDatesTextView == null) {
        break missingId;
      }

      // All five views were found; the cast throws ClassCastException if the layout root is not a
      // ConstraintLayout.
      return new ActivityRebateDetailsBinding((ConstraintLayout) rootView, rebateImageView,
          rebateNameTextView, rebatePriceTextView, toolbar, validDatesTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that handle a missing view must catch NullPointerException; its message appends the
    // resource name looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
