/*
 * Binds the fragment_new_recipe_steps_page layout, a ScrollView root holding the step list, an
 * empty-state layout, a button row and buttons for a new step or a new group. The root doubles as
 * the content field, so getRoot() and content return one object. Callers either inflate, which
 * always ends in bind, or bind an existing root. bind checks the five children in field order and
 * throws on the first one that is absent.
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

public final class FragmentNewRecipeStepsPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final LinearLayout emptyStepsLayout;

  @NonNull
  public final Button newGroupButton;

  @NonNull
  public final Button newStepButton;

  @NonNull
  public final RecyclerView stepsRecyclerView;

  private FragmentNewRecipeStepsPageBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout buttonLayout, @NonNull ScrollView content,
      @NonNull LinearLayout emptyStepsLayout, @NonNull Button newGroupButton,
      @NonNull Button newStepButton, @NonNull RecyclerView stepsRecyclerView) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.content = content;
    this.emptyStepsLayout = emptyStepsLayout;
    this.newGroupButton = newGroupButton;
    this.newStepButton = newStepButton;
    this.stepsRecyclerView = stepsRecyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewRecipeStepsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewRecipeStepsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_new_recipe_steps_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewRecipeStepsPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This child is checked first. If it is missing, bind throws the missing-view exception
      // before the root is ever cast, so a wrong root type shows only once buttonLayout is found.
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      // The content view is taken from the root by cast, not searched. id keeps R.id.buttonLayout
      // here, and nothing before the next assignment can break.
      ScrollView content = (ScrollView) rootView;

      id = R.id.emptyStepsLayout;
      LinearLayout emptyStepsLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStepsLayout == null) {
        break missingId;
      }

      id = R.id.newGroupButton;
      Button newGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (newGroupButton == null) {
        break missingId;
      }

      id = R.id.newStepButton;
      Button newStepButton = ViewBindings.findChildViewById(rootView, id);
      if (newStepButton == null) {
        break missingId;
      }

      id = R.id.stepsRecyclerView;
      RecyclerView stepsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      // This lookup is checked last. If only this view is missing, the four views already found
      // are dropped and no binding is returned.
      if (stepsRecyclerView == null) {
        break missingId;
      }

      // The constructor receives rootView and content as the same ScrollView. Arguments must
      // follow the parameter order exactly, since several parameters share a type and a swap would
      // still compile.
      return new FragmentNewRecipeStepsPageBinding((ScrollView) rootView, buttonLayout, content,
          emptyStepsLayout, newGroupButton, newStepButton, stepsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
