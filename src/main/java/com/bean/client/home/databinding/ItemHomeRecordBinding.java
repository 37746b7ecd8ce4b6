/*
 * Gives typed access to the views of one item_home_record entry: a FrameLayout root, an inner card
 * container, several TextViews, the LinearLayouts that group them and one plain View. A caller
 * either inflates the layout through an inflate overload or passes an already inflated root to
 * bind. Both routes look up all eleven children by id and throw NullPointerException naming the
 * first absent one, so a returned binding never has a null field.
 */
package com.bean.client.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.home.R;

public final class ItemHomeRecordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badge;

  /**
   * A FrameLayout of its own, separate from rootView; bind finds it by id below the root rather
   * than reusing the root.
   */
  @NonNull
  public final FrameLayout card;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final LinearLayout durationRow;

  @NonNull
  public final LinearLayout metaLine;

  /**
   * speakerCount is a TextView, so any count shown comes from text a caller sets on it.
   */
  @NonNull
  public final TextView speakerCount;

  @NonNull
  public final LinearLayout speakerRow;

  @NonNull
  public final LinearLayout tagRow;

  @NonNull
  public final TextView title;

  /**
   * Declared as plain View, so whatever view class the layout uses for this id binds without a
   * cast.
   */
  @NonNull
  public final View unreadDot;

  private ItemHomeRecordBinding(@NonNull FrameLayout rootView, @NonNull TextView badge,
      @NonNull FrameLayout card, @NonNull TextView date, @NonNull TextView duration,
      @NonNull LinearLayout durationRow, @NonNull LinearLayout metaLine,
      @NonNull TextView speakerCount, @NonNull LinearLayout speakerRow,
      @NonNull LinearLayout tagRow, @NonNull TextView title, @NonNull View unreadDot) {
    this.rootView = rootView;
    this.badge = badge;
    this.card = card;
    this.date = date;
    this.duration = duration;
    this.durationRow = durationRow;
    this.metaLine = metaLine;
    this.speakerCount = speakerCount;
    this.speakerRow = speakerRow;
    this.tagRow = tagRow;
    this.title = title;
    this.unreadDot = unreadDot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the XML layout_ attributes of the root have no container to resolve
    // against, so the root gets no layout params from the file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it; attaching happens
    // separately below, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_home_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeRecordBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    // Lookups follow the field order, so with several children missing only the first in that
    // order is named.
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.card;
      FrameLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.duration_row;
      LinearLayout durationRow = ViewBindings.findChildViewById(rootView, id);
      if (durationRow == null) {
        break missingId;
      }

      id = R.id.meta_line;
      LinearLayout metaLine = ViewBindings.findChildViewById(rootView, id);
      if (metaLine == null) {
        break missingId;
      }

      id = R.id.speaker_count;
      TextView speakerCount = ViewBindings.findChildViewById(rootView, id);
      if (speakerCount == null) {
        break missingId;
      }

      id = R.id.speaker_row;
      LinearLayout speakerRow = ViewBindings.findChildViewById(rootView, id);
      if (speakerRow == null) {
        break missingId;
      }

      id = R.id.tag_row;
      LinearLayout tagRow = ViewBindings.findChildViewById(rootView, id);
      if (tagRow == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unread_dot;
      View unreadDot = ViewBindings.findChildViewById(rootView, id);
      if (unreadDot == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root type
      // throws ClassCastException here.
      return new ItemHomeRecordBinding((FrameLayout) rootView, badge, card, date, duration,
          durationRow, metaLine, speakerCount, speakerRow, tagRow, title, unreadDot);
    }
    // id holds the failed lookup; for example, if only unread_dot is absent, all ten earlier
    // lookups succeed and the message ends with the resource name of R.id.unread_dot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
