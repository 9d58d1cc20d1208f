/*
 * Binds rebate_header_row: a RelativeLayout root holding a Material ShapeableImageView and a
 * TextView. inflate creates the tree and passes it to bind, which finds the image first and then
 * the text by id. bind returns the holder only when both are present; otherwise it throws
 * NullPointerException naming the missing id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.cyrilio.cuisine.R;

public final class RebateHeaderRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the Material component, so callers get its shape methods without a cast.
   */
  @NonNull
  public final ShapeableImageView headerImageView;

  @NonNull
  public final TextView headerTextView;

  private RebateHeaderRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ShapeableImageView headerImageView, @NonNull TextView headerTextView) {
    this.rootView = rootView;
    this.headerImageView = headerImageView;
    this.headerTextView = headerTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RebateHeaderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RebateHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is done by addView below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.rebate_header_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RebateHeaderRowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.headerImageView;
      // The assignment casts the found view to ShapeableImageView, so a view with this id of
      // another type throws ClassCastException instead of the missing-view error.
      ShapeableImageView headerImageView = ViewBindings.findChildViewById(rootView, id);
      if (headerImageView == null) {
        break missingId;
      }

      // Checked after the image, so if both are absent the message names headerImageView.
      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // Reached only with both children non-null; the root must be a RelativeLayout or this cast
      // throws ClassCastException.
      return new RebateHeaderRowBinding((RelativeLayout) rootView, headerImageView, headerTextView);
    }
    // id holds whichever lookup failed; getResourceName expands it to package:type/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
