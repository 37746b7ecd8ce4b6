/*
 * Binds the views of the login fragment layout to typed fields, so callers can reach each control
 * without their own lookups. Either inflate overload builds the view tree from
 * R.layout.fragment_login and passes its root to bind. bind resolves every required child by ID
 * and calls the private constructor only after all of them are found. The result is immutable:
 * each field is assigned once and is never null. A missing child stops binding with a
 * NullPointerException that names the first absent ID, so a layout edit that drops or renames one
 * of these IDs fails as soon as bind runs.
 */
package com.bean.client.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.account.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot with the
   * ConstraintLayout type that bind casts it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds a child of rootView that bind found under the matching R.id
   * entry. The declared type must fit the widget class in the layout, because findChildViewById
   * returns a generic T; a mismatch throws ClassCastException at the assignment in bind.
   */
  @NonNull
  public final LinearLayout btnDingtalkLogin;

  @NonNull
  public final LinearLayout btnFeishuLogin;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final TextView btnOneKeyLogin;

  @NonNull
  public final TextView btnOtherPhoneLogin;

  @NonNull
  public final TextView btnSendCode;

  @NonNull
  public final LinearLayout btnWechatLogin;

  @NonNull
  public final CheckBox checkAgree;

  @NonNull
  public final EditText editCode;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final FrameLayout layoutCode;

  @NonNull
  public final FrameLayout layoutPhone;

  @NonNull
  public final TextView linkPrivacy;

  @NonNull
  public final TextView linkUserAgreement;

  @NonNull
  public final LinearLayout loginAgreementRow;

  /**
   * This field and the next are typed as plain View, so any widget class placed under these IDs
   * satisfies the binding.
   */
  @NonNull
  public final View loginHeaderStreakSide;

  @NonNull
  public final View loginHeaderStreakTop;

  @NonNull
  public final TextView loginLocalPhoneLabel;

  @NonNull
  public final TextView loginLocalPhoneNumber;

  @NonNull
  public final FrameLayout loginOauthTransitionCover;

  @NonNull
  public final ProgressBar loginOauthTransitionProgress;

  @NonNull
  public final TextView loginOauthTransitionText;

  @NonNull
  public final TextView loginSmsDivider;

  @NonNull
  public final FrameLayout loginSocialRow;

  @NonNull
  public final TextView loginTagline;

  @NonNull
  public final ImageView loginTaglineUnderline;

  @NonNull
  public final ImageView loginTitle;

  @NonNull
  public final ImageView loginTopGradient;

  @NonNull
  public final TextView textAgreePrefix;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameter order must match the argument list in bind: many neighbours share a type, so a
   * swap would still compile but bind the wrong views.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnDingtalkLogin, @NonNull LinearLayout btnFeishuLogin,
      @NonNull TextView btnLogin, @NonNull TextView btnOneKeyLogin,
      @NonNull TextView btnOtherPhoneLogin, @NonNull TextView btnSendCode,
      @NonNull LinearLayout btnWechatLogin, @NonNull CheckBox checkAgree, @NonNull EditText editCode,
      @NonNull EditText editPhone, @NonNull FrameLayout layoutCode, @NonNull FrameLayout layoutPhone,
      @NonNull TextView linkPrivacy, @NonNull TextView linkUserAgreement,
      @NonNull LinearLayout loginAgreementRow, @NonNull View loginHeaderStreakSide,
      @NonNull View loginHeaderStreakTop, @NonNull TextView loginLocalPhoneLabel,
      @NonNull TextView loginLocalPhoneNumber, @NonNull FrameLayout loginOauthTransitionCover,
      @NonNull ProgressBar loginOauthTransitionProgress,
      @NonNull TextView loginOauthTransitionText, @NonNull TextView loginSmsDivider,
      @NonNull FrameLayout loginSocialRow, @NonNull TextView loginTagline,
      @NonNull ImageView loginTaglineUnderline, @NonNull ImageView loginTitle,
      @NonNull ImageView loginTopGradient, @NonNull TextView textAgreePrefix) {
    this.rootView = rootView;
    this.btnDingtalkLogin = btnDingtalkLogin;
    this.btnFeishuLogin = btnFeishuLogin;
    this.btnLogin = btnLogin;
    this.btnOneKeyLogin = btnOneKeyLogin;
    this.btnOtherPhoneLogin = btnOtherPhoneLogin;
    this.btnSendCode = btnSendCode;
    this.btnWechatLogin = btnWechatLogin;
    this.checkAgree = checkAgree;
    this.editCode = editCode;
    this.editPhone = editPhone;
    this.layoutCode = layoutCode;
    this.layoutPhone = layoutPhone;
    this.linkPrivacy = linkPrivacy;
    this.linkUserAgreement = linkUserAgreement;
    this.loginAgreementRow = loginAgreementRow;
    this.loginHeaderStreakSide = loginHeaderStreakSide;
    this.loginHeaderStreakTop = loginHeaderStreakTop;
    this.loginLocalPhoneLabel = loginLocalPhoneLabel;
    this.loginLocalPhoneNumber = loginLocalPhoneNumber;
    this.loginOauthTransitionCover = loginOauthTransitionCover;
    this.loginOauthTransitionProgress = loginOauthTransitionProgress;
    this.loginOauthTransitionText = loginOauthTransitionText;
    this.loginSmsDivider = loginSmsDivider;
    this.loginSocialRow = loginSocialRow;
    this.loginTagline = loginTagline;
    this.loginTaglineUnderline = loginTaglineUnderline;
    this.loginTitle = loginTitle;
    this.loginTopGradient = loginTopGradient;
    this.textAgreePrefix = textAgreePrefix;
  }

  /**
   * Returns the same root that bind received, which inflate has already added to parent when
   * asked.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout parameters and stays detached; the
   * caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and then adds the root to parent by hand. parent still
   * supplies layout parameters for the root, and the view handed to bind is the layout root itself
   * rather than parent, which inflating with attachToRoot true would return. When attachToParent
   * is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order, storing each ID in id before its lookup, so a break
   * leaves id holding the first view not found. Example: if btn_login is absent, the first two
   * lookups succeed and the third returns null. break then exits with id equal to R.id.btn_login,
   * and the exception message ends with that ID's resource name.
   */
  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed check skip the constructor call and jump straight to the error
    // path after the block; the block can only be left by break or by the return at its end.
    missingId: {
      id = R.id.btn_dingtalk_login;
      LinearLayout btnDingtalkLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnDingtalkLogin == null) {
        break missingId;
      }

      id = R.id.btn_feishu_login;
      LinearLayout btnFeishuLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnFeishuLogin == null) {
        break missingId;
      }

      id = R.id.btn_login;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_one_key_login;
      TextView btnOneKeyLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOneKeyLogin == null) {
        break missingId;
      }

      id = R.id.btn_other_phone_login;
      TextView btnOtherPhoneLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherPhoneLogin == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      TextView btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.btn_wechat_login;
      LinearLayout btnWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      id = R.id.check_agree;
      CheckBox checkAgree = ViewBindings.findChildViewById(rootView, id);
      if (checkAgree == null) {
        break missingId;
      }

      id = R.id.edit_code;
      EditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.layout_code;
      FrameLayout layoutCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutCode == null) {
        break missingId;
      }

      id = R.id.layout_phone;
      FrameLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.link_privacy;
      TextView linkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacy == null) {
        break missingId;
      }

      id = R.id.link_user_agreement;
      TextView linkUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreement == null) {
        break missingId;
      }

      id = R.id.login_agreement_row;
      LinearLayout loginAgreementRow = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreementRow == null) {
        break missingId;
      }

      id = R.id.login_header_streak_side;
      View loginHeaderStreakSide = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderStreakSide == null) {
        break missingId;
      }

      id = R.id.login_header_streak_top;
      View loginHeaderStreakTop = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderStreakTop == null) {
        break missingId;
      }

      id = R.id.login_local_phone_label;
      TextView loginLocalPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginLocalPhoneLabel == null) {
        break missingId;
      }

      id = R.id.login_local_phone_number;
      TextView loginLocalPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (loginLocalPhoneNumber == null) {
        break missingId;
      }

      id = R.id.login_oauth_transition_cover;
      FrameLayout loginOauthTransitionCover = ViewBindings.findChildViewById(rootView, id);
      if (loginOauthTransitionCover == null) {
        break missingId;
      }

      id = R.id.login_oauth_transition_progress;
      ProgressBar loginOauthTransitionProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginOauthTransitionProgress == null) {
        break missingId;
      }

      id = R.id.login_oauth_transition_text;
      TextView loginOauthTransitionText = ViewBindings.findChildViewById(rootView, id);
      if (loginOauthTransitionText == null) {
        break missingId;
      }

      id = R.id.login_sms_divider;
      TextView loginSmsDivider = ViewBindings.findChildViewById(rootView, id);
      if (loginSmsDivider == null) {
        break missingId;
      }

      id = R.id.login_social_row;
      FrameLayout loginSocialRow = ViewBindings.findChildViewById(rootView, id);
      if (loginSocialRow == null) {
        break missingId;
      }

      id = R.id.login_tagline;
      TextView loginTagline = ViewBindings.findChildViewById(rootView, id);
      if (loginTagline == null) {
        break missingId;
      }

      id = R.id.login_tagline_underline;
      ImageView loginTaglineUnderline = ViewBindings.findChildViewById(rootView, id);
      if (loginTaglineUnderline == null) {
        break missingId;
      }

      id = R.id.login_title;
      ImageView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.login_top_gradient;
      ImageView loginTopGradient = ViewBindings.findChildViewById(rootView, id);
      if (loginTopGradient == null) {
        break missingId;
      }

      id = R.id.text_agree_prefix;
      TextView textAgreePrefix = ViewBindings.findChildViewById(rootView, id);
      if (textAgreePrefix == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups succeeded. The cast requires the layout root to
      // be a ConstraintLayout; any other root type throws ClassCastException here even though
      // every child was found.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btnDingtalkLogin, btnFeishuLogin,
          btnLogin, btnOneKeyLogin, btnOtherPhoneLogin, btnSendCode, btnWechatLogin, checkAgree,
          editCode, editPhone, layoutCode, layoutPhone, linkPrivacy, linkUserAgreement,
          loginAgreementRow, loginHeaderStreakSide, loginHeaderStreakTop, loginLocalPhoneLabel,
          loginLocalPhoneNumber, loginOauthTransitionCover, loginOauthTransitionProgress,
          loginOauthTransitionText, loginSmsDivider, loginSocialRow, loginTagline,
          loginTaglineUnderline, loginTitle, loginTopGradient, textAgreePrefix);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, for example a name
    // ending in id/btn_login, so the message shows which layout ID is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
