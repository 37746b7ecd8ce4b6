/*
 * Binds item_files_explore_header, a ConstraintLayout item holding a custom filter header, a title
 * row with an arrow, a shuffle button and two HorizontalScrollView rows, each paired with a
 * LinearLayout of filters. bind resolves nine children by id in a fixed order, casting the root
 * itself for filesExploreHeaderItemRoot. It either returns a binding whose fields are all non-null
 * or throws a NullPointerException naming the first id not found. The inflate overloads only
 * create the view and delegate to bind, so every entry point goes through that check.
 */
package com.bean.client.files.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.files.R;
import com.bean.client.files.ui.FilesExploreFilterHeaderLayout;

/** View Binding class for the layout: <code>item_files_explore_header.xml</code>. */
public final class ItemFilesExploreHeaderBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * Typed as the module's own FilesExploreFilterHeaderLayout, so the layout must use that class
   * for this id or the assignment in bind fails with ClassCastException.
   */
  @NonNull public final FilesExploreFilterHeaderLayout filesExploreFilterHeader;

  /**
   * Same instance as rootView; it comes from casting the bound view, not from a child lookup.
   */
  @NonNull public final ConstraintLayout filesExploreHeaderItemRoot;

  @NonNull public final LinearLayout filesExploreIndustryFilters;

  @NonNull public final HorizontalScrollView filesExploreIndustryScroll;

  @NonNull public final LinearLayout filesExploreSceneFilters;

  @NonNull public final HorizontalScrollView filesExploreSceneScroll;

  @NonNull public final LinearLayout filesExploreShuffleButton;

  @NonNull public final ImageView filesFilterArrow;

  @NonNull public final TextView filesFilterTitle;

  @NonNull public final LinearLayout filesFilterTitleContainer;

  @SuppressWarnings("unused")
  private ItemFilesExploreHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FilesExploreFilterHeaderLayout filesExploreFilterHeader,
      @NonNull ConstraintLayout filesExploreHeaderItemRoot,
      @NonNull LinearLayout filesExploreIndustryFilters,
      @NonNull HorizontalScrollView filesExploreIndustryScroll,
      @NonNull LinearLayout filesExploreSceneFilters,
      @NonNull HorizontalScrollView filesExploreSceneScroll,
      @NonNull LinearLayout filesExploreShuffleButton, @NonNull ImageView filesFilterArrow,
      @NonNull TextView filesFilterTitle, @NonNull LinearLayout filesFilterTitleContainer) {
    this.rootView = rootView;
    this.filesExploreFilterHeader = filesExploreFilterHeader;
    this.filesExploreHeaderItemRoot = filesExploreHeaderItemRoot;
    this.filesExploreIndustryFilters = filesExploreIndustryFilters;
    this.filesExploreIndustryScroll = filesExploreIndustryScroll;
    this.filesExploreSceneFilters = filesExploreSceneFilters;
    this.filesExploreSceneScroll = filesExploreSceneScroll;
    this.filesExploreShuffleButton = filesExploreShuffleButton;
    this.filesFilterArrow = filesFilterArrow;
    this.filesFilterTitle = filesFilterTitle;
    this.filesFilterTitleContainer = filesFilterTitleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /** A ViewBinding instance using the same root as the corresponding layout. */
  @NonNull
  public static ItemFilesExploreHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  /** A ViewBinding instance for this layout specified in a custom root. */
  @NonNull
  public static ItemFilesExploreHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so parent only supplies layout parameters and attaching is
    // done by hand below; a true attachToParent therefore needs a non-null parent.
    View view = inflater.inflate(R.layout.item_files_explore_header, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /** A ViewBinding instance. */
  @NonNull
  public static ItemFilesExploreHeaderBinding bind(@NonNull View view) {
    int id;
    // id is reassigned before every lookup, so a break leaves it holding the id of the first
    // missing child, which the code after the block turns into the exception message.
    missingId: {
      id = R.id.files_explore_filter_header;
      FilesExploreFilterHeaderLayout filesExploreFilterHeader = ViewBindings.findChildViewById(view, id);
      if (filesExploreFilterHeader == null) {
        break missingId;
      }

      // This cast runs after only the first lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException before the remaining children are checked. For example, a
      // FrameLayout root that also lacks the title view reports the cast, not the missing id.
      ConstraintLayout filesExploreHeaderItemRoot = (ConstraintLayout) view;

      id = R.id.files_explore_industry_filters;
      LinearLayout filesExploreIndustryFilters = ViewBindings.findChildViewById(view, id);
      if (filesExploreIndustryFilters == null) {
        break missingId;
      }

      id = R.id.files_explore_industry_scroll;
      HorizontalScrollView filesExploreIndustryScroll = ViewBindings.findChildViewById(view, id);
      if (filesExploreIndustryScroll == null) {
        break missingId;
      }

      id = R.id.files_explore_scene_filters;
      LinearLayout filesExploreSceneFilters = ViewBindings.findChildViewById(view, id);
      if (filesExploreSceneFilters == null) {
        break missingId;
      }

      id = R.id.files_explore_scene_scroll;
      HorizontalScrollView filesExploreSceneScroll = ViewBindings.findChildViewById(view, id);
      if (filesExploreSceneScroll == null) {
        break missingId;
      }

      id = R.id.files_explore_shuffle_button;
      LinearLayout filesExploreShuffleButton = ViewBindings.findChildViewById(view, id);
      if (filesExploreShuffleButton == null) {
        break missingId;
      }

      id = R.id.files_filter_arrow;
      ImageView filesFilterArrow = ViewBindings.findChildViewById(view, id);
      if (filesFilterArrow == null) {
        break missingId;
      }

      id = R.id.files_filter_title;
      TextView filesFilterTitle = ViewBindings.findChildViewById(view, id);
      if (filesFilterTitle == null) {
        break missingId;
      }

      id = R.id.files_filter_title_container;
      LinearLayout filesFilterTitleContainer = ViewBindings.findChildViewById(view, id);
      if (filesFilterTitleContainer == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so both root fields refer to the same
      // instance.
      return new ItemFilesExploreHeaderBinding((ConstraintLayout) view, filesExploreFilterHeader,
          filesExploreHeaderItemRoot, filesExploreIndustryFilters, filesExploreIndustryScroll,
          filesExploreSceneFilters, filesExploreSceneScroll, filesExploreShuffleButton,
          filesFilterArrow, filesFilterTitle, filesFilterTitleContainer);
    }
    // getResourceName turns the numeric id left by the failed step into its package:type/name
    // form; for example, a missing title gives a message ending in id/files_filter_title.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
