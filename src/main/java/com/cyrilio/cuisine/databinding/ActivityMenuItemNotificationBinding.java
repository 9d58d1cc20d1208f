/*
 * Binds the menu item notification layout, rooted in a RelativeLayout, to typed references. These
 * are a close button, a save button, a time picker, and two edit fields that each have their own
 * clear button. inflate builds the activity_menu_item_notification tree, optionally attaches it,
 * and hands the root to bind. bind resolves all seven children by id before constructing the
 * binding. Otherwise it throws a NullPointerException naming the first absent id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityMenuItemNotificationBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final AppCompatEditText dateTimeEditText;

  /**
   * Each clear button is a separate ImageButton field; this class does not link it to its edit
   * field.
   */
  @NonNull
  public final ImageButton dateTimeEditTextClearButton;

  @NonNull
  public final AppCompatEditText reminderEditText;

  @NonNull
  public final ImageButton reminderEditTextClearButton;

  @NonNull
  public final TimePicker reminderTimePicker;

  @NonNull
  public final Button saveButton;

  /**
   * Only bind calls this, after each lookup has returned non-null.
   */
  private ActivityMenuItemNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull AppCompatEditText dateTimeEditText,
      @NonNull ImageButton dateTimeEditTextClearButton,
      @NonNull AppCompatEditText reminderEditText,
      @NonNull ImageButton reminderEditTextClearButton, @NonNull TimePicker reminderTimePicker,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.dateTimeEditText = dateTimeEditText;
    this.dateTimeEditTextClearButton = dateTimeEditTextClearButton;
    this.reminderEditText = reminderEditText;
    this.reminderEditTextClearButton = reminderEditTextClearButton;
    this.reminderTimePicker = reminderTimePicker;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so bind receives the layout root rather than the parent
    // that LayoutInflater returns when attaching.
    View root = inflater.inflate(R.layout.activity_menu_item_notification, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuItemNotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // id is updated before every lookup, so a break leaves the first missing id for the message.
    // For example, if dateTimeEditText and saveButton are both absent, dateTimeEditText is
    // reported.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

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

      // This id and the next use underscores while their fields use camel case, unlike the other
      // ids here.
      id = R.id.reminder_edit_text;
      AppCompatEditText reminderEditText = ViewBindings.findChildViewById(rootView, id);
      if (reminderEditText == null) {
        break missingId;
      }

      id = R.id.reminder_edit_text_clear_button;
      ImageButton reminderEditTextClearButton = ViewBindings.findChildViewById(rootView, id);
      if (reminderEditTextClearButton == null) {
        break missingId;
      }

      id = R.id.reminderTimePicker;
      TimePicker reminderTimePicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderTimePicker == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new ActivityMenuItemNotificationBinding((RelativeLayout) rootView, closeButton,
          dateTimeEditText, dateTimeEditTextClearButton, reminderEditText,
          reminderEditTextClearButton, reminderTimePicker, saveButton);
    }
    // getResourceName yields the "package:type/entry" name of the missing id, or throws
    // Resources.NotFoundException if it has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
