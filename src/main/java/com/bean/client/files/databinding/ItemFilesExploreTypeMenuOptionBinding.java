/*
 * Binds the item_files_explore_type_menu_option layout to typed references for a label TextView, a
 * FrameLayout radio and a plain View for its inner mark, rooted at a FrameLayout. inflate creates
 * the view, optionally attaches it, and hands it to bind. bind checks the three children in order
 * and throws a NullPointerException naming the first one missing.
 */
package com.bean.client.files.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.files.R;

/** View Binding class for the layout: <code>item_files_explore_type_menu_option.xml</code>. */
public final class ItemFilesExploreTypeMenuOptionBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final TextView exploreTypeOptionLabel;

  @NonNull public final FrameLayout exploreTypeOptionRadio;

  /**
   * Typed as plain View, so any view class under this id passes the lookup, and callers get only
   * the general View API, such as visibility or background.
   */
  @NonNull public final View exploreTypeOptionRadioInner;

  @SuppressWarnings("unused")
  private ItemFilesExploreTypeMenuOptionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView exploreTypeOptionLabel,
      @NonNull FrameLayout exploreTypeOptionRadio,
      @NonNull View exploreTypeOptionRadioInner) {
    this.rootView = rootView;
    this.exploreTypeOptionLabel = exploreTypeOptionLabel;
    this.exploreTypeOptionRadio = exploreTypeOptionRadio;
    this.exploreTypeOptionRadioInner = exploreTypeOptionRadioInner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /** A ViewBinding instance using the same root as the corresponding layout. */
  @NonNull
  public static ItemFilesExploreTypeMenuOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  /** A ViewBinding instance for this layout specified in a custom root. */
  @NonNull
  public static ItemFilesExploreTypeMenuOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so parent only supplies layout parameters and attaching is
    // done by hand below; a true attachToParent therefore needs a non-null parent.
    View view = inflater.inflate(R.layout.item_files_explore_type_menu_option, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /** A ViewBinding instance. */
  @NonNull
  public static ItemFilesExploreTypeMenuOptionBinding bind(@NonNull View view) {
    int id;
    // id always holds the id of the lookup just tried, so a break leaves the first missing child's
    // id for the message built after the block.
    missingId: {
      id = R.id.explore_type_option_label;
      TextView exploreTypeOptionLabel = ViewBindings.findChildViewById(view, id);
      if (exploreTypeOptionLabel == null) {
        break missingId;
      }

      id = R.id.explore_type_option_radio;
      FrameLayout exploreTypeOptionRadio = ViewBindings.findChildViewById(view, id);
      if (exploreTypeOptionRadio == null) {
        break missingId;
      }

      id = R.id.explore_type_option_radio_inner;
      View exploreTypeOptionRadioInner = ViewBindings.findChildViewById(view, id);
      if (exploreTypeOptionRadioInner == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all three lookups succeed, so a different root
      // type throws ClassCastException rather than the missing-id error.
      return new ItemFilesExploreTypeMenuOptionBinding((FrameLayout) view, exploreTypeOptionLabel,
          exploreTypeOptionRadio, exploreTypeOptionRadioInner);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
