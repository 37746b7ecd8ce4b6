/*
 * Binds the views of one notification list item layout, whose root is a LinearLayout, to typed
 * final fields. inflate turns the layout resource into views and hands the root to bind. bind
 * looks up the nine required child ids in order and throws, naming the first one absent, so a
 * binding is never returned with a missing view.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemNotificationBinding implements ViewBinding {
  /**
   * The item's root; bind casts the given view to LinearLayout, so binding a view of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notificationAction;

  @NonNull
  public final TextView notificationBody;

  @NonNull
  public final MaterialCardView notificationCard;

  @NonNull
  public final FrameLayout notificationCardContainer;

  @NonNull
  public final TextView notificationDate;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final TextView notificationTag;

  @NonNull
  public final TextView notificationTitle;

  /**
   * Declared as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View notificationUnreadDot;

  /**
   * Only bind calls this, after every reference has been checked for null.
   */
  private ItemNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notificationAction, @NonNull TextView notificationBody,
      @NonNull MaterialCardView notificationCard, @NonNull FrameLayout notificationCardContainer,
      @NonNull TextView notificationDate, @NonNull ImageView notificationIcon,
      @NonNull TextView notificationTag, @NonNull TextView notificationTitle,
      @NonNull View notificationUnreadDot) {
    this.rootView = rootView;
    this.notificationAction = notificationAction;
    this.notificationBody = notificationBody;
    this.notificationCard = notificationCard;
    this.notificationCardContainer = notificationCardContainer;
    this.notificationDate = notificationDate;
    this.notificationIcon = notificationIcon;
    this.notificationTag = notificationTag;
    this.notificationTitle = notificationTitle;
    this.notificationUnreadDot = notificationUnreadDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach; parent only supplies layout params for the root. When
   * attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a lookup returned null; id then still holds that lookup's
    // id for the message below.
    missingId: {
      id = R.id.notification_action;
      TextView notificationAction = ViewBindings.findChildViewById(rootView, id);
      if (notificationAction == null) {
        break missingId;
      }

      id = R.id.notification_body;
      TextView notificationBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationBody == null) {
        break missingId;
      }

      id = R.id.notification_card;
      MaterialCardView notificationCard = ViewBindings.findChildViewById(rootView, id);
      if (notificationCard == null) {
        break missingId;
      }

      id = R.id.notification_card_container;
      FrameLayout notificationCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationCardContainer == null) {
        break missingId;
      }

      id = R.id.notification_date;
      TextView notificationDate = ViewBindings.findChildViewById(rootView, id);
      if (notificationDate == null) {
        break missingId;
      }

      id = R.id.notification_icon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notification_tag;
      TextView notificationTag = ViewBindings.findChildViewById(rootView, id);
      if (notificationTag == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.notification_unread_dot;
      View notificationUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (notificationUnreadDot == null) {
        break missingId;
      }

      return new ItemNotificationBinding((LinearLayout) rootView, notificationAction,
          notificationBody, notificationCard, notificationCardContainer, notificationDate,
          notificationIcon, notificationTag, notificationTitle, notificationUnreadDot);
    }
    // For example, if notification_icon is absent, the five earlier lookups have succeeded, id is
    // R.id.notification_icon, and the message names it as package:id/notification_icon.
    // notification_tag and the lookups after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
