/*
 * Binds the inflated item_file_section_header layout to typed references for its arrow image, its
 * label text and its LinearLayout root. Both inflate overloads create the view and pass it to
 * bind, which looks up each required child by id and either builds the binding or throws, so every
 * instance holds non-null views.
 */
package com.bean.client.files.databinding;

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

import com.bean.client.files.R;

/** View Binding class for the layout: <code>item_file_section_header.xml</code>. */
public final class ItemFileSectionHeaderBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final ImageView headerArrow;

  @NonNull public final TextView headerLabel;

  /**
   * Same object as rootView; bind gets it by casting the bound view itself, not by a child lookup.
   */
  @NonNull public final LinearLayout headerRoot;

  @SuppressWarnings("unused")
  private ItemFileSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView headerArrow, @NonNull TextView headerLabel,
      @NonNull LinearLayout headerRoot) {
    this.rootView = rootView;
    this.headerArrow = headerArrow;
    this.headerLabel = headerLabel;
    this.headerRoot = headerRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** A ViewBinding instance using the same root as the corresponding layout. */
  @NonNull
  public static ItemFileSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** A ViewBinding instance for this layout specified in a custom root. */
  @NonNull
  public static ItemFileSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so parent only supplies layout parameters and attaching is
    // done by hand below; a true attachToParent therefore needs a non-null parent.
    View view = inflater.inflate(R.layout.item_file_section_header, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /** A ViewBinding instance. */
  @NonNull
  public static ItemFileSectionHeaderBinding bind(@NonNull View view) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id of the first child not
    // found, and the code after the block turns that id into the resource name used in the
    // exception message.
    missingId: {
      id = R.id.header_arrow;
      ImageView headerArrow = ViewBindings.findChildViewById(view, id);
      if (headerArrow == null) {
        break missingId;
      }

      id = R.id.header_label;
      TextView headerLabel = ViewBindings.findChildViewById(view, id);
      if (headerLabel == null) {
        break missingId;
      }

      LinearLayout headerRoot = (LinearLayout) view;

      return new ItemFileSectionHeaderBinding(((LinearLayout) view), headerArrow, headerLabel,
          headerRoot);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
