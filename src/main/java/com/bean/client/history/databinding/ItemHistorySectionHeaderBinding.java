/*
 * Holds typed references to the three views of the history section header layout. Either inflate
 * overload inflates without attaching, optionally adds the root to the parent, and hands it to
 * bind, which finds each view by id and throws a NullPointerException naming the first id not
 * found. The root must be a LinearLayout, since bind casts it.
 */
package com.bean.client.history.databinding;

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

import com.bean.client.history.R;

public final class ItemHistorySectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sectionArrow;

  @NonNull
  public final View sectionDivider;

  @NonNull
  public final TextView sectionTitle;

  private ItemHistorySectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sectionArrow, @NonNull View sectionDivider,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionArrow = sectionArrow;
    this.sectionDivider = sectionDivider;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistorySectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistorySectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params for the root; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_history_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistorySectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked as arrow, divider, then title; a break leaves id at the first one not
    // found, which the message below then names.
    missingId: {
      id = R.id.section_arrow;
      ImageView sectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (sectionArrow == null) {
        break missingId;
      }

      id = R.id.section_divider;
      View sectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (sectionDivider == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a LinearLayout, or a ClassCastException is
      // thrown.
      return new ItemHistorySectionHeaderBinding((LinearLayout) rootView, sectionArrow,
          sectionDivider, sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
