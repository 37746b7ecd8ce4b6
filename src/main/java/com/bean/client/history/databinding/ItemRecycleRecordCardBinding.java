/*
 * Holds typed references to the twenty views of the item_recycle_record_card layout. Callers
 * either inflate the layout through one of the two inflate overloads or pass an existing root to
 * bind, and both routes look up every id in a fixed order before the private constructor runs. A
 * missing id stops construction with an exception that names it, so a returned holder carries no
 * null views. getRoot returns the root FrameLayout for the caller to place in its container.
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

/**
 * Ids such as date, title, purgeAction, restoreAction and swipeActions also occur in
 * ItemRecycleArtifactCardBinding, but each holder looks them up only under its own root, so the
 * two never share views.
 */
public final class ItemRecycleRecordCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as FrameLayout, so the view with id card must be a FrameLayout or a subclass, or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final FrameLayout card;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final HorizontalScrollView chipsRow;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dateTag;

  /**
   * Typed as plain View, so bind accepts any widget class under the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView impact;

  @NonNull
  public final LinearLayout metaRow;

  @NonNull
  public final TextView participantTag;

  @NonNull
  public final TextView purgeAction;

  @NonNull
  public final TextView restoreAction;

  @NonNull
  public final TextView secondaryTag;

  @NonNull
  public final TextView sourceTag;

  @NonNull
  public final TextView speakerCount;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final LinearLayout swipeActions;

  @NonNull
  public final TextView tertiaryTag;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleRow;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ItemRecycleRecordCardBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout card,
      @NonNull LinearLayout cardContent, @NonNull HorizontalScrollView chipsRow,
      @NonNull TextView date, @NonNull TextView dateTag, @NonNull View divider,
      @NonNull TextView duration, @NonNull TextView impact, @NonNull LinearLayout metaRow,
      @NonNull TextView participantTag, @NonNull TextView purgeAction,
      @NonNull TextView restoreAction, @NonNull TextView secondaryTag,
      @NonNull TextView sourceTag, @NonNull TextView speakerCount, @NonNull ImageView statusIcon,
      @NonNull LinearLayout swipeActions, @NonNull TextView tertiaryTag, @NonNull TextView title,
      @NonNull LinearLayout titleRow) {
    this.rootView = rootView;
    this.card = card;
    this.cardContent = cardContent;
    this.chipsRow = chipsRow;
    this.date = date;
    this.dateTag = dateTag;
    this.divider = divider;
    this.duration = duration;
    this.impact = impact;
    this.metaRow = metaRow;
    this.participantTag = participantTag;
    this.purgeAction = purgeAction;
    this.restoreAction = restoreAction;
    this.secondaryTag = secondaryTag;
    this.sourceTag = sourceTag;
    this.speakerCount = speakerCount;
    this.statusIcon = statusIcon;
    this.swipeActions = swipeActions;
    this.tertiaryTag = tertiaryTag;
    this.title = title;
    this.titleRow = titleRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ItemRecycleRecordCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent without attaching: layout_ attributes on the XML root are not
    // applied until the caller attaches the view with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecycleRecordCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's root, not the parent; attachToParent
    // true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.item_recycle_record_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout holding all twenty ids among its descendants; any other root
   * class fails with a ClassCastException at the constructor call.
   */
  @NonNull
  public static ItemRecycleRecordCardBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with that view's id
    int id;
    // Lookups run in the order below, and the first one that fails decides the reported id. For
    // example, if chipsRow and title are both missing, the error names chips_row because it is
    // checked third.
    missingId: {
      id = R.id.card;
      FrameLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.card_content;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.chips_row;
      HorizontalScrollView chipsRow = ViewBindings.findChildViewById(rootView, id);
      if (chipsRow == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_tag;
      TextView dateTag = ViewBindings.findChildViewById(rootView, id);
      if (dateTag == null) {
        break missingId;
      }

      id = R.id.divider;
      // Assigned to a plain View, so this lookup needs no narrower type match.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.impact;
      TextView impact = ViewBindings.findChildViewById(rootView, id);
      if (impact == null) {
        break missingId;
      }

      id = R.id.meta_row;
      LinearLayout metaRow = ViewBindings.findChildViewById(rootView, id);
      if (metaRow == null) {
        break missingId;
      }

      id = R.id.participant_tag;
      TextView participantTag = ViewBindings.findChildViewById(rootView, id);
      if (participantTag == null) {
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

      id = R.id.secondary_tag;
      TextView secondaryTag = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTag == null) {
        break missingId;
      }

      id = R.id.source_tag;
      TextView sourceTag = ViewBindings.findChildViewById(rootView, id);
      if (sourceTag == null) {
        break missingId;
      }

      id = R.id.speaker_count;
      TextView speakerCount = ViewBindings.findChildViewById(rootView, id);
      if (speakerCount == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.swipe_actions;
      LinearLayout swipeActions = ViewBindings.findChildViewById(rootView, id);
      if (swipeActions == null) {
        break missingId;
      }

      id = R.id.tertiary_tag;
      TextView tertiaryTag = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryTag == null) {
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

      // Reached only after all twenty lookups succeeded.
      return new ItemRecycleRecordCardBinding((FrameLayout) rootView, card, cardContent, chipsRow,
          date, dateTag, divider, duration, impact, metaRow, participantTag, purgeAction,
          restoreAction, secondaryTag, sourceTag, speakerCount, statusIcon, swipeActions,
          tertiaryTag, title, titleRow);
    }
    // Converts the failing numeric id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
