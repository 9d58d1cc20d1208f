/*
 * Holds typed references to the four named views of the daily_menu_item_row layout, whose root is
 * a NestedScrollView. The inflate overloads create the tree and pass its root to bind, which looks
 * up each id in order and either builds the instance or throws naming the first id that is absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cyrilio.cuisine.R;

public final class DailyMenuItemRowBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the scroll view itself, and the four bound views are found below
   * it, not on it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView emptyDailyMenuTextView;

  @NonNull
  public final RecyclerView menuItemsRecyclerView;

  @NonNull
  public final MaterialButton plusButton;

  private DailyMenuItemRowBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView dateTextView, @NonNull TextView emptyDailyMenuTextView,
      @NonNull RecyclerView menuItemsRecyclerView, @NonNull MaterialButton plusButton) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.emptyDailyMenuTextView = emptyDailyMenuTextView;
    this.menuItemsRecyclerView = menuItemsRecyclerView;
    this.plusButton = plusButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyMenuItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyMenuItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens next, so bind always gets this
    // layout's root rather than parent.
    View root = inflater.inflate(R.layout.daily_menu_item_row, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a NestedScrollView or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static DailyMenuItemRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A break leaves id on the lookup that failed; if only plusButton is absent, the first three
    // lookups pass and the message names plusButton.
    missingId: {
      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.emptyDailyMenuTextView;
      TextView emptyDailyMenuTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyDailyMenuTextView == null) {
        break missingId;
      }

      id = R.id.menuItemsRecyclerView;
      RecyclerView menuItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (menuItemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.plusButton;
      MaterialButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      // Reached only when all four views were found.
      return new DailyMenuItemRowBinding((NestedScrollView) rootView, dateTextView,
          emptyDailyMenuTextView, menuItemsRecyclerView, plusButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
