/*
 * Binds a row with a LinearLayout root to a TextView named categoryName and an ImageView named
 * selectionImageView. inflate builds the tree from the language_selection_item_row layout and
 * hands it to bind. bind resolves both IDs and returns a binding only when both exist, otherwise
 * throwing with the missing resource name.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class LanguageSelectionItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final ImageView selectionImageView;

  private LanguageSelectionItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryName, @NonNull ImageView selectionImageView) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.selectionImageView = selectionImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageSelectionItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static LanguageSelectionItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.language_selection_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageSelectionItemRowBinding bind(@NonNull View rootView) {
    int id;
    // If categoryName is found but selectionImageView is not, the break leaves id at
    // R.id.selectionImageView and the message names that resource.
    missingId: {
      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // This ID also appears in the grocery item row. The lookup is scoped to this row's rootView,
      // so the two layouts do not collide.
      id = R.id.selectionImageView;
      ImageView selectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionImageView == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other top element throws ClassCastException.
      return new LanguageSelectionItemRowBinding((LinearLayout) rootView, categoryName,
          selectionImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
