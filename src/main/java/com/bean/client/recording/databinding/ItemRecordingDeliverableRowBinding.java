/*
 * Binds the views of the item_recording_deliverable_row layout into typed public fields. The
 * layout has a MaterialCardView root that holds 23 required children. Callers either inflate the
 * layout through this class or pass an already-inflated root to bind. Both routes end in bind,
 * which looks up each child by ID and either returns a filled binding or throws an exception
 * naming the first ID it could not find. After that, the fields and getRoot only hand back the
 * views resolved at bind time, so the binding holds no other state.
 */
package com.bean.client.recording.databinding;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.recording.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemRecordingDeliverableRowBinding implements ViewBinding {
  /**
   * This is the root card of the row. The bind method gets it by casting the view it was given, so
   * the layout's root must be a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final FrameLayout actionButton;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final ConstraintLayout bottomActions;

  @NonNull
  public final ImageView cardLogo;

  @NonNull
  public final TextView compactDateTime;

  @NonNull
  public final ImageView compactIcon;

  @NonNull
  public final LinearLayout compactMeta;

  @NonNull
  public final TextView compactSource;

  @NonNull
  public final TextView compactTitle;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final LinearLayout fileBadges;

  @NonNull
  public final HorizontalScrollView fileBadgesScroll;

  @NonNull
  public final LinearLayout generatedCard;

  @NonNull
  public final ConstraintLayout generatingCard;

  @NonNull
  public final LinearLayout metaRow;

  @NonNull
  public final FrameLayout moreButton;

  @NonNull
  public final LinearLayout pageBadges;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView source;

  @NonNull
  public final TextView title;

  /**
   * The constructor is private, so a binding can only come from bind, which has already found
   * every argument before this runs.
   */
  private ItemRecordingDeliverableRowBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout actionButton, @NonNull ImageView actionIcon,
      @NonNull ConstraintLayout bottomActions, @NonNull ImageView cardLogo,
      @NonNull TextView compactDateTime, @NonNull ImageView compactIcon,
      @NonNull LinearLayout compactMeta, @NonNull TextView compactSource,
      @NonNull TextView compactTitle, @NonNull TextView dateTime,
      @NonNull LinearLayout fileBadges, @NonNull HorizontalScrollView fileBadgesScroll,
      @NonNull LinearLayout generatedCard, @NonNull ConstraintLayout generatingCard,
      @NonNull LinearLayout metaRow, @NonNull FrameLayout moreButton,
      @NonNull LinearLayout pageBadges, @NonNull FrameLayout previewContainer,
      @NonNull ImageView previewImage, @NonNull MaterialButton retryButton, @NonNull TextView size,
      @NonNull TextView source, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionIcon = actionIcon;
    this.bottomActions = bottomActions;
    this.cardLogo = cardLogo;
    this.compactDateTime = compactDateTime;
    this.compactIcon = compactIcon;
    this.compactMeta = compactMeta;
    this.compactSource = compactSource;
    this.compactTitle = compactTitle;
    this.dateTime = dateTime;
    this.fileBadges = fileBadges;
    this.fileBadgesScroll = fileBadgesScroll;
    this.generatedCard = generatedCard;
    this.generatingCard = generatingCard;
    this.metaRow = metaRow;
    this.moreButton = moreButton;
    this.pageBadges = pageBadges;
    this.previewContainer = previewContainer;
    this.previewImage = previewImage;
    this.retryButton = retryButton;
    this.size = size;
    this.source = source;
    this.title = title;
  }

  /**
   * Returns the card the binding was made from, the same object that was passed to bind.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached to one.
   */
  @NonNull
  public static ItemRecordingDeliverableRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because it is used for addView after
   * inflation.
   */
  @NonNull
  public static ItemRecordingDeliverableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so it returns the layout's own root card
    // rather than the parent, which is what bind needs. The parent is still used to build that
    // root's layout params.
    View root = inflater.inflate(R.layout.item_recording_deliverable_row, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws, the row stays added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView by ID and fails fast on the first one missing. The
   * rootView itself must be this layout's MaterialCardView root, or the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static ItemRecordingDeliverableRowBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on null. That skips the return and lands on the
    // error path with id still set.
    missingId: {
      // IDs are checked in name order, from action_button to title, so when several are missing
      // only the earliest in that order is reported.
      id = R.id.action_button;
      FrameLayout actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_icon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.bottom_actions;
      ConstraintLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.card_logo;
      ImageView cardLogo = ViewBindings.findChildViewById(rootView, id);
      if (cardLogo == null) {
        break missingId;
      }

      id = R.id.compact_date_time;
      TextView compactDateTime = ViewBindings.findChildViewById(rootView, id);
      if (compactDateTime == null) {
        break missingId;
      }

      id = R.id.compact_icon;
      ImageView compactIcon = ViewBindings.findChildViewById(rootView, id);
      if (compactIcon == null) {
        break missingId;
      }

      id = R.id.compact_meta;
      LinearLayout compactMeta = ViewBindings.findChildViewById(rootView, id);
      if (compactMeta == null) {
        break missingId;
      }

      id = R.id.compact_source;
      TextView compactSource = ViewBindings.findChildViewById(rootView, id);
      if (compactSource == null) {
        break missingId;
      }

      id = R.id.compact_title;
      TextView compactTitle = ViewBindings.findChildViewById(rootView, id);
      if (compactTitle == null) {
        break missingId;
      }

      id = R.id.date_time;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.file_badges;
      LinearLayout fileBadges = ViewBindings.findChildViewById(rootView, id);
      if (fileBadges == null) {
        break missingId;
      }

      id = R.id.file_badges_scroll;
      HorizontalScrollView fileBadgesScroll = ViewBindings.findChildViewById(rootView, id);
      if (fileBadgesScroll == null) {
        break missingId;
      }

      id = R.id.generated_card;
      LinearLayout generatedCard = ViewBindings.findChildViewById(rootView, id);
      if (generatedCard == null) {
        break missingId;
      }

      // Worked case: if generated_card is found but generating_card is not, id equals
      // R.id.generating_card when the break runs, and the message ends in id/generating_card.
      id = R.id.generating_card;
      ConstraintLayout generatingCard = ViewBindings.findChildViewById(rootView, id);
      if (generatingCard == null) {
        break missingId;
      }

      id = R.id.meta_row;
      LinearLayout metaRow = ViewBindings.findChildViewById(rootView, id);
      if (metaRow == null) {
        break missingId;
      }

      id = R.id.more_button;
      FrameLayout moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.page_badges;
      LinearLayout pageBadges = ViewBindings.findChildViewById(rootView, id);
      if (pageBadges == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.retry_button;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line is reached only when all 23 lookups returned non-null, which is what lets every
      // field be @NonNull.
      return new ItemRecordingDeliverableRowBinding((MaterialCardView) rootView, actionButton,
          actionIcon, bottomActions, cardLogo, compactDateTime, compactIcon, compactMeta,
          compactSource, compactTitle, dateTime, fileBadges, fileBadgesScroll, generatedCard,
          generatingCard, metaRow, moreButton, pageBadges, previewContainer, previewImage,
          retryButton, size, source, title);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown rather than returned, so callers never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
