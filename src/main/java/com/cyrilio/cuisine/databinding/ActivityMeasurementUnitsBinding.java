/*
 * Binds the measurement-units screen layout, rooted in a LinearLayout, to typed references. These
 * are a toolbar, three chip groups, seven chips, a details text view and an examples RecyclerView.
 * inflate builds the activity_measurement_units tree, optionally attaches it, and passes the root
 * to bind. bind resolves all thirteen children by id before constructing the binding. A missing
 * child makes bind throw a NullPointerException naming the first absent id, and the lookup order,
 * which is alphabetical by field name, decides which id that is.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cyrilio.cuisine.R;

public final class ActivityMeasurementUnitsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind casts the view it receives to
   * LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Chips and chip groups are held as separate fields. bind finds each by its own id and does not
   * check which group a chip belongs to.
   */
  @NonNull
  public final Chip celsiusChip;

  @NonNull
  public final Chip defaultUnitsChip;

  /**
   * Only located here; this class gives it no adapter or layout manager, so it shows nothing until
   * the host sets them.
   */
  @NonNull
  public final RecyclerView examplesRecyclerView;

  @NonNull
  public final Chip fahrenheitChip;

  @NonNull
  public final Chip imperialUnitsChip;

  @NonNull
  public final Chip metricUnitsChip;

  @NonNull
  public final ChipGroup temperatureChipGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView unitDetailsTextView;

  @NonNull
  public final ChipGroup unitSystemChipGroup;

  @NonNull
  public final ChipGroup unitsChipGroup;

  @NonNull
  public final Chip volumeChip;

  @NonNull
  public final Chip weightChip;

  /**
   * Private and called only from bind, once every lookup has returned non-null, so each public
   * field is non-null for the binding's lifetime.
   */
  private ActivityMeasurementUnitsBinding(@NonNull LinearLayout rootView,
      @NonNull Chip celsiusChip, @NonNull Chip defaultUnitsChip,
      @NonNull RecyclerView examplesRecyclerView, @NonNull Chip fahrenheitChip,
      @NonNull Chip imperialUnitsChip, @NonNull Chip metricUnitsChip,
      @NonNull ChipGroup temperatureChipGroup, @NonNull Toolbar toolbar,
      @NonNull TextView unitDetailsTextView, @NonNull ChipGroup unitSystemChipGroup,
      @NonNull ChipGroup unitsChipGroup, @NonNull Chip volumeChip, @NonNull Chip weightChip) {
    this.rootView = rootView;
    this.celsiusChip = celsiusChip;
    this.defaultUnitsChip = defaultUnitsChip;
    this.examplesRecyclerView = examplesRecyclerView;
    this.fahrenheitChip = fahrenheitChip;
    this.imperialUnitsChip = imperialUnitsChip;
    this.metricUnitsChip = metricUnitsChip;
    this.temperatureChipGroup = temperatureChipGroup;
    this.toolbar = toolbar;
    this.unitDetailsTextView = unitDetailsTextView;
    this.unitSystemChipGroup = unitSystemChipGroup;
    this.unitsChipGroup = unitsChipGroup;
    this.volumeChip = volumeChip;
    this.weightChip = weightChip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeasurementUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's XML layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so the view passed to bind is the layout root and not the
    // parent that LayoutInflater returns when attaching.
    View root = inflater.inflate(R.layout.activity_measurement_units, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeasurementUnitsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // Each step sets id before its lookup, so breaking out leaves id on the first missing view.
    // For example, if fahrenheitChip and weightChip are both absent, the error names
    // fahrenheitChip and the later lookups are skipped.
    missingId: {
      id = R.id.celsiusChip;
      // findChildViewById searches the views below rootView, not rootView itself.
      Chip celsiusChip = ViewBindings.findChildViewById(rootView, id);
      if (celsiusChip == null) {
        break missingId;
      }

      id = R.id.defaultUnitsChip;
      Chip defaultUnitsChip = ViewBindings.findChildViewById(rootView, id);
      if (defaultUnitsChip == null) {
        break missingId;
      }

      id = R.id.examplesRecyclerView;
      RecyclerView examplesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (examplesRecyclerView == null) {
        break missingId;
      }

      id = R.id.fahrenheitChip;
      Chip fahrenheitChip = ViewBindings.findChildViewById(rootView, id);
      if (fahrenheitChip == null) {
        break missingId;
      }

      id = R.id.imperialUnitsChip;
      Chip imperialUnitsChip = ViewBindings.findChildViewById(rootView, id);
      if (imperialUnitsChip == null) {
        break missingId;
      }

      id = R.id.metricUnitsChip;
      Chip metricUnitsChip = ViewBindings.findChildViewById(rootView, id);
      if (metricUnitsChip == null) {
        break missingId;
      }

      id = R.id.temperatureChipGroup;
      ChipGroup temperatureChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (temperatureChipGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unitDetailsTextView;
      TextView unitDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitDetailsTextView == null) {
        break missingId;
      }

      id = R.id.unitSystemChipGroup;
      ChipGroup unitSystemChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitSystemChipGroup == null) {
        break missingId;
      }

      id = R.id.unitsChipGroup;
      ChipGroup unitsChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitsChipGroup == null) {
        break missingId;
      }

      id = R.id.volumeChip;
      Chip volumeChip = ViewBindings.findChildViewById(rootView, id);
      if (volumeChip == null) {
        break missingId;
      }

      id = R.id.weightChip;
      Chip weightChip = ViewBindings.findChildViewById(rootView, id);
      if (weightChip == null) {
        break missingId;
      }

      // Runs only after all thirteen lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityMeasurementUnitsBinding((LinearLayout) rootView, celsiusChip,
          defaultUnitsChip, examplesRecyclerView, fahrenheitChip, imperialUnitsChip, metricUnitsChip,
          temperatureChipGroup, toolbar, unitDetailsTextView, unitSystemChipGroup, unitsChipGroup,
          volumeChip, weightChip);
    }
    // getResourceName gives the "package:type/entry" form of the missing id for the exception
    // message, and throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
