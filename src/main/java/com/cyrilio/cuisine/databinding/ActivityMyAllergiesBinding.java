/*
 * Gives typed access to the views of the activity_my_allergies layout: twelve numbered name text
 * views, twelve numbered switches, three more switch and label pairs, and a toolbar. Either
 * inflate method builds the view tree from the layout resource and passes its root to bind. bind
 * looks up each required child by id in a fixed order and hands all of them to the private
 * constructor. A binding therefore exists only when every view was found and the root is a
 * LinearLayout. The fields are final and set once, so each later read returns the same view
 * objects.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyrilio.cuisine.R;

/**
 * Instances come only from bind, reached directly or through inflate, because the constructor is
 * private.
 */
public final class ActivityMyAllergiesBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. The ViewBinding interface returns it as a View,
   * while getRoot here narrows it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The numbered fields run 1, 10, 11, 12, 2 and so on rather than 1 to 12. The constructor
   * parameters and the call in bind follow that same order.
   */
  @NonNull
  public final TextView allergyNameTextView1;

  @NonNull
  public final TextView allergyNameTextView10;

  @NonNull
  public final TextView allergyNameTextView11;

  @NonNull
  public final TextView allergyNameTextView12;

  @NonNull
  public final TextView allergyNameTextView2;

  @NonNull
  public final TextView allergyNameTextView3;

  @NonNull
  public final TextView allergyNameTextView4;

  @NonNull
  public final TextView allergyNameTextView5;

  @NonNull
  public final TextView allergyNameTextView6;

  @NonNull
  public final TextView allergyNameTextView7;

  @NonNull
  public final TextView allergyNameTextView8;

  @NonNull
  public final TextView allergyNameTextView9;

  /**
   * Like the text views, the twelve numbered switches are in the 1, 10, 11, 12, 2 order, so
   * position in the list does not match the number in the name.
   */
  @NonNull
  public final SwitchMaterial allergySwitch1;

  @NonNull
  public final SwitchMaterial allergySwitch10;

  @NonNull
  public final SwitchMaterial allergySwitch11;

  @NonNull
  public final SwitchMaterial allergySwitch12;

  @NonNull
  public final SwitchMaterial allergySwitch2;

  @NonNull
  public final SwitchMaterial allergySwitch3;

  @NonNull
  public final SwitchMaterial allergySwitch4;

  @NonNull
  public final SwitchMaterial allergySwitch5;

  @NonNull
  public final SwitchMaterial allergySwitch6;

  @NonNull
  public final SwitchMaterial allergySwitch7;

  @NonNull
  public final SwitchMaterial allergySwitch8;

  @NonNull
  public final SwitchMaterial allergySwitch9;

  @NonNull
  public final SwitchMaterial barcodesAllergySwitch;

  @NonNull
  public final TextView barcodesTextView;

  @NonNull
  public final SwitchMaterial couponsAllergySwitch;

  @NonNull
  public final TextView couponsAllergyTextView;

  @NonNull
  public final SwitchMaterial recipeAllergySwitch;

  @NonNull
  public final TextView recipesTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional and most share a type, so reordering them here without changing the
   * call in bind still compiles. It would then store, say, allergySwitch2 in allergySwitch10.
   */
  private ActivityMyAllergiesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allergyNameTextView1, @NonNull TextView allergyNameTextView10,
      @NonNull TextView allergyNameTextView11, @NonNull TextView allergyNameTextView12,
      @NonNull TextView allergyNameTextView2, @NonNull TextView allergyNameTextView3,
      @NonNull TextView allergyNameTextView4, @NonNull TextView allergyNameTextView5,
      @NonNull TextView allergyNameTextView6, @NonNull TextView allergyNameTextView7,
      @NonNull TextView allergyNameTextView8, @NonNull TextView allergyNameTextView9,
      @NonNull SwitchMaterial allergySwitch1, @NonNull SwitchMaterial allergySwitch10,
      @NonNull SwitchMaterial allergySwitch11, @NonNull SwitchMaterial allergySwitch12,
      @NonNull SwitchMaterial allergySwitch2, @NonNull SwitchMaterial allergySwitch3,
      @NonNull SwitchMaterial allergySwitch4, @NonNull SwitchMaterial allergySwitch5,
      @NonNull SwitchMaterial allergySwitch6, @NonNull SwitchMaterial allergySwitch7,
      @NonNull SwitchMaterial allergySwitch8, @NonNull SwitchMaterial allergySwitch9,
      @NonNull SwitchMaterial barcodesAllergySwitch, @NonNull TextView barcodesTextView,
      @NonNull SwitchMaterial couponsAllergySwitch, @NonNull TextView couponsAllergyTextView,
      @NonNull SwitchMaterial recipeAllergySwitch, @NonNull TextView recipesTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.allergyNameTextView1 = allergyNameTextView1;
    this.allergyNameTextView10 = allergyNameTextView10;
    this.allergyNameTextView11 = allergyNameTextView11;
    this.allergyNameTextView12 = allergyNameTextView12;
    this.allergyNameTextView2 = allergyNameTextView2;
    this.allergyNameTextView3 = allergyNameTextView3;
    this.allergyNameTextView4 = allergyNameTextView4;
    this.allergyNameTextView5 = allergyNameTextView5;
    this.allergyNameTextView6 = allergyNameTextView6;
    this.allergyNameTextView7 = allergyNameTextView7;
    this.allergyNameTextView8 = allergyNameTextView8;
    this.allergyNameTextView9 = allergyNameTextView9;
    this.allergySwitch1 = allergySwitch1;
    this.allergySwitch10 = allergySwitch10;
    this.allergySwitch11 = allergySwitch11;
    this.allergySwitch12 = allergySwitch12;
    this.allergySwitch2 = allergySwitch2;
    this.allergySwitch3 = allergySwitch3;
    this.allergySwitch4 = allergySwitch4;
    this.allergySwitch5 = allergySwitch5;
    this.allergySwitch6 = allergySwitch6;
    this.allergySwitch7 = allergySwitch7;
    this.allergySwitch8 = allergySwitch8;
    this.allergySwitch9 = allergySwitch9;
    this.barcodesAllergySwitch = barcodesAllergySwitch;
    this.barcodesTextView = barcodesTextView;
    this.couponsAllergySwitch = couponsAllergySwitch;
    this.couponsAllergyTextView = couponsAllergyTextView;
    this.recipeAllergySwitch = recipeAllergySwitch;
    this.recipesTextView = recipesTextView;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root that bind received, now cast to LinearLayout. It is the top of the tree that
   * every field lives in.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyAllergiesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere. The caller places it, for example as an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyAllergiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that fit that container. The false flag
    // keeps the inflater from attaching the view, because an attaching inflate returns the parent
    // instead of the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.activity_my_allergies, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // The root is already in parent at this point when attachToParent was true. If bind then
    // throws for a missing view, the view stays attached.
    return bind(root);
  }

  /**
   * Works on a tree inflated elsewhere too, as long as it came from this layout. Lookups search
   * beneath rootView, and rootView itself is only cast.
   */
  @NonNull
  public static ActivityMyAllergiesBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // The lookup order decides which id the error names when several are missing. For example,
      // if both allergyNameTextView1 and toolbar are absent, the first lookup fails and toolbar is
      // never checked.
      id = R.id.allergyNameTextView1;
      // The result is cast to the variable's type on assignment. A view that has this id but is
      // not a TextView fails with ClassCastException instead of the missing-view message.
      TextView allergyNameTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView1 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView10;
      TextView allergyNameTextView10 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView10 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView11;
      TextView allergyNameTextView11 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView11 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView12;
      TextView allergyNameTextView12 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView12 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView2;
      TextView allergyNameTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView2 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView3;
      TextView allergyNameTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView3 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView4;
      TextView allergyNameTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView4 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView5;
      TextView allergyNameTextView5 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView5 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView6;
      TextView allergyNameTextView6 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView6 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView7;
      TextView allergyNameTextView7 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView7 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView8;
      TextView allergyNameTextView8 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView8 == null) {
        break missingId;
      }

      id = R.id.allergyNameTextView9;
      TextView allergyNameTextView9 = ViewBindings.findChildViewById(rootView, id);
      if (allergyNameTextView9 == null) {
        break missingId;
      }

      // The switch lookups start only after all twelve text views are found, so a missing switch
      // is reported only when no text view is missing.
      id = R.id.allergySwitch1;
      SwitchMaterial allergySwitch1 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch1 == null) {
        break missingId;
      }

      id = R.id.allergySwitch10;
      SwitchMaterial allergySwitch10 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch10 == null) {
        break missingId;
      }

      id = R.id.allergySwitch11;
      SwitchMaterial allergySwitch11 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch11 == null) {
        break missingId;
      }

      id = R.id.allergySwitch12;
      SwitchMaterial allergySwitch12 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch12 == null) {
        break missingId;
      }

      id = R.id.allergySwitch2;
      SwitchMaterial allergySwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch2 == null) {
        break missingId;
      }

      id = R.id.allergySwitch3;
      SwitchMaterial allergySwitch3 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch3 == null) {
        break missingId;
      }

      id = R.id.allergySwitch4;
      SwitchMaterial allergySwitch4 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch4 == null) {
        break missingId;
      }

      id = R.id.allergySwitch5;
      SwitchMaterial allergySwitch5 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch5 == null) {
        break missingId;
      }

      id = R.id.allergySwitch6;
      SwitchMaterial allergySwitch6 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch6 == null) {
        break missingId;
      }

      id = R.id.allergySwitch7;
      SwitchMaterial allergySwitch7 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch7 == null) {
        break missingId;
      }

      id = R.id.allergySwitch8;
      SwitchMaterial allergySwitch8 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch8 == null) {
        break missingId;
      }

      id = R.id.allergySwitch9;
      SwitchMaterial allergySwitch9 = ViewBindings.findChildViewById(rootView, id);
      if (allergySwitch9 == null) {
        break missingId;
      }

      // The barcodes, coupons and recipes entries alternate switch and text view, and each one is
      // required the same way as the numbered views.
      id = R.id.barcodesAllergySwitch;
      SwitchMaterial barcodesAllergySwitch = ViewBindings.findChildViewById(rootView, id);
      if (barcodesAllergySwitch == null) {
        break missingId;
      }

      id = R.id.barcodesTextView;
      TextView barcodesTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodesTextView == null) {
        break missingId;
      }

      id = R.id.couponsAllergySwitch;
      SwitchMaterial couponsAllergySwitch = ViewBindings.findChildViewById(rootView, id);
      if (couponsAllergySwitch == null) {
        break missingId;
      }

      id = R.id.couponsAllergyTextView;
      TextView couponsAllergyTextView = ViewBindings.findChildViewById(rootView, id);
      if (couponsAllergyTextView == null) {
        break missingId;
      }

      id = R.id.recipeAllergySwitch;
      SwitchMaterial recipeAllergySwitch = ViewBindings.findChildViewById(rootView, id);
      if (recipeAllergySwitch == null) {
        break missingId;
      }

      id = R.id.recipesTextView;
      TextView recipesTextView = ViewBindings.findChildViewById(rootView, id);
      if (recipesTextView == null) {
        break missingId;
      }

      // This is the last lookup. Control reaches the constructor only after all thirty-one child
      // views are non-null.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout. Any other root type
      // throws ClassCastException here, even though every child was found.
      return new ActivityMyAllergiesBinding((LinearLayout) rootView, allergyNameTextView1,
          allergyNameTextView10, allergyNameTextView11, allergyNameTextView12, allergyNameTextView2,
          allergyNameTextView3, allergyNameTextView4, allergyNameTextView5, allergyNameTextView6,
          allergyNameTextView7, allergyNameTextView8, allergyNameTextView9, allergySwitch1,
          allergySwitch10, allergySwitch11, allergySwitch12, allergySwitch2, allergySwitch3,
          allergySwitch4, allergySwitch5, allergySwitch6, allergySwitch7, allergySwitch8,
          allergySwitch9, barcodesAllergySwitch, barcodesTextView, couponsAllergySwitch,
          couponsAllergyTextView, recipeAllergySwitch, recipesTextView, toolbar);
    }
    // Gives the full resource name, e.g. "com.cyrilio.cuisine:id/toolbar" when the toolbar is
    // absent, so the message points at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name. Callers
    // that catch a wider exception type would also catch the ClassCastException cases described
    // above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
