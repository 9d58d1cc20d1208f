/*
 * Binds the nav_header_main layout, whose RelativeLayout root is exposed both through getRoot and
 * as navHeader, next to a header TextView and a sign-out ImageButton. inflate builds the tree and
 * hands it to bind. bind finds the two children by id and throws NullPointerException naming the
 * first one missing.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up by id: bind stores the root view itself here, so navHeader and getRoot() return
   * the same object.
   */
  @NonNull
  public final RelativeLayout navHeader;

  @NonNull
  public final TextView navHeaderTextView;

  @NonNull
  public final ImageButton signOutButton;

  private NavHeaderMainBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout navHeader,
      @NonNull TextView navHeaderTextView, @NonNull ImageButton signOutButton) {
    this.rootView = rootView;
    this.navHeader = navHeader;
    this.navHeaderTextView = navHeaderTextView;
    this.signOutButton = signOutButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by the addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // No lookup is needed because this is the root view; a root that is not a RelativeLayout
      // throws ClassCastException here, before any child is searched.
      RelativeLayout navHeader = (RelativeLayout) rootView;

      // The text view is checked before the button, so if both are absent the message names
      // nav_header_textView.
      id = R.id.nav_header_textView;
      TextView navHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderTextView == null) {
        break missingId;
      }

      id = R.id.signOutButton;
      ImageButton signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      return new NavHeaderMainBinding((RelativeLayout) rootView, navHeader, navHeaderTextView,
          signOutButton);
    }
    // getResourceName gives the full package:type/entry name of whichever id failed, for the
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
