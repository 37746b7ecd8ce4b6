/*
 * Builds a typed holder for the views of the item_recycle_artifact_card layout, either by
 * inflating that layout or by wrapping a root that was already inflated. Both inflate overloads
 * end in bind, which looks up twenty-five child views by id in a fixed order and hands them to the
 * private constructor. A holder therefore exists only when every one of those views was found, and
 * bind throws instead of returning a partly filled holder. The holder keeps no state beyond these
 * final references, and getRoot returns the root FrameLayout for the caller to place in a list
 * cell or container.
 */
package com.bean.client.history.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.history.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Instances come only from bind, so callers can read every public view field without a null check.
 */
public final class ItemRecycleArtifactCardBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view field is final and set once by the constructor, so a holder stays tied to the
   * single layout instance it was bound to.
   */
  @NonNull
  public final LinearLayout artifactContainer;

  @NonNull
  public final LinearLayout artifactContent;

  @NonNull
  public final LinearLayout artifactMetaRow;

  @NonNull
  public final LinearLayout artifactTitleRow;

  @NonNull
  public final TextView bottomSecondaryTag;

  @NonNull
  public final HorizontalScrollView bottomTagScroller;

  @NonNull
  public final LinearLayout bottomTagsRow;

  @NonNull
  public final TextView bottomTertiaryTag;

  @NonNull
  public final TextView bottomTypeTag;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout coverArea;

  @NonNull
  public final HorizontalScrollView coverBadgeScroller;

  @NonNull
  public final LinearLayout coverBadgesRow;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView editTag;

  @NonNull
  public final TextView failureMarker;

  @NonNull
  public final ImageView pageBadge;

  @NonNull
  public final TextView purgeAction;

  @NonNull
  public final TextView restoreAction;

  @NonNull
  public final TextView shareTag;

  @NonNull
  public final TextView source;

  @NonNull
  public final LinearLayout swipeActions;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView typeBadge;

  /**
   * Stores the views exactly as bind found them and checks nothing itself, so it stays private and
   * bind's lookups are the only way to create a holder.
   */
  private ItemRecycleArtifactCardBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout artifactContainer, @NonNull LinearLayout artifactContent,
      @NonNull LinearLayout artifactMetaRow, @NonNull LinearLayout artifactTitleRow,
      @NonNull TextView bottomSecondaryTag, @NonNull HorizontalScrollView bottomTagScroller,
      @NonNull LinearLayout bottomTagsRow, @NonNull TextView bottomTertiaryTag,
      @NonNull TextView bottomTypeTag, @NonNull MaterialCardView card, @NonNull ImageView cover,
      @NonNull FrameLayout coverArea, @NonNull HorizontalScrollView coverBadgeScroller,
      @NonNull LinearLayout coverBadgesRow, @NonNull TextView date, @NonNull TextView editTag,
      @NonNull TextView failureMarker, @NonNull ImageView pageBadge,
      @NonNull TextView purgeAction, @NonNull TextView restoreAction,
      @NonNull TextView shareTag, @NonNull TextView source,
      @NonNull LinearLayout swipeActions, @NonNull TextView title,
      @NonNull TextView typeBadge) {
    this.rootView = rootView;
    this.artifactContainer = artifactContainer;
    this.artifactContent = artifactContent;
    this.artifactMetaRow = artifactMetaRow;
    this.artifactTitleRow = artifactTitleRow;
    this.bottomSecondaryTag = bottomSecondaryTag;
    this.bottomTagScroller = bottomTagScroller;
    this.bottomTagsRow = bottomTagsRow;
    this.bottomTertiaryTag = bottomTertiaryTag;
    this.bottomTypeTag = bottomTypeTag;
    this.card = card;
    this.cover = cover;
    this.coverArea = coverArea;
    this.coverBadgeScroller = coverBadgeScroller;
    this.coverBadgesRow = coverBadgesRow;
    this.date = date;
    this.editTag = editTag;
    this.failureMarker = failureMarker;
    this.pageBadge = pageBadge;
    this.purgeAction = purgeAction;
    this.restoreAction = restoreAction;
    this.shareTag = shareTag;
    this.source = source;
    this.swipeActions = swipeActions;
    this.title = title;
    this.typeBadge = typeBadge;
  }

  /**
   * Returns the same FrameLayout that was passed to bind, not a new view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater does not turn the layout_ attributes on the XML root into layout
   * params; the caller supplies params when it attaches the view later.
   */
  @NonNull
  public static ItemRecycleArtifactCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, the inflater uses it to build the root's layout params even though
   * attaching is deferred, which suits a list adapter where the list attaches the view itself. If
   * attachToParent is true, parent must not be null, or addView fails with a NullPointerException.
   */
  @NonNull
  public static ItemRecycleArtifactCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view in a separate step, because inflating with attach
    // set would return the parent instead of the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.item_recycle_artifact_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout whose descendants carry all twenty-five ids; a root of another
   * class fails with a ClassCastException at the constructor call below.
   */
  @NonNull
  public static ItemRecycleArtifactCardBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with that view's id
    int id;
    // id is overwritten before each lookup, so when the block is left early it holds the first id
    // in this order that was not found. For example, if both card and cover are absent, the
    // lookups stop at card and the error names card.
    missingId: {
      id = R.id.artifact_container;
      // The generic lookup returns the found view cast to the type of the local it is assigned to,
      // so a view of a different class under this id throws a ClassCastException rather than being
      // skipped.
      LinearLayout artifactContainer = ViewBindings.findChildViewById(rootView, id);
      if (artifactContainer == null) {
        break missingId;
      }

      id = R.id.artifact_content;
      LinearLayout artifactContent = ViewBindings.findChildViewById(rootView, id);
      if (artifactContent == null) {
        break missingId;
      }

      id = R.id.artifact_meta_row;
      LinearLayout artifactMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (artifactMetaRow == null) {
        break missingId;
      }

      id = R.id.artifact_title_row;
      LinearLayout artifactTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (artifactTitleRow == null) {
        break missingId;
      }

      id = R.id.bottom_secondary_tag;
      TextView bottomSecondaryTag = ViewBindings.findChildViewById(rootView, id);
      if (bottomSecondaryTag == null) {
        break missingId;
      }

      id = R.id.bottom_tag_scroller;
      HorizontalScrollView bottomTagScroller = ViewBindings.findChildViewById(rootView, id);
      if (bottomTagScroller == null) {
        break missingId;
      }

      id = R.id.bottom_tags_row;
      LinearLayout bottomTagsRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomTagsRow == null) {
        break missingId;
      }

      id = R.id.bottom_tertiary_tag;
      TextView bottomTertiaryTag = ViewBindings.findChildViewById(rootView, id);
      if (bottomTertiaryTag == null) {
        break missingId;
      }

      id = R.id.bottom_type_tag;
      TextView bottomTypeTag = ViewBindings.findChildViewById(rootView, id);
      if (bottomTypeTag == null) {
        break missingId;
      }

      id = R.id.card;
      // The view with id card must be a MaterialCardView or a subclass of it, since the assignment
      // checks the type.
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.cover_area;
      FrameLayout coverArea = ViewBindings.findChildViewById(rootView, id);
      if (coverArea == null) {
        break missingId;
      }

      id = R.id.cover_badge_scroller;
      HorizontalScrollView coverBadgeScroller = ViewBindings.findChildViewById(rootView, id);
      if (coverBadgeScroller == null) {
        break missingId;
      }

      id = R.id.cover_badges_row;
      LinearLayout coverBadgesRow = ViewBindings.findChildViewById(rootView, id);
      if (coverBadgesRow == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.edit_tag;
      TextView editTag = ViewBindings.findChildViewById(rootView, id);
      if (editTag == null) {
        break missingId;
      }

      id = R.id.failure_marker;
      TextView failureMarker = ViewBindings.findChildViewById(rootView, id);
      if (failureMarker == null) {
        break missingId;
      }

      id = R.id.page_badge;
      ImageView pageBadge = ViewBindings.findChildViewById(rootView, id);
      if (pageBadge == null) {
        break missingId;
      }

      id = R.id.purge_action;
      TextView purgeAction = ViewBindings.findChildViewById(rootView, id);
      if (purgeAction == null) {
        break missingId;
      }

      id = R.id.restore_action;
      TextView restoreAction = ViewBindings.findChildViewById(rootView, id);
      if (restoreAction == null) {
        break missingId;
      }

      id = R.id.share_tag;
      TextView shareTag = ViewBindings.findChildViewById(rootView, id);
      if (shareTag == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.swipe_actions;
      LinearLayout swipeActions = ViewBindings.findChildViewById(rootView, id);
      if (swipeActions == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type_badge;
      TextView typeBadge = ViewBindings.findChildViewById(rootView, id);
      if (typeBadge == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeeded.
      return new ItemRecycleArtifactCardBinding((FrameLayout) rootView, artifactContainer,
          artifactContent, artifactMetaRow, artifactTitleRow, bottomSecondaryTag, bottomTagScroller,
          bottomTagsRow, bottomTertiaryTag, bottomTypeTag, card, cover, coverArea,
          coverBadgeScroller, coverBadgesRow, date, editTag, failureMarker, pageBadge, purgeAction,
          restoreAction, shareTag, source, swipeActions, title, typeBadge);
    }
    // getResourceName turns the numeric id into its full package:type/name form, so the message
    // names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that does not match this holder, for example a layout variant that lacks
    // one of the views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
