/*
 * Gives typed, non-null references to the views with ids in the fragment_me layout, so callers can
 * reach them without their own findViewById calls. Callers get an instance from inflate, which
 * inflates R.layout.fragment_me and passes the resulting root to bind, or from bind directly when
 * a view hierarchy already exists. bind looks up each id in a fixed order, stops at the first one
 * it cannot find and throws a NullPointerException naming that id. Only when every lookup succeeds
 * does it call the private constructor, so an instance never holds a null view. All state is final
 * references set once, and getRoot returns the layout's top-level FrameLayout.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.bean.client.me.ui.MeVoiceprintPreviewWaveView;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Implements ViewBinding so code written against that interface can reach the hierarchy through
 * getRoot. The class is final and its constructor private, which leaves bind (directly or through
 * inflate) as the only way to build one, and bind builds it only after every required view was
 * found.
 */
public final class FragmentMeBinding implements ViewBinding {
  /**
   * Top-level view of the bound hierarchy, kept private and exposed only through getRoot. bind
   * casts the root it is given to FrameLayout, so a root of any other class fails there with a
   * ClassCastException, and only after all id lookups have passed.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is named after the resource id it is looked up by, with underscores folded
   * into camel case: et_login_30 gives etLogin30 and tv_text_1knch_6 gives tvText1knch6. This one
   * is declared as plain View, so bind accepts whatever view class the layout uses under that id.
   */
  @NonNull
  public final View etLogin30;

  @NonNull
  public final View etLogin35;

  /**
   * Typed LinearLayout, unlike the two View-typed fields above, so the layout must keep a
   * LinearLayout or a subclass under et_login_46 or bind fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout etLogin46;

  @NonNull
  public final TextView meAccountAction;

  @NonNull
  public final TextView meAppVersion;

  @NonNull
  public final ImageView meAvatar;

  @NonNull
  public final ImageView meAvatarChange;

  @NonNull
  public final TextView meCacheSize;

  /**
   * A FrameLayout-typed field; the layout may change this view's attributes freely but not its
   * class, because bind assigns the found view to a FrameLayout local.
   */
  @NonNull
  public final FrameLayout meCancelAccount;

  @NonNull
  public final LinearLayout meContentCard;

  @NonNull
  public final TextView meContentSectionLabel;

  /**
   * Declared as View like the other divider fields, so any view class under me_divider_phone
   * satisfies bind.
   */
  @NonNull
  public final View meDividerPhone;

  @NonNull
  public final View meDividerWechat;

  @NonNull
  public final LinearLayout meFavoritesCard;

  @NonNull
  public final TextView meFavoritesCount;

  @NonNull
  public final FrameLayout meHomePageCard;

  @NonNull
  public final TextView meHomePageStatus;

  @NonNull
  public final TextView meHomePageSubtitle;

  @NonNull
  public final LinearLayout meIndustryCard;

  @NonNull
  public final LinearLayout meIndustryChips;

  @NonNull
  public final TextView meIndustryHint;

  @NonNull
  public final TextView meIndustryIntro;

  @NonNull
  public final View meIndustryIntroDivider;

  /**
   * Typed HorizontalScrollView; meRolePlaceholders further down uses the same type and the same
   * rule that the layout must keep that class or a subclass.
   */
  @NonNull
  public final HorizontalScrollView meIndustryPlaceholders;

  @NonNull
  public final LinearLayout meIndustrySelectedRow;

  @NonNull
  public final TextView meIndustryStatus;

  @NonNull
  public final LinearLayout meIndustrySuggestionRow;

  @NonNull
  public final TextView meIndustryValue;

  @NonNull
  public final LinearLayout meLexiconCard;

  @NonNull
  public final TextView meLexiconCount;

  /**
   * A ProgressBar from the platform widgets, found by id like every other field and held for the
   * binding's lifetime.
   */
  @NonNull
  public final ProgressBar meLoading;

  @NonNull
  public final TextView meLogout;

  @NonNull
  public final TextView meMyRoleLabel;

  @NonNull
  public final TextView meNickname;

  @NonNull
  public final ImageView meNicknameEdit;

  @NonNull
  public final LinearLayout meNicknameRow;

  @NonNull
  public final TextView meNotificationBadge;

  @NonNull
  public final FrameLayout meNotificationEntry;

  @NonNull
  public final TextView meNotificationText;

  @NonNull
  public final LinearLayout meOtherCard;

  @NonNull
  public final TextView meOtherSectionLabel;

  @NonNull
  public final TextView mePhone;

  @NonNull
  public final TextView meRecycleBinCount;

  /**
   * SwipeRefreshLayout comes from the androidx swiperefreshlayout library, so the layout must use
   * that class or a subclass under me_refresh.
   */
  @NonNull
  public final SwipeRefreshLayout meRefresh;

  @NonNull
  public final LinearLayout meRoleChips;

  @NonNull
  public final HorizontalScrollView meRolePlaceholders;

  @NonNull
  public final TextView meRoleValue;

  /**
   * NestedScrollView comes from androidx.core; the field type, not the layout, decides which class
   * bind will accept here.
   */
  @NonNull
  public final NestedScrollView meScroll;

  @NonNull
  public final LinearLayout meTileAgreement;

  @NonNull
  public final LinearLayout meTileCache;

  @NonNull
  public final LinearLayout meTileFeedback;

  @NonNull
  public final TextView meTilePhone;

  @NonNull
  public final LinearLayout meTilePrivacy;

  @NonNull
  public final LinearLayout meTileRecycleBin;

  @NonNull
  public final TextView meTileWechat;

  @NonNull
  public final View meVoiceprintActionDivider;

  @NonNull
  public final FrameLayout meVoiceprintActionRow;

  @NonNull
  public final LinearLayout meVoiceprintCard;

  @NonNull
  public final ImageView meVoiceprintChevron;

  @NonNull
  public final ImageView meVoiceprintNameChevron;

  @NonNull
  public final View meVoiceprintNameDivider;

  @NonNull
  public final FrameLayout meVoiceprintNameRow;

  @NonNull
  public final TextView meVoiceprintNameValue;

  @NonNull
  public final TextView meVoiceprintSectionLabel;

  @NonNull
  public final TextView meVoiceprintStatus;

  @NonNull
  public final LinearLayout meVoiceprintStatusRow;

  /**
   * MaterialSwitch comes from the Material Components library; a plain platform switch under
   * me_voiceprint_switch would make bind throw a ClassCastException.
   */
  @NonNull
  public final MaterialSwitch meVoiceprintSwitch;

  /**
   * Typed with this module's own MeVoiceprintPreviewWaveView class from its ui package, so the
   * layout must inflate that class or a subclass under me_voiceprint_wave_preview.
   */
  @NonNull
  public final MeVoiceprintPreviewWaveView meVoiceprintWavePreview;

  /**
   * Last field; it is the final argument of the constructor and the final lookup in bind.
   */
  @NonNull
  public final TextView tvText1knch6;

  /**
   * Only bind calls this, passing each view it found. Arguments must line up with parameters
   * exactly: many parameters share a type (TextView, LinearLayout, View), so swapping two of the
   * same type would still compile and quietly bind a field to the wrong view.
   */
  private FragmentMeBinding(@NonNull FrameLayout rootView, @NonNull View etLogin30,
      @NonNull View etLogin35, @NonNull LinearLayout etLogin46,
      @NonNull TextView meAccountAction, @NonNull TextView meAppVersion,
      @NonNull ImageView meAvatar, @NonNull ImageView meAvatarChange,
      @NonNull TextView meCacheSize, @NonNull FrameLayout meCancelAccount,
      @NonNull LinearLayout meContentCard, @NonNull TextView meContentSectionLabel,
      @NonNull View meDividerPhone, @NonNull View meDividerWechat,
      @NonNull LinearLayout meFavoritesCard, @NonNull TextView meFavoritesCount,
      @NonNull FrameLayout meHomePageCard, @NonNull TextView meHomePageStatus,
      @NonNull TextView meHomePageSubtitle, @NonNull LinearLayout meIndustryCard,
      @NonNull LinearLayout meIndustryChips, @NonNull TextView meIndustryHint,
      @NonNull TextView meIndustryIntro, @NonNull View meIndustryIntroDivider,
      @NonNull HorizontalScrollView meIndustryPlaceholders,
      @NonNull LinearLayout meIndustrySelectedRow, @NonNull TextView meIndustryStatus,
      @NonNull LinearLayout meIndustrySuggestionRow, @NonNull TextView meIndustryValue,
      @NonNull LinearLayout meLexiconCard, @NonNull TextView meLexiconCount,
      @NonNull ProgressBar meLoading, @NonNull TextView meLogout,
      @NonNull TextView meMyRoleLabel, @NonNull TextView meNickname,
      @NonNull ImageView meNicknameEdit, @NonNull LinearLayout meNicknameRow,
      @NonNull TextView meNotificationBadge, @NonNull FrameLayout meNotificationEntry,
      @NonNull TextView meNotificationText, @NonNull LinearLayout meOtherCard,
      @NonNull TextView meOtherSectionLabel, @NonNull TextView mePhone,
      @NonNull TextView meRecycleBinCount, @NonNull SwipeRefreshLayout meRefresh,
      @NonNull LinearLayout meRoleChips, @NonNull HorizontalScrollView meRolePlaceholders,
      @NonNull TextView meRoleValue, @NonNull NestedScrollView meScroll,
      @NonNull LinearLayout meTileAgreement, @NonNull LinearLayout meTileCache,
      @NonNull LinearLayout meTileFeedback, @NonNull TextView meTilePhone,
      @NonNull LinearLayout meTilePrivacy, @NonNull LinearLayout meTileRecycleBin,
      @NonNull TextView meTileWechat, @NonNull View meVoiceprintActionDivider,
      @NonNull FrameLayout meVoiceprintActionRow, @NonNull LinearLayout meVoiceprintCard,
      @NonNull ImageView meVoiceprintChevron, @NonNull ImageView meVoiceprintNameChevron,
      @NonNull View meVoiceprintNameDivider, @NonNull FrameLayout meVoiceprintNameRow,
      @NonNull TextView meVoiceprintNameValue, @NonNull TextView meVoiceprintSectionLabel,
      @NonNull TextView meVoiceprintStatus, @NonNull LinearLayout meVoiceprintStatusRow,
      @NonNull MaterialSwitch meVoiceprintSwitch,
      @NonNull MeVoiceprintPreviewWaveView meVoiceprintWavePreview,
      @NonNull TextView tvText1knch6) {
    // Each assignment copies one parameter into the field of the same name; since every field is
    // final, this is the only place any of them is set.
    this.rootView = rootView;
    this.etLogin30 = etLogin30;
    this.etLogin35 = etLogin35;
    this.etLogin46 = etLogin46;
    this.meAccountAction = meAccountAction;
    this.meAppVersion = meAppVersion;
    this.meAvatar = meAvatar;
    this.meAvatarChange = meAvatarChange;
    this.meCacheSize = meCacheSize;
    this.meCancelAccount = meCancelAccount;
    this.meContentCard = meContentCard;
    this.meContentSectionLabel = meContentSectionLabel;
    this.meDividerPhone = meDividerPhone;
    this.meDividerWechat = meDividerWechat;
    this.meFavoritesCard = meFavoritesCard;
    this.meFavoritesCount = meFavoritesCount;
    this.meHomePageCard = meHomePageCard;
    this.meHomePageStatus = meHomePageStatus;
    this.meHomePageSubtitle = meHomePageSubtitle;
    this.meIndustryCard = meIndustryCard;
    this.meIndustryChips = meIndustryChips;
    this.meIndustryHint = meIndustryHint;
    this.meIndustryIntro = meIndustryIntro;
    this.meIndustryIntroDivider = meIndustryIntroDivider;
    this.meIndustryPlaceholders = meIndustryPlaceholders;
    this.meIndustrySelectedRow = meIndustrySelectedRow;
    this.meIndustryStatus = meIndustryStatus;
    this.meIndustrySuggestionRow = meIndustrySuggestionRow;
    this.meIndustryValue = meIndustryValue;
    this.meLexiconCard = meLexiconCard;
    this.meLexiconCount = meLexiconCount;
    this.meLoading = meLoading;
    this.meLogout = meLogout;
    this.meMyRoleLabel = meMyRoleLabel;
    this.meNickname = meNickname;
    this.meNicknameEdit = meNicknameEdit;
    this.meNicknameRow = meNicknameRow;
    this.meNotificationBadge = meNotificationBadge;
    this.meNotificationEntry = meNotificationEntry;
    this.meNotificationText = meNotificationText;
    this.meOtherCard = meOtherCard;
    this.meOtherSectionLabel = meOtherSectionLabel;
    this.mePhone = mePhone;
    this.meRecycleBinCount = meRecycleBinCount;
    this.meRefresh = meRefresh;
    this.meRoleChips = meRoleChips;
    this.meRolePlaceholders = meRolePlaceholders;
    this.meRoleValue = meRoleValue;
    this.meScroll = meScroll;
    this.meTileAgreement = meTileAgreement;
    this.meTileCache = meTileCache;
    this.meTileFeedback = meTileFeedback;
    this.meTilePhone = meTilePhone;
    this.meTilePrivacy = meTilePrivacy;
    this.meTileRecycleBin = meTileRecycleBin;
    this.meTileWechat = meTileWechat;
    this.meVoiceprintActionDivider = meVoiceprintActionDivider;
    this.meVoiceprintActionRow = meVoiceprintActionRow;
    this.meVoiceprintCard = meVoiceprintCard;
    this.meVoiceprintChevron = meVoiceprintChevron;
    this.meVoiceprintNameChevron = meVoiceprintNameChevron;
    this.meVoiceprintNameDivider = meVoiceprintNameDivider;
    this.meVoiceprintNameRow = meVoiceprintNameRow;
    this.meVoiceprintNameValue = meVoiceprintNameValue;
    this.meVoiceprintSectionLabel = meVoiceprintSectionLabel;
    this.meVoiceprintStatus = meVoiceprintStatus;
    this.meVoiceprintStatusRow = meVoiceprintStatusRow;
    this.meVoiceprintSwitch = meVoiceprintSwitch;
    this.meVoiceprintWavePreview = meVoiceprintWavePreview;
    this.tvText1knch6 = tvText1knch6;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout return type, which Java allows as
   * a covariant override, so callers get the FrameLayout without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, by delegating to the three-argument form with null
   * and false; with a null parent the root gets no layout params derived from a container.
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must not be null, because the root is added
   * with parent.addView and a null parent throws a NullPointerException there.
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when the caller asks to attach, because LayoutInflater.inflate returns the
    // parent rather than the inflated view when it attaches, and bind needs the layout's own root.
    // Passing parent still lets the inflater build layout params suited to that parent.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      // Attaching happens before bind runs, so if an id is missing the exception is thrown after
      // the view is already in parent; a caller that catches it is left with the view attached.
      parent.addView(root);
    }
    // Any exception from bind reaches the caller of inflate unchanged.
    return bind(root);
  }

  /**
   * Works on any hierarchy, not only one produced by inflate. The given root must be a FrameLayout
   * and every id looked up below must be found under it; the result is a new binding object on
   * each call.
   */
  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // returned null; each step assigns it before looking up, which keeps the error message
    // pointing at the right view.
    int id;
    // The labeled block lets every failed lookup jump past the constructor call to one shared
    // error path with a single break. Lookups run in the order written, so when several views are
    // absent the exception names only the first, et_login_30 before any me_ id.
    missingId: {
      id = R.id.et_login_30;
      // findChildViewById returns null when nothing under rootView carries the id, and null is the
      // only result that sends control to the error path.
      View etLogin30 = ViewBindings.findChildViewById(rootView, id);
      if (etLogin30 == null) {
        break missingId;
      }

      id = R.id.et_login_35;
      View etLogin35 = ViewBindings.findChildViewById(rootView, id);
      if (etLogin35 == null) {
        break missingId;
      }

      id = R.id.et_login_46;
      // The generic result is assigned to a LinearLayout local here, so a view of another class
      // under et_login_46 throws a ClassCastException on this assignment instead of reaching the
      // missing-id message.
      LinearLayout etLogin46 = ViewBindings.findChildViewById(rootView, id);
      if (etLogin46 == null) {
        break missingId;
      }

      id = R.id.me_account_action;
      TextView meAccountAction = ViewBindings.findChildViewById(rootView, id);
      if (meAccountAction == null) {
        break missingId;
      }

      id = R.id.me_app_version;
      TextView meAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (meAppVersion == null) {
        break missingId;
      }

      id = R.id.me_avatar;
      ImageView meAvatar = ViewBindings.findChildViewById(rootView, id);
      if (meAvatar == null) {
        break missingId;
      }

      id = R.id.me_avatar_change;
      ImageView meAvatarChange = ViewBindings.findChildViewById(rootView, id);
      if (meAvatarChange == null) {
        break missingId;
      }

      id = R.id.me_cache_size;
      TextView meCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (meCacheSize == null) {
        break missingId;
      }

      id = R.id.me_cancel_account;
      FrameLayout meCancelAccount = ViewBindings.findChildViewById(rootView, id);
      if (meCancelAccount == null) {
        break missingId;
      }

      id = R.id.me_content_card;
      LinearLayout meContentCard = ViewBindings.findChildViewById(rootView, id);
      if (meContentCard == null) {
        break missingId;
      }

      id = R.id.me_content_section_label;
      TextView meContentSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (meContentSectionLabel == null) {
        break missingId;
      }

      id = R.id.me_divider_phone;
      View meDividerPhone = ViewBindings.findChildViewById(rootView, id);
      if (meDividerPhone == null) {
        break missingId;
      }

      id = R.id.me_divider_wechat;
      View meDividerWechat = ViewBindings.findChildViewById(rootView, id);
      if (meDividerWechat == null) {
        break missingId;
      }

      id = R.id.me_favorites_card;
      LinearLayout meFavoritesCard = ViewBindings.findChildViewById(rootView, id);
      if (meFavoritesCard == null) {
        break missingId;
      }

      id = R.id.me_favorites_count;
      TextView meFavoritesCount = ViewBindings.findChildViewById(rootView, id);
      if (meFavoritesCount == null) {
        break missingId;
      }

      id = R.id.me_home_page_card;
      FrameLayout meHomePageCard = ViewBindings.findChildViewById(rootView, id);
      if (meHomePageCard == null) {
        break missingId;
      }

      id = R.id.me_home_page_status;
      TextView meHomePageStatus = ViewBindings.findChildViewById(rootView, id);
      if (meHomePageStatus == null) {
        break missingId;
      }

      id = R.id.me_home_page_subtitle;
      TextView meHomePageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (meHomePageSubtitle == null) {
        break missingId;
      }

      id = R.id.me_industry_card;
      LinearLayout meIndustryCard = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryCard == null) {
        break missingId;
      }

      id = R.id.me_industry_chips;
      LinearLayout meIndustryChips = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryChips == null) {
        break missingId;
      }

      id = R.id.me_industry_hint;
      TextView meIndustryHint = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryHint == null) {
        break missingId;
      }

      id = R.id.me_industry_intro;
      TextView meIndustryIntro = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryIntro == null) {
        break missingId;
      }

      id = R.id.me_industry_intro_divider;
      View meIndustryIntroDivider = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryIntroDivider == null) {
        break missingId;
      }

      id = R.id.me_industry_placeholders;
      // Same pattern for a HorizontalScrollView; a wrong class throws ClassCastException here,
      // while an absent view breaks out with id set to me_industry_placeholders.
      HorizontalScrollView meIndustryPlaceholders = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryPlaceholders == null) {
        break missingId;
      }

      id = R.id.me_industry_selected_row;
      LinearLayout meIndustrySelectedRow = ViewBindings.findChildViewById(rootView, id);
      if (meIndustrySelectedRow == null) {
        break missingId;
      }

      id = R.id.me_industry_status;
      TextView meIndustryStatus = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryStatus == null) {
        break missingId;
      }

      id = R.id.me_industry_suggestion_row;
      LinearLayout meIndustrySuggestionRow = ViewBindings.findChildViewById(rootView, id);
      if (meIndustrySuggestionRow == null) {
        break missingId;
      }

      id = R.id.me_industry_value;
      TextView meIndustryValue = ViewBindings.findChildViewById(rootView, id);
      if (meIndustryValue == null) {
        break missingId;
      }

      id = R.id.me_lexicon_card;
      LinearLayout meLexiconCard = ViewBindings.findChildViewById(rootView, id);
      if (meLexiconCard == null) {
        break missingId;
      }

      id = R.id.me_lexicon_count;
      TextView meLexiconCount = ViewBindings.findChildViewById(rootView, id);
      if (meLexiconCount == null) {
        break missingId;
      }

      id = R.id.me_loading;
      // Each lookup searches from rootView, not from a previously found view, so where a view sits
      // in the layout does not change whether it is found.
      ProgressBar meLoading = ViewBindings.findChildViewById(rootView, id);
      if (meLoading == null) {
        break missingId;
      }

      id = R.id.me_logout;
      TextView meLogout = ViewBindings.findChildViewById(rootView, id);
      if (meLogout == null) {
        break missingId;
      }

      id = R.id.me_my_role_label;
      TextView meMyRoleLabel = ViewBindings.findChildViewById(rootView, id);
      if (meMyRoleLabel == null) {
        break missingId;
      }

      id = R.id.me_nickname;
      TextView meNickname = ViewBindings.findChildViewById(rootView, id);
      if (meNickname == null) {
        break missingId;
      }

      id = R.id.me_nickname_edit;
      ImageView meNicknameEdit = ViewBindings.findChildViewById(rootView, id);
      if (meNicknameEdit == null) {
        break missingId;
      }

      id = R.id.me_nickname_row;
      LinearLayout meNicknameRow = ViewBindings.findChildViewById(rootView, id);
      if (meNicknameRow == null) {
        break missingId;
      }

      id = R.id.me_notification_badge;
      TextView meNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (meNotificationBadge == null) {
        break missingId;
      }

      id = R.id.me_notification_entry;
      FrameLayout meNotificationEntry = ViewBindings.findChildViewById(rootView, id);
      if (meNotificationEntry == null) {
        break missingId;
      }

      id = R.id.me_notification_text;
      TextView meNotificationText = ViewBindings.findChildViewById(rootView, id);
      if (meNotificationText == null) {
        break missingId;
      }

      id = R.id.me_other_card;
      LinearLayout meOtherCard = ViewBindings.findChildViewById(rootView, id);
      if (meOtherCard == null) {
        break missingId;
      }

      id = R.id.me_other_section_label;
      TextView meOtherSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (meOtherSectionLabel == null) {
        break missingId;
      }

      id = R.id.me_phone;
      TextView mePhone = ViewBindings.findChildViewById(rootView, id);
      if (mePhone == null) {
        break missingId;
      }

      id = R.id.me_recycle_bin_count;
      TextView meRecycleBinCount = ViewBindings.findChildViewById(rootView, id);
      if (meRecycleBinCount == null) {
        break missingId;
      }

      id = R.id.me_refresh;
      // Found like any other view even though a SwipeRefreshLayout may contain other ids looked up
      // here; nesting does not matter because each search starts from rootView.
      SwipeRefreshLayout meRefresh = ViewBindings.findChildViewById(rootView, id);
      if (meRefresh == null) {
        break missingId;
      }

      id = R.id.me_role_chips;
      LinearLayout meRoleChips = ViewBindings.findChildViewById(rootView, id);
      if (meRoleChips == null) {
        break missingId;
      }

      id = R.id.me_role_placeholders;
      HorizontalScrollView meRolePlaceholders = ViewBindings.findChildViewById(rootView, id);
      if (meRolePlaceholders == null) {
        break missingId;
      }

      id = R.id.me_role_value;
      TextView meRoleValue = ViewBindings.findChildViewById(rootView, id);
      if (meRoleValue == null) {
        break missingId;
      }

      id = R.id.me_scroll;
      // Same for the NestedScrollView: containers and the views inside them are looked up
      // independently, in the fixed order of this method.
      NestedScrollView meScroll = ViewBindings.findChildViewById(rootView, id);
      if (meScroll == null) {
        break missingId;
      }

      id = R.id.me_tile_agreement;
      LinearLayout meTileAgreement = ViewBindings.findChildViewById(rootView, id);
      if (meTileAgreement == null) {
        break missingId;
      }

      id = R.id.me_tile_cache;
      LinearLayout meTileCache = ViewBindings.findChildViewById(rootView, id);
      if (meTileCache == null) {
        break missingId;
      }

      id = R.id.me_tile_feedback;
      LinearLayout meTileFeedback = ViewBindings.findChildViewById(rootView, id);
      if (meTileFeedback == null) {
        break missingId;
      }

      id = R.id.me_tile_phone;
      TextView meTilePhone = ViewBindings.findChildViewById(rootView, id);
      if (meTilePhone == null) {
        break missingId;
      }

      id = R.id.me_tile_privacy;
      LinearLayout meTilePrivacy = ViewBindings.findChildViewById(rootView, id);
      if (meTilePrivacy == null) {
        break missingId;
      }

      id = R.id.me_tile_recycle_bin;
      LinearLayout meTileRecycleBin = ViewBindings.findChildViewById(rootView, id);
      if (meTileRecycleBin == null) {
        break missingId;
      }

      id = R.id.me_tile_wechat;
      TextView meTileWechat = ViewBindings.findChildViewById(rootView, id);
      if (meTileWechat == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_action_divider;
      View meVoiceprintActionDivider = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintActionDivider == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_action_row;
      FrameLayout meVoiceprintActionRow = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintActionRow == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_card;
      LinearLayout meVoiceprintCard = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintCard == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_chevron;
      ImageView meVoiceprintChevron = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintChevron == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_name_chevron;
      ImageView meVoiceprintNameChevron = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintNameChevron == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_name_divider;
      View meVoiceprintNameDivider = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintNameDivider == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_name_row;
      FrameLayout meVoiceprintNameRow = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintNameRow == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_name_value;
      TextView meVoiceprintNameValue = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintNameValue == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_section_label;
      TextView meVoiceprintSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintSectionLabel == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_status;
      TextView meVoiceprintStatus = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintStatus == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_status_row;
      LinearLayout meVoiceprintStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintStatusRow == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_switch;
      // The local's type comes from the Material Components library, so the layout must declare a
      // MaterialSwitch or subclass with this id.
      MaterialSwitch meVoiceprintSwitch = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintSwitch == null) {
        break missingId;
      }

      id = R.id.me_voiceprint_wave_preview;
      // The custom wave-preview view from this module's ui package is checked the same way as the
      // platform widgets: absent means a break, wrong class means ClassCastException.
      MeVoiceprintPreviewWaveView meVoiceprintWavePreview = ViewBindings.findChildViewById(rootView, id);
      if (meVoiceprintWavePreview == null) {
        break missingId;
      }

      id = R.id.tv_text_1knch_6;
      // Last lookup; getting past this check means every earlier lookup in the block produced a
      // non-null view.
      TextView tvText1knch6 = ViewBindings.findChildViewById(rootView, id);
      if (tvText1knch6 == null) {
        break missingId;
      }

      // The cast is the only check on rootView's own class and comes after all lookups, so a
      // hierarchy with every id but a non-FrameLayout root fails with ClassCastException rather
      // than the missing-id message. Arguments follow the constructor's parameter order.
      return new FragmentMeBinding((FrameLayout) rootView, etLogin30, etLogin35, etLogin46,
          meAccountAction, meAppVersion, meAvatar, meAvatarChange, meCacheSize, meCancelAccount,
          meContentCard, meContentSectionLabel, meDividerPhone, meDividerWechat, meFavoritesCard,
          meFavoritesCount, meHomePageCard, meHomePageStatus, meHomePageSubtitle, meIndustryCard,
          meIndustryChips, meIndustryHint, meIndustryIntro, meIndustryIntroDivider,
          meIndustryPlaceholders, meIndustrySelectedRow, meIndustryStatus, meIndustrySuggestionRow,
          meIndustryValue, meLexiconCard, meLexiconCount, meLoading, meLogout, meMyRoleLabel,
          meNickname, meNicknameEdit, meNicknameRow, meNotificationBadge, meNotificationEntry,
          meNotificationText, meOtherCard, meOtherSectionLabel, mePhone, meRecycleBinCount,
          meRefresh, meRoleChips, meRolePlaceholders, meRoleValue, meScroll, meTileAgreement,
          meTileCache, meTileFeedback, meTilePhone, meTilePrivacy, meTileRecycleBin, meTileWechat,
          meVoiceprintActionDivider, meVoiceprintActionRow, meVoiceprintCard, meVoiceprintChevron,
          meVoiceprintNameChevron, meVoiceprintNameDivider, meVoiceprintNameRow,
          meVoiceprintNameValue, meVoiceprintSectionLabel, meVoiceprintStatus,
          meVoiceprintStatusRow, meVoiceprintSwitch, meVoiceprintWavePreview, tvText1knch6);
    }
    // Reached only through a break, so id names the lookup that returned null. getResourceName
    // turns the int into the full resource name in package:type/entry form; for example, a missing
    // me_logout would be reported with a name ending in id/me_logout.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor inflate declares it. The message is
    // the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
