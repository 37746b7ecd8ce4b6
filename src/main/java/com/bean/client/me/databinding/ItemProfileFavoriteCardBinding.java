/*
 * Binds the views of a favorite card item, rooted in a FrameLayout, to typed final fields. The
 * inflate overloads inflate the card layout and delegate to bind. bind looks up eight required
 * child ids in a fixed order and throws a NullPointerException naming the first absent id; only
 * when all are found does it construct the binding. No state is kept beyond the view references.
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

public final class ItemProfileFavoriteCardBinding implements ViewBinding {
  /**
   * The card's root FrameLayout, as cast in bind and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout profileFavoriteCard;

  @NonNull
  public final ImageView profileFavoriteCover;

  @NonNull
  public final FrameLayout profileFavoriteCoverBox;

  @NonNull
  public final FrameLayout profileFavoriteFavoriteButton;

  @NonNull
  public final ImageView profileFavoriteFavoriteIcon;

  @NonNull
  public final ImageView profileFavoritePlaceholderIcon;

  @NonNull
  public final TextView profileFavoriteTitle;

  @NonNull
  public final TextView profileFavoriteType;

  /**
   * Private, so instances come only from bind, with all references already checked for null.
   */
  private ItemProfileFavoriteCardBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout profileFavoriteCard, @NonNull ImageView profileFavoriteCover,
      @NonNull FrameLayout profileFavoriteCoverBox,
      @NonNull FrameLayout profileFavoriteFavoriteButton,
      @NonNull ImageView profileFavoriteFavoriteIcon,
      @NonNull ImageView profileFavoritePlaceholderIcon, @NonNull TextView profileFavoriteTitle,
      @NonNull TextView profileFavoriteType) {
    this.rootView = rootView;
    this.profileFavoriteCard = profileFavoriteCard;
    this.profileFavoriteCover = profileFavoriteCover;
    this.profileFavoriteCoverBox = profileFavoriteCoverBox;
    this.profileFavoriteFavoriteButton = profileFavoriteFavoriteButton;
    this.profileFavoriteFavoriteIcon = profileFavoriteFavoriteIcon;
    this.profileFavoritePlaceholderIcon = profileFavoritePlaceholderIcon;
    this.profileFavoriteTitle = profileFavoriteTitle;
    this.profileFavoriteType = profileFavoriteType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so no layout params are generated for the root and the
   * caller must place it in a container.
   */
  @NonNull
  public static ItemProfileFavoriteCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; parent only lends layout params. A true attachToParent calls
   * addView on parent, so parent cannot be null then.
   */
  @NonNull
  public static ItemProfileFavoriteCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_profile_favorite_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileFavoriteCardBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks here with id naming the view not found, so the throw below reports
    // it; the return inside the block is the only successful exit.
    missingId: {
      id = R.id.profile_favorite_card;
      LinearLayout profileFavoriteCard = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteCard == null) {
        break missingId;
      }

      id = R.id.profile_favorite_cover;
      ImageView profileFavoriteCover = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteCover == null) {
        break missingId;
      }

      id = R.id.profile_favorite_cover_box;
      FrameLayout profileFavoriteCoverBox = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteCoverBox == null) {
        break missingId;
      }

      id = R.id.profile_favorite_favorite_button;
      FrameLayout profileFavoriteFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteFavoriteButton == null) {
        break missingId;
      }

      id = R.id.profile_favorite_favorite_icon;
      ImageView profileFavoriteFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.profile_favorite_placeholder_icon;
      ImageView profileFavoritePlaceholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritePlaceholderIcon == null) {
        break missingId;
      }

      id = R.id.profile_favorite_title;
      TextView profileFavoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteTitle == null) {
        break missingId;
      }

      id = R.id.profile_favorite_type;
      TextView profileFavoriteType = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteType == null) {
        break missingId;
      }

      // The root is not looked up by id; it only has to cast to FrameLayout, and a root of another
      // type raises ClassCastException here.
      return new ItemProfileFavoriteCardBinding((FrameLayout) rootView, profileFavoriteCard,
          profileFavoriteCover, profileFavoriteCoverBox, profileFavoriteFavoriteButton,
          profileFavoriteFavoriteIcon, profileFavoritePlaceholderIcon, profileFavoriteTitle,
          profileFavoriteType);
    }
    // For instance, if profile_favorite_type is missing, all seven earlier lookups pass, id is
    // R.id.profile_favorite_type at the break, and the message ends with the package name followed
    // by :id/profile_favorite_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
