/*
 * Binds the fragment_new_recipe_ingredients_page layout, whose root is a ScrollView, to the
 * ingredient list, an empty-state layout, a button row and the two buttons for adding an
 * ingredient or a group. The root is exposed twice, through getRoot() and through the public
 * content field, and both refer to the same object. bind resolves the children in field order and
 * throws on the first absent one, so a returned binding has every field non-null.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class FragmentNewRecipeIngredientsPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * Holds the same ScrollView as rootView. It is filled by casting the root in bind, not by a
   * child lookup.
   */
  @NonNull
  public final ScrollView content;

  @NonNull
  public final LinearLayout emptyIngredientsLayout;

  @NonNull
  public final RecyclerView ingredientsRecyclerView;

  @NonNull
  public final Button newGroupButton;

  @NonNull
  public final Button newIngredientButton;

  private FragmentNewRecipeIngredientsPageBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout buttonLayout, @NonNull ScrollView content,
      @NonNull LinearLayout emptyIngredientsLayout, @NonNull RecyclerView ingredientsRecyclerView,
      @NonNull Button newGroupButton, @NonNull Button newIngredientButton) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.content = content;
    this.emptyIngredientsLayout = emptyIngredientsLayout;
    this.ingredientsRecyclerView = ingredientsRecyclerView;
    this.newGroupButton = newGroupButton;
    this.newIngredientButton = newIngredientButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewRecipeIngredientsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewRecipeIngredientsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_new_recipe_ingredients_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewRecipeIngredientsPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      // There is no lookup and no id change here, because the root itself is the content view.
      // This step cannot take the break, and id still holds R.id.buttonLayout until the next
      // assignment.
      ScrollView content = (ScrollView) rootView;

      id = R.id.emptyIngredientsLayout;
      // If emptyIngredientsLayout is missing, the break skips the remaining lookups and the
      // message names it. The RecyclerView and both buttons are never searched.
      LinearLayout emptyIngredientsLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyIngredientsLayout == null) {
        break missingId;
      }

      id = R.id.ingredientsRecyclerView;
      RecyclerView ingredientsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsRecyclerView == null) {
        break missingId;
      }

      id = R.id.newGroupButton;
      Button newGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (newGroupButton == null) {
        break missingId;
      }

      id = R.id.newIngredientButton;
      Button newIngredientButton = ViewBindings.findChildViewById(rootView, id);
      if (newIngredientButton == null) {
        break missingId;
      }

      // rootView is cast a second time for the constructor. Both casts give the same object, so
      // rootView and content are identical by reference.
      return new FragmentNewRecipeIngredientsPageBinding((ScrollView) rootView, buttonLayout,
          content, emptyIngredientsLayout, ingredientsRecyclerView, newGroupButton,
          newIngredientButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
