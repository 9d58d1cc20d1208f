/*
 * Binds the activity_menu_meal_choose_grocery_items layout to a holder with ten typed widget
 * fields under a ConstraintLayout root: four text views, a LinearLayout, a RecyclerView, a
 * TextInputEditText with a TextInputLayout, a button and a Toolbar. Both inflate overloads end in
 * bind, which resolves every ID before the private constructor runs. A holder is therefore created
 * only when all ten widgets are found. Holders keep nothing beyond these view references, and no
 * call order is needed beyond inflating or binding first.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrilio.cuisine.R;

public final class ActivityMenuMealChooseGroceryItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyListSearchTextView;

  @NonNull
  public final TextView emptyListTextView1;

  @NonNull
  public final TextView emptyListTextView2;

  @NonNull
  public final TextView emptyListTextView3;

  /**
   * This LinearLayout is looked up by its own ID, separately from the numbered text views, so the
   * layout has to give it an ID as well.
   */
  @NonNull
  public final LinearLayout emptyListTextViews;

  @NonNull
  public final RecyclerView inventoryRecyclerView;

  /**
   * searchBox and searchBoxContainer are bound as two separate views, so both IDs have to be
   * present in the layout.
   */
  @NonNull
  public final TextInputEditText searchBox;

  @NonNull
  public final TextInputLayout searchBoxContainer;

  @NonNull
  public final AppCompatButton selectGroceryItemsButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every argument has been checked for null, so each field is set
   * once and none is null.
   */
  private ActivityMenuMealChooseGroceryItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyListSearchTextView, @NonNull TextView emptyListTextView1,
      @NonNull TextView emptyListTextView2, @NonNull TextView emptyListTextView3,
      @NonNull LinearLayout emptyListTextViews, @NonNull RecyclerView inventoryRecyclerView,
      @NonNull TextInputEditText searchBox, @NonNull TextInputLayout searchBoxContainer,
      @NonNull AppCompatButton selectGroceryItemsButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyListSearchTextView = emptyListSearchTextView;
    this.emptyListTextView1 = emptyListTextView1;
    this.emptyListTextView2 = emptyListTextView2;
    this.emptyListTextView3 = emptyListTextView3;
    this.emptyListTextViews = emptyListTextViews;
    this.inventoryRecyclerView = inventoryRecyclerView;
    this.searchBox = searchBox;
    this.searchBoxContainer = searchBoxContainer;
    this.selectGroceryItemsButton = selectGroceryItemsButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuMealChooseGroceryItemsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment; the root is returned detached and
    // without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuMealChooseGroceryItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, while attachToRoot false makes inflate return the layout
    // root that bind expects. A null parent with attachToParent true throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_menu_meal_choose_grocery_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuMealChooseGroceryItemsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Checks run in alphabetical order of the names. If both emptyListTextView2 and toolbar are
    // missing, the break at emptyListTextView2 comes first, so only that ID appears in the
    // exception.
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

      id = R.id.emptyListTextView3;
      TextView emptyListTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView3 == null) {
        break missingId;
      }

      id = R.id.emptyListTextViews;
      // Each lookup result is assigned to its declared type. If a view of another type sits under
      // this ID, the assignment throws ClassCastException instead of reaching the break.
      LinearLayout emptyListTextViews = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextViews == null) {
        break missingId;
      }

      id = R.id.inventoryRecyclerView;
      RecyclerView inventoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryRecyclerView == null) {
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

      id = R.id.selectGroceryItemsButton;
      AppCompatButton selectGroceryItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (selectGroceryItemsButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast requires the layout root to be a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new ActivityMenuMealChooseGroceryItemsBinding((ConstraintLayout) rootView,
          emptyListSearchTextView, emptyListTextView1, emptyListTextView2, emptyListTextView3,
          emptyListTextViews, inventoryRecyclerView, searchBox, searchBoxContainer,
          selectGroceryItemsButton, toolbar);
    }
    // id still holds the last ID that was tried. getResourceName turns it into a package:id/name
    // string, for example one ending in id/searchBox when the search field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
