/*
 * Binds rebate_item_row: a RelativeLayout root with a LinearLayout, two ImageViews and four
 * TextViews. Both inflate overloads inflate the layout and return bind's result. bind checks all
 * seven children in a fixed order and builds the holder through the private constructor only when
 * every one is found. Otherwise it throws NullPointerException naming the first absent id. The
 * fields are final, so a holder always refers to the tree it was bound to.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class RebateItemRowBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it is given to RelativeLayout for this field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout mainLinearLayout;

  @NonNull
  public final ImageView rebateImageView;

  @NonNull
  public final TextView rebateNameTextView;

  @NonNull
  public final TextView rebatePriceTextView;

  @NonNull
  public final TextView saleStoryTextView;

  @NonNull
  public final ImageView selectionImageView;

  @NonNull
  public final TextView validDatesTextView;

  /**
   * Private; instances come only from bind, which passes seven non-null children.
   */
  private RebateItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout mainLinearLayout, @NonNull ImageView rebateImageView,
      @NonNull TextView rebateNameTextView, @NonNull TextView rebatePriceTextView,
      @NonNull TextView saleStoryTextView, @NonNull ImageView selectionImageView,
      @NonNull TextView validDatesTextView) {
    this.rootView = rootView;
    this.mainLinearLayout = mainLinearLayout;
    this.rebateImageView = rebateImageView;
    this.rebateNameTextView = rebateNameTextView;
    this.rebatePriceTextView = rebatePriceTextView;
    this.saleStoryTextView = saleStoryTextView;
    this.selectionImageView = selectionImageView;
    this.validDatesTextView = validDatesTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RebateItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RebateItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call, so parent only supplies layout params; a true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.rebate_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RebateItemRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Seven lookups run in field order from mainLinearLayout to validDatesTextView, and the
      // first null skips the rest; for example, with saleStoryTextView and validDatesTextView both
      // absent, the message names only saleStoryTextView.
      id = R.id.mainLinearLayout;
      LinearLayout mainLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLinearLayout == null) {
        break missingId;
      }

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

      id = R.id.saleStoryTextView;
      TextView saleStoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (saleStoryTextView == null) {
        break missingId;
      }

      // Each found view is cast to the declared type, so a view with this id that is not an
      // ImageView throws ClassCastException rather than the missing-view error.
      id = R.id.selectionImageView;
      ImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      id = R.id.validDatesTextView;
      TextView validDatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (validDatesTextView == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new RebateItemRowBinding((RelativeLayout) rootView, mainLinearLayout, rebateImageView,
          rebateNameTextView, rebatePriceTextView, saleStoryTextView, selectionImageView,
          validDatesTextView);
    }
    // id still holds the failing id; getResourceName turns it into package:type/entry, so an
    // absent rebatePriceTextView gives a message ending in id/rebatePriceTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
