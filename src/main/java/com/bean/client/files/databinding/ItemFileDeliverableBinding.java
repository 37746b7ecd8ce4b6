/*
 * Maps the views of the item_file_deliverable layout to typed, final fields using the same flow as
 * the explore binding above. inflate inflates the layout without attaching and passes its root to
 * bind. bind resolves each required ID in a fixed order and builds an instance only when every one
 * is present; otherwise it throws with the first missing ID's name. The root must be a
 * FrameLayout.
 */
package com.bean.client.files.databinding;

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

import com.bean.client.files.R;
import com.bean.client.files.ui.CropAlignedImageView;

/**
 * Every field is set once by the private constructor, so the only ways to get an instance are bind
 * and the inflate overloads that call it.
 */
public final class ItemFileDeliverableBinding implements ViewBinding {
  /**
   * Reached through getRoot only. bind casts the passed view to FrameLayout after all child
   * lookups, so a different top-level element fails with ClassCastException at that point.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionButton;

  @NonNull
  public final FrameLayout badge;

  @NonNull
  public final ImageView badgeIcon;

  @NonNull
  public final FrameLayout bottomActions;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final LinearLayout coverBadges;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final TextView deleteAction;

  @NonNull
  public final TextView exploreTypeLabel;

  @NonNull
  public final FrameLayout favoriteButton;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final LinearLayout fileBadges;

  @NonNull
  public final HorizontalScrollView fileBadgesScroll;

  @NonNull
  public final LinearLayout metaRow;

  @NonNull
  public final FrameLayout previewBox;

  /**
   * Declared as the module's CropAlignedImageView, so the layout must use that class under
   * preview_image. A plain ImageView there fails the typed assignment in bind.
   */
  @NonNull
  public final CropAlignedImageView previewImage;

  @NonNull
  public final LinearLayout retryButton;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView source;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleRow;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final FrameLayout typeIconContainer;

  /**
   * Parameters follow field order and bind supplies them by position. A new or removed view needs
   * matching changes to the fields, this signature and the call in bind.
   */
  private ItemFileDeliverableBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionButton, @NonNull FrameLayout badge, @NonNull ImageView badgeIcon,
      @NonNull FrameLayout bottomActions, @NonNull LinearLayout card,
      @NonNull LinearLayout coverBadges, @NonNull TextView dateTime, @NonNull TextView deleteAction,
      @NonNull TextView exploreTypeLabel, @NonNull FrameLayout favoriteButton,
      @NonNull ImageView favoriteIcon, @NonNull LinearLayout fileBadges,
      @NonNull HorizontalScrollView fileBadgesScroll, @NonNull LinearLayout metaRow,
      @NonNull FrameLayout previewBox, @NonNull CropAlignedImageView previewImage,
      @NonNull LinearLayout retryButton, @NonNull TextView size, @NonNull TextView source,
      @NonNull ImageView statusIcon, @NonNull TextView title, @NonNull LinearLayout titleRow,
      @NonNull ImageView typeIcon, @NonNull FrameLayout typeIconContainer) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.badge = badge;
    this.badgeIcon = badgeIcon;
    this.bottomActions = bottomActions;
    this.card = card;
    this.coverBadges = coverBadges;
    this.dateTime = dateTime;
    this.deleteAction = deleteAction;
    this.exploreTypeLabel = exploreTypeLabel;
    this.favoriteButton = favoriteButton;
    this.favoriteIcon = favoriteIcon;
    this.fileBadges = fileBadges;
    this.fileBadgesScroll = fileBadgesScroll;
    this.metaRow = metaRow;
    this.previewBox = previewBox;
    this.previewImage = previewImage;
    this.retryButton = retryButton;
    this.size = size;
    this.source = source;
    this.statusIcon = statusIcon;
    this.title = title;
    this.titleRow = titleRow;
    this.typeIcon = typeIcon;
    this.typeIconContainer = typeIconContainer;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers can use the root as a
   * FrameLayout without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no container-derived layout params until
   * the caller adds it somewhere.
   */
  @NonNull
  public static ItemFileDeliverableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false because attaching would make the inflater return parent
   * instead of the item root that bind needs. parent still shapes the root's layout params.
   * Passing attachToParent true with a null parent fails at parent.addView.
   */
  @NonNull
  public static ItemFileDeliverableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_file_deliverable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup either returns the view, cast by the assignment to the local's type, or returns
   * null, which jumps to the error path. A view of the wrong class throws ClassCastException at
   * that assignment rather than being reported as missing.
   */
  @NonNull
  public static ItemFileDeliverableBinding bind(@NonNull View rootView) {
      // Assigned before each lookup so that, after a break, it still names the failing ID for the
      // message.
      int id;
      // A null result breaks out of this block and skips the constructor. Because checks run top
      // to bottom, the first absent ID is the one reported. If badge and title were both missing,
      // only badge would be named.
      missingId: {
      id = R.id.action_button;
      FrameLayout actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.badge;
      FrameLayout badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.badge_icon;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = R.id.bottom_actions;
      FrameLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.cover_badges;
      LinearLayout coverBadges = ViewBindings.findChildViewById(rootView, id);
      if (coverBadges == null) {
        break missingId;
      }

      id = R.id.date_time;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.delete_action;
      TextView deleteAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAction == null) {
        break missingId;
      }

      id = R.id.explore_type_label;
      TextView exploreTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (exploreTypeLabel == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      FrameLayout favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.favorite_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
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

      id = R.id.meta_row;
      LinearLayout metaRow = ViewBindings.findChildViewById(rootView, id);
      if (metaRow == null) {
        break missingId;
      }

      id = R.id.preview_box;
      FrameLayout previewBox = ViewBindings.findChildViewById(rootView, id);
      if (previewBox == null) {
        break missingId;
      }

      id = R.id.preview_image;
      CropAlignedImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.retry_button;
      LinearLayout retryButton = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_row;
      LinearLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      id = R.id.type_icon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.type_icon_container;
      FrameLayout typeIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (typeIconContainer == null) {
        break missingId;
      }

      // Only reached after every lookup succeeded, which is what lets all fields carry NonNull.
      return new ItemFileDeliverableBinding((FrameLayout) rootView, actionButton, badge, badgeIcon,
          bottomActions, card, coverBadges, dateTime, deleteAction, exploreTypeLabel,
          favoriteButton, favoriteIcon, fileBadges, fileBadgesScroll, metaRow, previewBox,
          previewImage, retryButton, size, source, statusIcon, title, titleRow, typeIcon,
          typeIconContainer);
    }
    // getResourceName yields a name in package:id/entry form, so the message shows the readable ID
    // instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; a missing view always ends here with a NullPointerException
    // carrying the ID name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
