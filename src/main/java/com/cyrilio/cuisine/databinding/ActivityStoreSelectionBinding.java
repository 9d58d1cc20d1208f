/*
 * Gives typed references to the LinearLayout root and seven child views of the
 * activity_store_selection layout. Either inflate overload creates the tree and passes it to bind.
 * bind finds each child by id and builds the binding through the private constructor only when all
 * seven exist, so every public field is non-null afterwards.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityStoreSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatButton, so a view with this id of another class makes bind throw
   * ClassCastException rather than report a missing id.
   */
  @NonNull
  public final AppCompatButton defineZipCodeButton;

  @NonNull
  public final TextView emptyListRebatesTextView;

  /**
   * favoriteStoresRecyclerView and nonFavoriteStoresRecyclerView are separate views; this class
   * sets no adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView favoriteStoresRecyclerView;

  @NonNull
  public final TextView favoriteStoresTextView;

  @NonNull
  public final RecyclerView nonFavoriteStoresRecyclerView;

  @NonNull
  public final TextView nonFavoriteStoresTextView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStoreSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton defineZipCodeButton, @NonNull TextView emptyListRebatesTextView,
      @NonNull RecyclerView favoriteStoresRecyclerView, @NonNull TextView favoriteStoresTextView,
      @NonNull RecyclerView nonFavoriteStoresRecyclerView,
      @NonNull TextView nonFavoriteStoresTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.defineZipCodeButton = defineZipCodeButton;
    this.emptyListRebatesTextView = emptyListRebatesTextView;
    this.favoriteStoresRecyclerView = favoriteStoresRecyclerView;
    this.favoriteStoresTextView = favoriteStoresTextView;
    this.nonFavoriteStoresRecyclerView = nonFavoriteStoresRecyclerView;
    this.nonFavoriteStoresTextView = nonFavoriteStoresTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, so inflate returns the root
    // itself for bind; the root is added to parent only when requested, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_store_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding when all seven ids resolve among rootView's descendants; the root itself is
   * never matched. The root must be a LinearLayout because of the final cast.
   */
  @NonNull
  public static ActivityStoreSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a miss, the break leaves id set to the view that was not found, and only that one is
    // reported. Example: with defineZipCodeButton and emptyListRebatesTextView present but
    // favoriteStoresRecyclerView absent, the message names favoriteStoresRecyclerView and the last
    // four lookups are skipped.
    missingId: {
      id = R.id.defineZipCodeButton;
      AppCompatButton defineZipCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (defineZipCodeButton == null) {
        break missingId;
      }

      id = R.id.emptyListRebatesTextView;
      TextView emptyListRebatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListRebatesTextView == null) {
        break missingId;
      }

      id = R.id.favoriteStoresRecyclerView;
      RecyclerView favoriteStoresRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStoresRecyclerView == null) {
        break missingId;
      }

      id = R.id.favoriteStoresTextView;
      TextView favoriteStoresTextView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStoresTextView == null) {
        break missingId;
      }

      id = R.id.nonFavoriteStoresRecyclerView;
      RecyclerView nonFavoriteStoresRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (nonFavoriteStoresRecyclerView == null) {
        break missingId;
      }

      id = R.id.nonFavoriteStoresTextView;
      TextView nonFavoriteStoresTextView = ViewBindings.findChildViewById(rootView, id);
      if (nonFavoriteStoresTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityStoreSelectionBinding((LinearLayout) rootView, defineZipCodeButton,
          emptyListRebatesTextView, favoriteStoresRecyclerView, favoriteStoresTextView,
          nonFavoriteStoresRecyclerView, nonFavoriteStoresTextView, toolbar);
    }
    // The full resource name of the missing id goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
