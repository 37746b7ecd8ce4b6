/*
 * Binds item_files_filter_option, a FrameLayout row with a label TextView, a FrameLayout radio and
 * a plain inner View, to typed fields. Both inflate overloads create the view and delegate to
 * bind, which finds the three children by id in order. bind returns a binding only when all three
 * exist; otherwise it throws a NullPointerException naming the first missing id.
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

/** View Binding class for the layout: <code>item_files_filter_option.xml</code>. */
public final class ItemFilesFilterOptionBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final TextView filterOptionLabel;

  @NonNull public final FrameLayout filterOptionRadio;

  /**
   * Typed as plain View, so any view class under this id is accepted, and callers can use only the
   * general View API on it.
   */
  @NonNull public final View filterOptionRadioInner;

  @SuppressWarnings("unused")
  private ItemFilesFilterOptionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView filterOptionLabel, @NonNull FrameLayout filterOptionRadio,
      @NonNull View filterOptionRadioInner) {
    this.rootView = rootView;
    this.filterOptionLabel = filterOptionLabel;
    this.filterOptionRadio = filterOptionRadio;
    this.filterOptionRadioInner = filterOptionRadioInner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /** A ViewBinding instance using the same root as the corresponding layout. */
  @NonNull
  public static ItemFilesFilterOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /** A ViewBinding instance for this layout specified in a custom root. */
  @NonNull
  public static ItemFilesFilterOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so parent only supplies layout parameters and attaching is
    // done by hand below; a true attachToParent therefore needs a non-null parent.
    View view = inflater.inflate(R.layout.item_files_filter_option, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /** A ViewBinding instance. */
  @NonNull
  public static ItemFilesFilterOptionBinding bind(@NonNull View view) {
    int id;
    // id is updated before each lookup, so after a break it names the first child not found; for
    // example, a missing radio frame yields a message ending in id/filter_option_radio.
    missingId: {
      id = R.id.filter_option_label;
      TextView filterOptionLabel = ViewBindings.findChildViewById(view, id);
      if (filterOptionLabel == null) {
        break missingId;
      }

      id = R.id.filter_option_radio;
      FrameLayout filterOptionRadio = ViewBindings.findChildViewById(view, id);
      if (filterOptionRadio == null) {
        break missingId;
      }

      id = R.id.filter_option_radio_inner;
      View filterOptionRadioInner = ViewBindings.findChildViewById(view, id);
      if (filterOptionRadioInner == null) {
        break missingId;
      }

      // The root cast happens last, so a non-FrameLayout root throws ClassCastException only when
      // all children are present.
      return new ItemFilesFilterOptionBinding((FrameLayout) view, filterOptionLabel,
          filterOptionRadio, filterOptionRadioInner);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
