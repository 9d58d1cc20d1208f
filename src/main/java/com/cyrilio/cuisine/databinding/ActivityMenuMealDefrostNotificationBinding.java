/*
 * Binds the activity_menu_meal_defrost_notification layout to a holder with six typed widget
 * fields under a ConstraintLayout root: an AppCompatEditText, an ImageButton, a text view, a
 * RecyclerView, a TimePicker and a Toolbar. The short inflate delegates to the full inflate, which
 * inflates the layout and passes its root to bind. bind looks up all six views and builds the
 * holder through the private constructor only if none is missing. Holders share no state.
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

public final class ActivityMenuMealDefrostNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText dateTimeEditText;

  @NonNull
  public final ImageButton dateTimeEditTextClearButton;

  @NonNull
  public final TextView ingredientsTextView;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final TimePicker reminderTimePicker;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMenuMealDefrostNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText dateTimeEditText,
      @NonNull ImageButton dateTimeEditTextClearButton, @NonNull TextView ingredientsTextView,
      @NonNull RecyclerView itemsRecyclerView, @NonNull TimePicker reminderTimePicker,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dateTimeEditText = dateTimeEditText;
    this.dateTimeEditTextClearButton = dateTimeEditTextClearButton;
    this.ingredientsTextView = ingredientsTextView;
    this.itemsRecyclerView = itemsRecyclerView;
    this.reminderTimePicker = reminderTimePicker;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuMealDefrostNotificationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuMealDefrostNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than the parent, and
    // layout params still come from the parent. attachToParent true requires a non-null parent,
    // because addView on null throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_menu_meal_defrost_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuMealDefrostNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // A break leaves this labeled block, skips the constructor call and lands on the exception,
    // with id set to the ID that had no view.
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

      id = R.id.ingredientsTextView;
      TextView ingredientsTextView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsTextView == null) {
        break missingId;
      }

      id = R.id.itemsRecyclerView;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.reminderTimePicker;
      // The TimePicker is as mandatory as the other views. A layout without reminderTimePicker
      // fails here even though the first four lookups passed.
      TimePicker reminderTimePicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderTimePicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root has to be a ConstraintLayout for this cast to succeed; otherwise it throws
      // ClassCastException.
      return new ActivityMenuMealDefrostNotificationBinding((ConstraintLayout) rootView,
          dateTimeEditText, dateTimeEditTextClearButton, ingredientsTextView, itemsRecyclerView,
          reminderTimePicker, toolbar);
    }
    // getResourceName gives a package:id/name string, so a missing dateTimeEditText yields a
    // message ending in id/dateTimeEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
