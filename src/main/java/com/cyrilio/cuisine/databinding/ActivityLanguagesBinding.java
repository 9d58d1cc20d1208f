/*
 * Binds the activity_languages layout, a LinearLayout root with a RecyclerView and a toolbar,
 * exposing both as final fields. Each inflate overload inflates the layout and hands the root to
 * bind. bind resolves the two ids in order and either constructs the holder or throws, naming the
 * first missing id.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class ActivityLanguagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView languagesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLanguagesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView languagesRecyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.languagesRecyclerView = languagesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguagesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params to the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root, as bind requires.
    // Attaching happens on the next line only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_languages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Checked before the toolbar, so when both are absent the reported id is
      // languagesRecyclerView.
      id = R.id.languagesRecyclerView;
      RecyclerView languagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (languagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout element or the cast throws ClassCastException.
      return new ActivityLanguagesBinding((LinearLayout) rootView, languagesRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is read from the same root's resources, so the message shows the id's name
    // rather than its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
