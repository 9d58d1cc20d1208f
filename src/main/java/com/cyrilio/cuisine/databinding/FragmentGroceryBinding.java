/*
 * Binds the fragment_grocery layout, whose root is a ConstraintLayout, to eight child views: a
 * search box and its container, the grocery RecyclerView, a mark-as-purchased button, and the
 * empty-list text views and layout. A caller can inflate it against a container or bind an
 * existing root. Either way, bind resolves each child once, in field order, and returns one object
 * whose public final fields never change afterwards. A missing child aborts the whole bind with an
 * exception naming that child, so a partly filled binding is never returned.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class FragmentGroceryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyListSearchTextView;

  @NonNull
  public final TextView emptyListTextView1;

  @NonNull
  public final TextView emptyListTextView2;

  @NonNull
  public final LinearLayout emptyListTextViews;

  @NonNull
  public final RecyclerView groceryRecyclerView;

  @NonNull
  public final AppCompatButton markAsPurchasedButton;

  /**
   * searchBox and searchBoxContainer are separate lookups of different types: the
   * TextInputEditText holds the typed text, while hint and error display belong to the
   * TextInputLayout.
   */
  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  private FragmentGroceryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyListSearchTextView, @NonNull TextView emptyListTextView1,
      @NonNull TextView emptyListTextView2, @NonNull LinearLayout emptyListTextViews,
      @NonNull RecyclerView groceryRecyclerView, @NonNull AppCompatButton markAsPurchasedButton,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer) {
    this.rootView = rootView;
    this.emptyListSearchTextView = emptyListSearchTextView;
    this.emptyListTextView1 = emptyListTextView1;
    this.emptyListTextView2 = emptyListTextView2;
    this.emptyListTextViews = emptyListTextViews;
    this.groceryRecyclerView = groceryRecyclerView;
    this.markAsPurchasedButton = markAsPurchasedButton;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroceryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroceryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_grocery, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent. With false, the root stays detached and
      // the caller is responsible for adding it to a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroceryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the same order as the fields, and the first null wins. So if both searchBox
    // and groceryRecyclerView are absent, the error names groceryRecyclerView because it is
    // checked earlier.
    missingId: {
      id = R.id.emptyListSearchTextView;
      TextView emptyListSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListSearchTextView == null) {
        break missingId;
      }

      id = R.id.emptyListTextView1;
      TextView emptyListTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView1 == null) {
        break missingId;
      }

      id = R.id.emptyListTextView2;
      TextView emptyListTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView2 == null) {
        break missingId;
      }

      id = R.id.emptyListTextViews;
      LinearLayout emptyListTextViews = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextViews == null) {
        break missingId;
      }

      id = R.id.groceryRecyclerView;
      RecyclerView groceryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (groceryRecyclerView == null) {
        break missingId;
      }

      id = R.id.markAsPurchasedButton;
      AppCompatButton markAsPurchasedButton = ViewBindings.findChildViewById(rootView, id);
      if (markAsPurchasedButton == null) {
        break missingId;
      }

      id = R.id.searchBox;
      TextInputEditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchBoxContainer;
      TextInputLayout searchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBoxContainer == null) {
        break missingId;
      }

      // The cast to ConstraintLayout matches getRoot's return type. A root of any other class
      // throws ClassCastException rather than the missing-view error.
      return new FragmentGroceryBinding((ConstraintLayout) rootView, emptyListSearchTextView,
          emptyListTextView1, emptyListTextView2, emptyListTextViews, groceryRecyclerView,
          markAsPurchasedButton, searchBox, searchBoxContainer);
    }
    // Throws NullPointerException with the fixed prefix followed by the resource name of whichever
    // id was assigned last above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
