/*
 * Wraps the activity_recipe_process_scanned_image layout as a set of typed, final view references.
 * Both inflate methods funnel into bind, which can also be called on a root inflated elsewhere.
 * bind finds all seven required children before constructing the object, so every public field is
 * non-null once an instance exists. getRoot returns the RelativeLayout root that the caller must
 * display or attach.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.mazenrashed.dotsindicator.DotsIndicator;
import com.cyrilio.cuisine.R;

public final class ActivityRecipeProcessScannedImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final DotsIndicator dotsIndicator;

  @NonNull
  public final Button ignoreButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView stepTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so instances come only from bind, after every child lookup has succeeded.
   */
  private ActivityRecipeProcessScannedImageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull CropImageView cropImageView,
      @NonNull DotsIndicator dotsIndicator, @NonNull Button ignoreButton,
      @NonNull Button nextButton, @NonNull TextView stepTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.cropImageView = cropImageView;
    this.dotsIndicator = dotsIndicator;
    this.ignoreButton = ignoreButton;
    this.nextButton = nextButton;
    this.stepTextView = stepTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeProcessScannedImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeProcessScannedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this method and not the inflater decides on attaching.
    // Parent is still passed so the inflater can build matching layout params, and it must be
    // non-null whenever attachToParent is true or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_recipe_process_scanned_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeProcessScannedImageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      // The layout id is dots_indicator, spelled differently from the dotsIndicator field it
      // fills.
      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.ignoreButton;
      Button ignoreButton = ViewBindings.findChildViewById(rootView, id);
      if (ignoreButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.stepTextView;
      TextView stepTextView = ViewBindings.findChildViewById(rootView, id);
      if (stepTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; another root type fails here with
      // ClassCastException even when all seven children exist.
      return new ActivityRecipeProcessScannedImageBinding((RelativeLayout) rootView, buttonLayout,
          cropImageView, dotsIndicator, ignoreButton, nextButton, stepTextView, toolbar);
    }
    // id still holds the lookup that failed, so the message names the first missing view, for
    // example the full resource name ending in id/cropImageView when only that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
