/*
 * Binds the faq_row layout, a LinearLayout root with an answer TextView and a question TextView,
 * so row code can set both texts through fields. Both inflate overloads end in bind, which
 * resolves the two children in a fixed order and stops at the first one that is absent.
 */
package com.cyrilio.cuisine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrilio.cuisine.R;

public final class FaqRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView faqAnswerTextView;

  @NonNull
  public final TextView faqQuestionTextView;

  private FaqRowBinding(@NonNull LinearLayout rootView, @NonNull TextView faqAnswerTextView,
      @NonNull TextView faqQuestionTextView) {
    this.rootView = rootView;
    this.faqAnswerTextView = faqAnswerTextView;
    this.faqQuestionTextView = faqQuestionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.faq_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break out of this block leaves the missing one in
    // id. The answer view is checked first, so when both views are gone the message names the
    // answer view.
    missingId: {
      id = R.id.faqAnswerTextView;
      TextView faqAnswerTextView = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswerTextView == null) {
        break missingId;
      }

      id = R.id.faqQuestionTextView;
      TextView faqQuestionTextView = ViewBindings.findChildViewById(rootView, id);
      if (faqQuestionTextView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. Binding a view of another type throws
      // ClassCastException here even when both children were found.
      return new FaqRowBinding((LinearLayout) rootView, faqAnswerTextView, faqQuestionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
