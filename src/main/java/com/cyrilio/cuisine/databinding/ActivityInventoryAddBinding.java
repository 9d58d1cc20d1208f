/*
 * Binds the activity_inventory_add layout, whose root is a LinearLayout. It exposes twenty-one
 * child views as final fields: text inputs, a currency input, a spinner, a switch, an image with
 * its button, paired minus and plus buttons around two quantity inputs, a store row and a toolbar.
 * bind resolves every id in alphabetical order and then either builds the holder with all views
 * present or throws, naming the first id not found. Both inflate overloads delegate to bind after
 * inflating, so every instance comes from a single full pass over the ids.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.marcoscg.currencyedittext.CurrencyEditText;
import com.cyrilio.cuisine.R;

public final class ActivityInventoryAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial autoAddToGrocerySwitch;

  @NonNull
  public final AppCompatEditText barcodeEditText;

  @NonNull
  public final AppCompatEditText categoryEditText;

  @NonNull
  public final AppCompatEditText expiryDateEditText;

  @NonNull
  public final AppCompatEditText inventoryStorageEditText;

  @NonNull
  public final AppCompatEditText lastPurchaseDateEditText;

  /**
   * CurrencyEditText comes from a third-party library rather than AppCompat. The view declared in
   * the layout under this id must be that exact class, or its subclass, for bind to succeed.
   */
  @NonNull
  public final CurrencyEditText lastPurchasePriceEditText;

  @NonNull
  public final AppCompatEditText nameEditText;

  @NonNull
  public final Button pictureButton;

  @NonNull
  public final ImageView pictureImageView;

  @NonNull
  public final AppCompatEditText qtyPurchaseEditText;

  /**
   * The two quantity inputs each have a minus and plus MaterialButton. The fields are independent,
   * so any link between a button and its input has to be wired by the caller.
   */
  @NonNull
  public final MaterialButton qtyPurchaseMinusButton;

  @NonNull
  public final MaterialButton qtyPurchasePlusButton;

  @NonNull
  public final AppCompatEditText qtyStockEditText;

  @NonNull
  public final MaterialButton qtyStockMinusButton;

  @NonNull
  public final MaterialButton qtyStockPlusButton;

  @NonNull
  public final AppCompatEditText sizeStorageEditText;

  @NonNull
  public final AppCompatSpinner sizeUnitsSpinner;

  /**
   * storeLayout and storeTextView are bound separately, so the caller can reach the containing row
   * and its text directly.
   */
  @NonNull
  public final LinearLayout storeLayout;

  @NonNull
  public final TextView storeTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, with parameters in the same alphabetical order as the lookups in bind. Adding a view
   * means changing the fields, this signature, the assignments and the call in bind together.
   */
  private ActivityInventoryAddBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial autoAddToGrocerySwitch, @NonNull AppCompatEditText barcodeEditText,
      @NonNull AppCompatEditText categoryEditText, @NonNull AppCompatEditText expiryDateEditText,
      @NonNull AppCompatEditText inventoryStorageEditText,
      @NonNull AppCompatEditText lastPurchaseDateEditText,
      @NonNull CurrencyEditText lastPurchasePriceEditText, @NonNull AppCompatEditText nameEditText,
      @NonNull Button pictureButton, @NonNull ImageView pictureImageView,
      @NonNull AppCompatEditText qtyPurchaseEditText,
      @NonNull MaterialButton qtyPurchaseMinusButton,
      @NonNull MaterialButton qtyPurchasePlusButton, @NonNull AppCompatEditText qtyStockEditText,
      @NonNull MaterialButton qtyStockMinusButton, @NonNull MaterialButton qtyStockPlusButton,
      @NonNull AppCompatEditText sizeStorageEditText, @NonNull AppCompatSpinner sizeUnitsSpinner,
      @NonNull LinearLayout storeLayout, @NonNull TextView storeTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.autoAddToGrocerySwitch = autoAddToGrocerySwitch;
    this.barcodeEditText = barcodeEditText;
    this.categoryEditText = categoryEditText;
    this.expiryDateEditText = expiryDateEditText;
    this.inventoryStorageEditText = inventoryStorageEditText;
    this.lastPurchaseDateEditText = lastPurchaseDateEditText;
    this.lastPurchasePriceEditText = lastPurchasePriceEditText;
    this.nameEditText = nameEditText;
    this.pictureButton = pictureButton;
    this.pictureImageView = pictureImageView;
    this.qtyPurchaseEditText = qtyPurchaseEditText;
    this.qtyPurchaseMinusButton = qtyPurchaseMinusButton;
    this.qtyPurchasePlusButton = qtyPurchasePlusButton;
    this.qtyStockEditText = qtyStockEditText;
    this.qtyStockMinusButton = qtyStockMinusButton;
    this.qtyStockPlusButton = qtyStockPlusButton;
    this.sizeStorageEditText = sizeStorageEditText;
    this.sizeUnitsSpinner = sizeUnitsSpinner;
    this.storeLayout = storeLayout;
    this.storeTextView = storeTextView;
    this.toolbar = toolbar;
  }

  /**
   * Returns the LinearLayout root typed as such, so callers need no cast to use layout methods.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInventoryAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment. The root gets no container-derived
    // layout params until it is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInventoryAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns this layout's root, which bind needs,
    // while still using parent for layout params. Attaching is done on the next line, and it
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_inventory_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInventoryAddBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // First of twenty-one lookups. Because each step sets id before looking it up, a layout
      // missing this switch fails here, before any other view is checked.
      id = R.id.autoAddToGrocerySwitch;
      SwitchMaterial autoAddToGrocerySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoAddToGrocerySwitch == null) {
        break missingId;
      }

      id = R.id.barcodeEditText;
      AppCompatEditText barcodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeEditText == null) {
        break missingId;
      }

      id = R.id.categoryEditText;
      AppCompatEditText categoryEditText = ViewBindings.findChildViewById(rootView, id);
      if (categoryEditText == null) {
        break missingId;
      }

      id = R.id.expiryDateEditText;
      AppCompatEditText expiryDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (expiryDateEditText == null) {
        break missingId;
      }

      id = R.id.inventoryStorageEditText;
      AppCompatEditText inventoryStorageEditText = ViewBindings.findChildViewById(rootView, id);
      if (inventoryStorageEditText == null) {
        break missingId;
      }

      id = R.id.lastPurchaseDateEditText;
      AppCompatEditText lastPurchaseDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastPurchaseDateEditText == null) {
        break missingId;
      }

      id = R.id.lastPurchasePriceEditText;
      // findChildViewById infers its type from this assignment. A view of a different class under
      // this id throws ClassCastException at this point instead of taking the null branch.
      CurrencyEditText lastPurchasePriceEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastPurchasePriceEditText == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      AppCompatEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.pictureButton;
      Button pictureButton = ViewBindings.findChildViewById(rootView, id);
      if (pictureButton == null) {
        break missingId;
      }

      id = R.id.pictureImageView;
      ImageView pictureImageView = ViewBindings.findChildViewById(rootView, id);
      if (pictureImageView == null) {
        break missingId;
      }

      id = R.id.qtyPurchaseEditText;
      AppCompatEditText qtyPurchaseEditText = ViewBindings.findChildViewById(rootView, id);
      if (qtyPurchaseEditText == null) {
        break missingId;
      }

      id = R.id.qtyPurchaseMinusButton;
      MaterialButton qtyPurchaseMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (qtyPurchaseMinusButton == null) {
        break missingId;
      }

      id = R.id.qtyPurchasePlusButton;
      MaterialButton qtyPurchasePlusButton = ViewBindings.findChildViewById(rootView, id);
      if (qtyPurchasePlusButton == null) {
        break missingId;
      }

      id = R.id.qtyStockEditText;
      AppCompatEditText qtyStockEditText = ViewBindings.findChildViewById(rootView, id);
      if (qtyStockEditText == null) {
        break missingId;
      }

      id = R.id.qtyStockMinusButton;
      MaterialButton qtyStockMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (qtyStockMinusButton == null) {
        break missingId;
      }

      id = R.id.qtyStockPlusButton;
      MaterialButton qtyStockPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (qtyStockPlusButton == null) {
        break missingId;
      }

      id = R.id.sizeStorageEditText;
      AppCompatEditText sizeStorageEditText = ViewBindings.findChildViewById(rootView, id);
      if (sizeStorageEditText == null) {
        break missingId;
      }

      id = R.id.sizeUnitsSpinner;
      // The same implicit cast applies here: the layout must declare an AppCompatSpinner or a
      // subclass. A plain platform Spinner would fail the cast, not the null check.
      AppCompatSpinner sizeUnitsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sizeUnitsSpinner == null) {
        break missingId;
      }

      id = R.id.storeLayout;
      LinearLayout storeLayout = ViewBindings.findChildViewById(rootView, id);
      if (storeLayout == null) {
        break missingId;
      }

      id = R.id.storeTextView;
      TextView storeTextView = ViewBindings.findChildViewById(rootView, id);
      if (storeTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is the androidx.appcompat Toolbar. A platform android.widget.Toolbar with this id
      // would throw ClassCastException rather than be reported as missing.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // If every lookup succeeded, the block returns here, so the throw below runs only after a
      // break. The cast requires a LinearLayout root element.
      return new ActivityInventoryAddBinding((LinearLayout) rootView, autoAddToGrocerySwitch,
          barcodeEditText, categoryEditText, expiryDateEditText, inventoryStorageEditText,
          lastPurchaseDateEditText, lastPurchasePriceEditText, nameEditText, pictureButton,
          pictureImageView, qtyPurchaseEditText, qtyPurchaseMinusButton, qtyPurchasePlusButton,
          qtyStockEditText, qtyStockMinusButton, qtyStockPlusButton, sizeStorageEditText,
          sizeUnitsSpinner, storeLayout, storeTextView, toolbar);
    }
    // id still holds the value set just before the failed lookup. For example, if storeLayout is
    // absent, the message ends with that id's resource name, even if toolbar is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
