/*
 * Binds the activity_menu_recipe_defrost_notification layout to a holder with six typed widget
 * fields under a ConstraintLayout root: an AppCompatEditText, an ImageButton, a RecyclerView, a
 * text view, a TimePicker and a Toolbar. Both inflate overloads end in bind, which looks up all
 * six views and calls the private constructor only when none is missing. Any absent view stops
 * creation with an exception instead of leaving a null field. Holders keep no state beyond the
 * view references.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityMenuRecipeDefrostNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText dateTimeEditText;

  @NonNull
  public final ImageButton dateTimeEditTextClearButton;

  @NonNull
  public final RecyclerView ingredientGroupsRecyclerView;

  @NonNull
  public final TextView ingredientsTextView;

  @NonNull
  public final TimePicker reminderTimePicker;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind reaches this constructor, after all six lookups have returned views. Each field is
   * set once and none is null.
   */
  private ActivityMenuRecipeDefrostNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText dateTimeEditText,
      @NonNull ImageButton dateTimeEditTextClearButton,
      @NonNull RecyclerView ingredientGroupsRecyclerView, @NonNull TextView ingredientsTextView,
      @NonNull TimePicker reminderTimePicker, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dateTimeEditText = dateTimeEditText;
    this.dateTimeEditTextClearButton = dateTimeEditTextClearButton;
    this.ingredientGroupsRecyclerView = ingredientGroupsRecyclerView;
    this.ingredientsTextView = ingredientsTextView;
    this.reminderTimePicker = reminderTimePicker;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuRecipeDefrostNotificationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuRecipeDefrostNotificationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root that bind needs, while the
    // parent still provides layout params. Passing true for attachToParent with a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_menu_recipe_defrost_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuRecipeDefrostNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Leaving this labeled block by break skips the constructor call. Control then goes to the
    // exception, with id naming the lookup that failed.
    missingId: {
      id = R.id.dateTimeEditText;
      AppCompatEditText dateTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeEditText == null) {
        break missingId;
      }

      id = R.id.dateTimeEditTextClearButton;
      ImageButton dateTimeEditTextClearButton = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeEditTextClearButton == null) {
        break missingId;
      }

      id = R.id.ingredientGroupsRecyclerView;
      RecyclerView ingredientGroupsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientGroupsRecyclerView == null) {
        break missingId;
      }

      id = R.id.ingredientsTextView;
      TextView ingredientsTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsTextView == null) {
        break missingId;
      }

      id = R.id.reminderTimePicker;
      // Each result is assigned to its declared type. A view under reminderTimePicker that is not
      // a TimePicker throws ClassCastException here instead of reaching the break.
      TimePicker reminderTimePicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderTimePicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new ActivityMenuRecipeDefrostNotificationBinding((ConstraintLayout) rootView,
          dateTimeEditText, dateTimeEditTextClearButton, ingredientGroupsRecyclerView,
          ingredientsTextView, reminderTimePicker, toolbar);
    }
    // getResourceName returns package:id/name, so a missing toolbar produces a message ending in
    // id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
