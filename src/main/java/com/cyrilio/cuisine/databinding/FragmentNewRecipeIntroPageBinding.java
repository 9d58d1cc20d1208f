/*
 * Binds the fragment_new_recipe_intro_page layout, a ScrollView root holding edit texts for a
 * recipe's name, category, preparation and cooking times, portion buttons with a count label, and
 * image views. bind resolves ten children plus the root-as-content view and returns them in one
 * holder whose fields never change. The inflate overloads differ only in whether a parent supplies
 * layout params and whether the root is attached to it. Any absent child stops binding with a
 * NullPointerException whose message carries that child's resource name.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cyrilio.cuisine.R;

public final class FragmentNewRecipeIntroPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same object as rootView, obtained by casting the root in bind rather than by a lookup.
   */
  @NonNull
  public final ScrollView content;

  /**
   * The portion buttons and portionsTextView are three independent lookups. The binding itself
   * stores no portion count, only the widgets.
   */
  @NonNull
  public final MaterialButton minusPortionButton;

  @NonNull
  public final MaterialButton plusPortionButton;

  @NonNull
  public final TextView portionsTextView;

  @NonNull
  public final AppCompatEditText recipeCategoryEditText;

  @NonNull
  public final AppCompatEditText recipeCookingTimeEditText;

  @NonNull
  public final ImageButton recipeImageButton;

  @NonNull
  public final ImageView recipeImageView;

  @NonNull
  public final ImageButton recipeNameClearButton;

  @NonNull
  public final AppCompatEditText recipeNameEditText;

  @NonNull
  public final AppCompatEditText recipePreparationTimeEditText;

  private FragmentNewRecipeIntroPageBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView content, @NonNull MaterialButton minusPortionButton,
      @NonNull MaterialButton plusPortionButton, @NonNull TextView portionsTextView,
      @NonNull AppCompatEditText recipeCategoryEditText,
      @NonNull AppCompatEditText recipeCookingTimeEditText,
      @NonNull ImageButton recipeImageButton, @NonNull ImageView recipeImageView,
      @NonNull ImageButton recipeNameClearButton, @NonNull AppCompatEditText recipeNameEditText,
      @NonNull AppCompatEditText recipePreparationTimeEditText) {
    this.rootView = rootView;
    this.content = content;
    this.minusPortionButton = minusPortionButton;
    this.plusPortionButton = plusPortionButton;
    this.portionsTextView = portionsTextView;
    this.recipeCategoryEditText = recipeCategoryEditText;
    this.recipeCookingTimeEditText = recipeCookingTimeEditText;
    this.recipeImageButton = recipeImageButton;
    this.recipeImageView = recipeImageView;
    this.recipeNameClearButton = recipeNameClearButton;
    this.recipeNameEditText = recipeNameEditText;
    this.recipePreparationTimeEditText = recipePreparationTimeEditText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewRecipeIntroPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewRecipeIntroPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false applies the parent's layout params to the ScrollView
    // root without adding it. The addView below adds it only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_recipe_intro_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewRecipeIntroPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This runs before any id is assigned and cannot break, so every later break finds id set.
      // The cast throws ClassCastException if the root is not a ScrollView.
      ScrollView content = (ScrollView) rootView;

      id = R.id.minusPortionButton;
      // findChildViewById returns a generic type, so the assignment casts it. A view with this id
      // but of an unrelated class throws ClassCastException here instead of reaching the
      // missing-view path.
      MaterialButton minusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (minusPortionButton == null) {
        break missingId;
      }

      id = R.id.plusPortionButton;
      MaterialButton plusPortionButton = ViewBindings.findChildViewById(rootView, id);
      if (plusPortionButton == null) {
        break missingId;
      }

      id = R.id.portionsTextView;
      TextView portionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (portionsTextView == null) {
        break missingId;
      }

      id = R.id.recipeCategoryEditText;
      AppCompatEditText recipeCategoryEditText = ViewBindings.findChildViewById(rootView, id);
      if (recipeCategoryEditText == null) {
        break missingId;
      }

      id = R.id.recipeCookingTimeEditText;
      AppCompatEditText recipeCookingTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (recipeCookingTimeEditText == null) {
        break missingId;
      }

      id = R.id.recipeImageButton;
      ImageButton recipeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (recipeImageButton == null) {
        break missingId;
      }

      id = R.id.recipeImageView;
      ImageView recipeImageView = ViewBindings.findChildViewById(rootView, id);
      if (recipeImageView == null) {
        break missingId;
      }

      id = R.id.recipeNameClearButton;
      ImageButton recipeNameClearButton = ViewBindings.findChildViewById(rootView, id);
      if (recipeNameClearButton == null) {
        break missingId;
      }

      id = R.id.recipeNameEditText;
      AppCompatEditText recipeNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (recipeNameEditText == null) {
        break missingId;
      }

      // This is the last lookup. When only this view is absent, every earlier check passes and id
      // equals R.id.recipePreparationTimeEditText at the throw.
      id = R.id.recipePreparationTimeEditText;
      AppCompatEditText recipePreparationTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (recipePreparationTimeEditText == null) {
        break missingId;
      }

      return new FragmentNewRecipeIntroPageBinding((ScrollView) rootView, content,
          minusPortionButton, plusPortionButton, portionsTextView, recipeCategoryEditText,
          recipeCookingTimeEditText, recipeImageButton, recipeImageView, recipeNameClearButton,
          recipeNameEditText, recipePreparationTimeEditText);
    }
    // For example, with recipeImageView missing, the block breaks right after the image button
    // check, id is R.id.recipeImageView, and the message is the prefix plus that id's
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
