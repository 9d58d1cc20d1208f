/*
 * Gives callers typed, non-null references to the sixteen named views inside the
 * daily_menu_entry_row layout, whose root is a RelativeLayout. Either inflate overload creates the
 * view tree and hands its root to bind, and bind can also be called on a tree that already exists.
 * bind looks up every required id in a fixed order and either builds an instance holding all of
 * them or throws naming the first id it could not find, so no instance ever holds a partial set.
 * The fields are final, so an instance keeps the views it captured and never looks them up again.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cyrilio.cuisine.R;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class DailyMenuEntryRowBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same view bind was given, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addToCartButton;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView cookingTimeTextView;

  /**
   * Its layout id is defrost_notification_button rather than the field name, and
   * notificationButton likewise comes from notification_button.
   */
  @NonNull
  public final ImageButton defrostNotificationButton;

  @NonNull
  public final TextView entryTitle;

  @NonNull
  public final View foodAvailabilityView;

  @NonNull
  public final View leftView;

  @NonNull
  public final MaterialButton minusPortionButton;

  @NonNull
  public final ImageButton notificationButton;

  @NonNull
  public final MaterialButton plusPortionButton;

  @NonNull
  public final LinearLayout portionsLinearLayout;

  @NonNull
  public final TextView portionsTextView;

  @NonNull
  public final TextView preparationTimeTextView;

  @NonNull
  public final RelativeLayout recipeHeader;

  @NonNull
  public final ImageView recipeImageView;

  @NonNull
  public final View rightView;

  private DailyMenuEntryRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton addToCartButton, @NonNull LinearLayout containerLayout,
      @NonNull TextView cookingTimeTextView, @NonNull ImageButton defrostNotificationButton,
      @NonNull TextView entryTitle, @NonNull View foodAvailabilityView, @NonNull View leftView,
      @NonNull MaterialButton minusPortionButton, @NonNull ImageButton notificationButton,
      @NonNull MaterialButton plusPortionButton, @NonNull LinearLayout portionsLinearLayout,
      @NonNull TextView portionsTextView, @NonNull TextView preparationTimeTextView,
      @NonNull RelativeLayout recipeHeader, @NonNull ImageView recipeImageView,
      @NonNull View rightView) {
    this.rootView = rootView;
    this.addToCartButton = addToCartButton;
    this.containerLayout = containerLayout;
    this.cookingTimeTextView = cookingTimeTextView;
    this.defrostNotificationButton = defrostNotificationButton;
    this.entryTitle = entryTitle;
    this.foodAvailabilityView = foodAvailabilityView;
    this.leftView = leftView;
    this.minusPortionButton = minusPortionButton;
    this.notificationButton = notificationButton;
    this.plusPortionButton = plusPortionButton;
    this.portionsLinearLayout = portionsLinearLayout;
    this.portionsTextView = portionsTextView;
    this.preparationTimeTextView = preparationTimeTextView;
    this.recipeHeader = recipeHeader;
    this.recipeImageView = recipeImageView;
    this.rightView = rightView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater cannot build layout params for the root, so the root's layout_
   * attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static DailyMenuEntryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyMenuEntryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent is passed only so the root's layout params are
    // built for it. Attaching separately below means bind always receives this layout's own root,
    // whereas an attaching inflate would return parent instead.
    View root = inflater.inflate(R.layout.daily_menu_entry_row, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the root's children and their descendants, so the root's own id is
   * never matched; the root must also be a RelativeLayout or the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static DailyMenuEntryRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this labelled block, skipping the constructor and reaching the
    // throw with id still set to the failing id. For example, if addToCartButton is found but
    // containerLayout is not, the lookups stop at the second id, the message names
    // containerLayout, and the later ids are never checked.
    missingId: {
      id = R.id.addToCartButton;
      ImageButton addToCartButton = ViewBindings.findChildViewById(rootView, id);
      if (addToCartButton == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.cookingTimeTextView;
      TextView cookingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (cookingTimeTextView == null) {
        break missingId;
      }

      id = R.id.defrost_notification_button;
      ImageButton defrostNotificationButton = ViewBindings.findChildViewById(rootView, id);
      if (defrostNotificationButton == null) {
        break missingId;
      }

      id = R.id.entryTitle;
      TextView entryTitle = ViewBindings.findChildViewById(rootView, id);
      if (entryTitle == null) {
        break missingId;
      }

      id = R.id.foodAvailabilityView;
      View foodAvailabilityView = ViewBindings.findChildViewById(rootView, id);
      if (foodAvailabilityView == null) {
        break missingId;
      }

      id = R.id.leftView;
      View leftView = ViewBindings.findChildViewById(rootView, id);
      if (leftView == null) {
        break missingId;
      }

      id = R.id.minusPortionButton;
      MaterialButton minusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (minusPortionButton == null) {
        break missingId;
      }

      id = R.id.notification_button;
      ImageButton notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.plusPortionButton;
      MaterialButton plusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (plusPortionButton == null) {
        break missingId;
      }

      id = R.id.portionsLinearLayout;
      LinearLayout portionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (portionsLinearLayout == null) {
        break missingId;
      }

      id = R.id.portionsTextView;
      TextView portionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (portionsTextView == null) {
        break missingId;
      }

      id = R.id.preparationTimeTextView;
      TextView preparationTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (preparationTimeTextView == null) {
        break missingId;
      }

      id = R.id.recipeHeader;
      RelativeLayout recipeHeader = ViewBindings.findChildViewById(rootView, id);
      if (recipeHeader == null) {
        break missingId;
      }

      id = R.id.recipeImageView;
      ImageView recipeImageView = ViewBindings.findChildViewById(rootView, id);
      if (recipeImageView == null) {
        break missingId;
      }

      id = R.id.rightView;
      View rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded.
      return new DailyMenuEntryRowBinding((RelativeLayout) rootView, addToCartButton,
          containerLayout, cookingTimeTextView, defrostNotificationButton, entryTitle,
          foodAvailabilityView, leftView, minusPortionButton, notificationButton,
          plusPortionButton, portionsLinearLayout, portionsTextView, preparationTimeTextView,
          recipeHeader, recipeImageView, rightView);
    }
    // getResourceName gives the qualified form, for example com.cyrilio.cuisine:id/entryTitle,
    // which names the missing view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers therefore get either a complete binding or an exception, never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
