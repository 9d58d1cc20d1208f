/*
 * Gives typed access to the nineteen child views of the activity_my_information layout, whose root
 * is a ConstraintLayout. The children are seven buttons, six linear layouts, four text views, a
 * switch and a toolbar. Inflation and binding work as in the other binding: either inflate method
 * feeds its root to bind, which finds every child by id or throws. A successful bind passes all
 * the views to the private constructor.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyrilio.cuisine.R;

/**
 * Built only by bind. The fields are final and never null once an instance exists.
 */
public final class ActivityMyInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView abonnementTextView;

  /**
   * Six of the required fields are LinearLayout containers rather than controls. Removing any of
   * them from the layout makes bind throw, just as removing a button would.
   */
  @NonNull
  public final LinearLayout biometryLayout;

  @NonNull
  public final SwitchMaterial biometrySwitch;

  @NonNull
  public final Button cancelSubscriptionButton;

  @NonNull
  public final Button changeEmailButton;

  @NonNull
  public final LinearLayout changeEmailLayout;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final LinearLayout changePasswordLayout;

  @NonNull
  public final Button deleteAccountButton;

  @NonNull
  public final LinearLayout deleteAccountLayout;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final TextView expiryDateTextView;

  @NonNull
  public final TextView explanationTextView;

  @NonNull
  public final Button purchaseModifySubscriptionButton;

  @NonNull
  public final Button restoreSubscriptionButton;

  @NonNull
  public final LinearLayout syncDataLayout;

  @NonNull
  public final Button synchronizeAccountButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout userEmailLayout;

  /**
   * The order here must match the positional call in bind. Nine pairs of parameters share a type
   * and could be swapped without a compile error.
   */
  private ActivityMyInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView abonnementTextView, @NonNull LinearLayout biometryLayout,
      @NonNull SwitchMaterial biometrySwitch, @NonNull Button cancelSubscriptionButton,
      @NonNull Button changeEmailButton, @NonNull LinearLayout changeEmailLayout,
      @NonNull Button changePasswordButton, @NonNull LinearLayout changePasswordLayout,
      @NonNull Button deleteAccountButton, @NonNull LinearLayout deleteAccountLayout,
      @NonNull TextView emailTextView, @NonNull TextView expiryDateTextView,
      @NonNull TextView explanationTextView, @NonNull Button purchaseModifySubscriptionButton,
      @NonNull Button restoreSubscriptionButton, @NonNull LinearLayout syncDataLayout,
      @NonNull Button synchronizeAccountButton, @NonNull Toolbar toolbar,
      @NonNull LinearLayout userEmailLayout) {
    this.rootView = rootView;
    this.abonnementTextView = abonnementTextView;
    this.biometryLayout = biometryLayout;
    this.biometrySwitch = biometrySwitch;
    this.cancelSubscriptionButton = cancelSubscriptionButton;
    this.changeEmailButton = changeEmailButton;
    this.changeEmailLayout = changeEmailLayout;
    this.changePasswordButton = changePasswordButton;
    this.changePasswordLayout = changePasswordLayout;
    this.deleteAccountButton = deleteAccountButton;
    this.deleteAccountLayout = deleteAccountLayout;
    this.emailTextView = emailTextView;
    this.expiryDateTextView = expiryDateTextView;
    this.explanationTextView = explanationTextView;
    this.purchaseModifySubscriptionButton = purchaseModifySubscriptionButton;
    this.restoreSubscriptionButton = restoreSubscriptionButton;
    this.syncDataLayout = syncDataLayout;
    this.synchronizeAccountButton = synchronizeAccountButton;
    this.toolbar = toolbar;
    this.userEmailLayout = userEmailLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Typed as ConstraintLayout because bind casts the root to that type.
    return rootView;
  }

  @NonNull
  public static ActivityMyInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with attachToParent false: the root is neither attached nor
    // given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the returned view as the layout's own root, which bind then casts
    // to ConstraintLayout. The parent is used only to build layout params.
    View root = inflater.inflate(R.layout.activity_my_information, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null. The add also happens before bind
      // checks the children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyInformationBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // As with every lookup here, a view with this id but of another class triggers
      // ClassCastException at the assignment.
      id = R.id.abonnementTextView;
      TextView abonnementTextView = ViewBindings.findChildViewById(rootView, id);
      if (abonnementTextView == null) {
        break missingId;
      }

      id = R.id.biometryLayout;
      LinearLayout biometryLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometryLayout == null) {
        break missingId;
      }

      id = R.id.biometrySwitch;
      SwitchMaterial biometrySwitch = ViewBindings.findChildViewById(rootView, id);
      if (biometrySwitch == null) {
        break missingId;
      }

      id = R.id.cancelSubscriptionButton;
      Button cancelSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.changeEmailButton;
      Button changeEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButton == null) {
        break missingId;
      }

      id = R.id.changeEmailLayout;
      LinearLayout changeEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailLayout == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.changePasswordLayout;
      LinearLayout changePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordLayout == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountLayout;
      LinearLayout deleteAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountLayout == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.expiryDateTextView;
      TextView expiryDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (expiryDateTextView == null) {
        break missingId;
      }

      id = R.id.explanationTextView;
      TextView explanationTextView = ViewBindings.findChildViewById(rootView, id);
      if (explanationTextView == null) {
        break missingId;
      }

      id = R.id.purchaseModifySubscriptionButton;
      Button purchaseModifySubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseModifySubscriptionButton == null) {
        break missingId;
      }

      id = R.id.restoreSubscriptionButton;
      Button restoreSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.syncDataLayout;
      LinearLayout syncDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncDataLayout == null) {
        break missingId;
      }

      id = R.id.synchronizeAccountButton;
      Button synchronizeAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (synchronizeAccountButton == null) {
        break missingId;
      }

      // R.id.toolbar is the same id constant the allergies binding uses. Each bind searches only
      // beneath its own rootView, so the two layouts do not clash.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is the final lookup. Passing it means all nineteen children were found.
      id = R.id.userEmailLayout;
      LinearLayout userEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (userEmailLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout, even when every
      // child is present.
      return new ActivityMyInformationBinding((ConstraintLayout) rootView, abonnementTextView,
          biometryLayout, biometrySwitch, cancelSubscriptionButton, changeEmailButton,
          changeEmailLayout, changePasswordButton, changePasswordLayout, deleteAccountButton,
          deleteAccountLayout, emailTextView, expiryDateTextView, explanationTextView,
          purchaseModifySubscriptionButton, restoreSubscriptionButton, syncDataLayout,
          synchronizeAccountButton, toolbar, userEmailLayout);
    }
    // For example, "com.cyrilio.cuisine:id/userEmailLayout" when that layout is absent, naming the
    // entry instead of its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved resource name of whichever id made the block exit first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
