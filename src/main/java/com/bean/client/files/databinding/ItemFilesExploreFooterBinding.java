/*
 * Binds item_files_explore_footer to typed references for a LinearLayout shuffle button container
 * and a text view, rooted at a LinearLayout. Callers can inflate through either inflate overload
 * or wrap an existing view with bind. Both paths end in bind, which resolves the two children by
 * id and throws a NullPointerException naming the first one it cannot find.
 */
package com.bean.client.files.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.files.R;

/** View Binding class for the layout: <code>item_files_explore_footer.xml</code>. */
public final class ItemFilesExploreFooterBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Held as a LinearLayout; bind assigns the lookup result to this type, so a view of another
   * class under this id fails there with ClassCastException.
   */
  @NonNull public final LinearLayout filesExploreFooterShuffleButton;

  @NonNull public final TextView filesExploreFooterText;

  @SuppressWarnings("unused")
  private ItemFilesExploreFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout filesExploreFooterShuffleButton,
      @NonNull TextView filesExploreFooterText) {
    this.rootView = rootView;
    this.filesExploreFooterShuffleButton = filesExploreFooterShuffleButton;
    this.filesExploreFooterText = filesExploreFooterText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** A ViewBinding instance using the same root as the corresponding layout. */
  @NonNull
  public static ItemFilesExploreFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  /** A ViewBinding instance for this layout specified in a custom root. */
  @NonNull
  public static ItemFilesExploreFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.item_files_explore_footer, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /** A ViewBinding instance. */
  @NonNull
  public static ItemFilesExploreFooterBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // Lookups run in this order, so if both children are missing the message names the shuffle
      // button.
      id = R.id.files_explore_footer_shuffle_button;
      LinearLayout filesExploreFooterShuffleButton = ViewBindings.findChildViewById(view, id);
      if (filesExploreFooterShuffleButton == null) {
        break missingId;
      }

      id = R.id.files_explore_footer_text;
      TextView filesExploreFooterText = ViewBindings.findChildViewById(view, id);
      if (filesExploreFooterText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children were found, so a root of another
      // type throws ClassCastException here.
      return new ItemFilesExploreFooterBinding(((LinearLayout) view),
          filesExploreFooterShuffleButton, filesExploreFooterText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
