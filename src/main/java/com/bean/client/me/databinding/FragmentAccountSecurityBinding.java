/*
 * Exposes the views of the account-security layout as typed final fields, so a screen can read and
 * change them without its own lookups. The inflate methods create the layout and hand the new tree
 * to bind, and bind can also be called on a tree built elsewhere. bind checks twenty-six child IDs
 * in a fixed order, stops at the first one that is missing and throws a NullPointerException
 * naming it. It builds the object only when all of them are present. The top view must be a
 * FrameLayout, which getRoot returns, and no separate public field holds it.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Every view field is final and public and is set once in the private constructor. Since bind
 * checks each view first, none is ever null on a live instance.
 */
public final class FragmentAccountSecurityBinding implements ViewBinding {
    /**
     * Top view of the layout after bind's cast; getRoot is the only way to reach it, because no
     * public field holds the same object.
     */
    private final FrameLayout rootView;

    public final ImageButton accountSecurityBack;

    public final ScrollView accountSecurityContent;

    public final TextView accountSecurityDingtalkButton;

    public final LinearLayout accountSecurityDingtalkCard;

    public final View accountSecurityDingtalkDivider;

    public final TextView accountSecurityDingtalkTitle;

    public final TextView accountSecurityFeishuButton;

    public final LinearLayout accountSecurityFeishuCard;

    public final View accountSecurityFeishuDivider;

    public final TextView accountSecurityFeishuTitle;

    public final ProgressBar accountSecurityLoading;

    public final TextView accountSecurityPhoneButton;

    public final LinearLayout accountSecurityPhoneCard;

    public final TextView accountSecurityPhoneHint;

    public final View accountSecurityPhonePlatformDivider;

    public final TextView accountSecurityPhoneTitle;

    public final LinearLayout accountSecurityPlatformCard;

    public final LinearLayout accountSecuritySmsCard;

    public final TextView accountSecuritySmsSummary;

    /**
     * Typed as the material switch class, so bind throws ClassCastException if the view under
     * account_security_sms_switch is a plain Switch or any other view.
     */
    public final SwitchMaterial accountSecuritySmsSwitch;

    public final TextView accountSecuritySmsTitle;

    public final TextView accountSecurityWechatButton;

    public final LinearLayout accountSecurityWechatCard;

    public final TextView accountSecurityWechatTitle;

    /**
     * This name is used as it stands; like the other fields it is resolved from R.id.et_login_14
     * and is just as required.
     */
    public final LinearLayout etLogin14;

    public final TextView etLogin29;

    /**
     * Parameter order must match the argument order in bind exactly. Many neighbouring parameters
     * share a type, such as TextView or LinearLayout, so a swapped pair would still compile but
     * would put views in the wrong fields.
     */
    private FragmentAccountSecurityBinding(FrameLayout rootView, ImageButton accountSecurityBack,
            ScrollView accountSecurityContent, TextView accountSecurityDingtalkButton,
            LinearLayout accountSecurityDingtalkCard, View accountSecurityDingtalkDivider,
            TextView accountSecurityDingtalkTitle, TextView accountSecurityFeishuButton,
            LinearLayout accountSecurityFeishuCard, View accountSecurityFeishuDivider,
            TextView accountSecurityFeishuTitle, ProgressBar accountSecurityLoading,
            TextView accountSecurityPhoneButton, LinearLayout accountSecurityPhoneCard,
            TextView accountSecurityPhoneHint, View accountSecurityPhonePlatformDivider,
            TextView accountSecurityPhoneTitle, LinearLayout accountSecurityPlatformCard,
            LinearLayout accountSecuritySmsCard, TextView accountSecuritySmsSummary,
            SwitchMaterial accountSecuritySmsSwitch, TextView accountSecuritySmsTitle,
            TextView accountSecurityWechatButton, LinearLayout accountSecurityWechatCard,
            TextView accountSecurityWechatTitle, LinearLayout etLogin14, TextView etLogin29) {
        this.rootView = rootView;
        this.accountSecurityBack = accountSecurityBack;
        this.accountSecurityContent = accountSecurityContent;
        this.accountSecurityDingtalkButton = accountSecurityDingtalkButton;
        this.accountSecurityDingtalkCard = accountSecurityDingtalkCard;
        this.accountSecurityDingtalkDivider = accountSecurityDingtalkDivider;
        this.accountSecurityDingtalkTitle = accountSecurityDingtalkTitle;
        this.accountSecurityFeishuButton = accountSecurityFeishuButton;
        this.accountSecurityFeishuCard = accountSecurityFeishuCard;
        this.accountSecurityFeishuDivider = accountSecurityFeishuDivider;
        this.accountSecurityFeishuTitle = accountSecurityFeishuTitle;
        this.accountSecurityLoading = accountSecurityLoading;
        this.accountSecurityPhoneButton = accountSecurityPhoneButton;
        this.accountSecurityPhoneCard = accountSecurityPhoneCard;
        this.accountSecurityPhoneHint = accountSecurityPhoneHint;
        this.accountSecurityPhonePlatformDivider = accountSecurityPhonePlatformDivider;
        this.accountSecurityPhoneTitle = accountSecurityPhoneTitle;
        this.accountSecurityPlatformCard = accountSecurityPlatformCard;
        this.accountSecuritySmsCard = accountSecuritySmsCard;
        this.accountSecuritySmsSummary = accountSecuritySmsSummary;
        this.accountSecuritySmsSwitch = accountSecuritySmsSwitch;
        this.accountSecuritySmsTitle = accountSecuritySmsTitle;
        this.accountSecurityWechatButton = accountSecurityWechatButton;
        this.accountSecurityWechatCard = accountSecurityWechatCard;
        this.accountSecurityWechatTitle = accountSecurityWechatTitle;
        this.etLogin14 = etLogin14;
        this.etLogin29 = etLogin29;
    }

    /**
     * Returns the same FrameLayout that bind cast from its argument, so callers can attach or
     * inspect the whole screen.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent and no attaching. The top view then gets no container layout params,
     * and the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static FragmentAccountSecurityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout params when present. Attaching is done by hand afterwards, so the
     * view passed to bind is always the layout's own top view.
     */
    @NonNull
    public static FragmentAccountSecurityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, because a true value would make inflate return the
        // parent, which is not the FrameLayout that bind expects.
        View root = inflater.inflate(R.layout.fragment_account_security, parent, false);
        // If attachToParent is true while parent is null, addView throws NullPointerException
        // after the layout has already been inflated.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves all twenty-six required children beneath rootView. The order of the checks decides
     * which ID is reported when several are absent, since only the first miss is named.
     */
    @NonNull
    public static FragmentAccountSecurityBinding bind(@NonNull View rootView) {
        // Each lookup keeps its ID so that a missing view can be reported by resource name.
        int id;
        // Breaking out of this labeled block leaves id at the failing lookup's value and jumps
        // past the return to the error code. The block cannot end normally, because its last
        // statement is a return.
        missingId: {
            id = R.id.account_security_back;
            // Each result is cast to the declared local type on assignment, so a view with the
            // right ID but a different class throws ClassCastException here rather than being
            // reported as missing.
            ImageButton accountSecurityBack = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityBack == null) {
                break missingId;
            }

            id = R.id.account_security_content;
            ScrollView accountSecurityContent = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityContent == null) {
                break missingId;
            }

            id = R.id.account_security_dingtalk_button;
            TextView accountSecurityDingtalkButton = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityDingtalkButton == null) {
                break missingId;
            }

            id = R.id.account_security_dingtalk_card;
            LinearLayout accountSecurityDingtalkCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityDingtalkCard == null) {
                break missingId;
            }

            id = R.id.account_security_dingtalk_divider;
            View accountSecurityDingtalkDivider = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityDingtalkDivider == null) {
                break missingId;
            }

            id = R.id.account_security_dingtalk_title;
            TextView accountSecurityDingtalkTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityDingtalkTitle == null) {
                break missingId;
            }

            id = R.id.account_security_feishu_button;
            TextView accountSecurityFeishuButton = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityFeishuButton == null) {
                break missingId;
            }

            id = R.id.account_security_feishu_card;
            LinearLayout accountSecurityFeishuCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityFeishuCard == null) {
                break missingId;
            }

            id = R.id.account_security_feishu_divider;
            View accountSecurityFeishuDivider = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityFeishuDivider == null) {
                break missingId;
            }

            id = R.id.account_security_feishu_title;
            TextView accountSecurityFeishuTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityFeishuTitle == null) {
                break missingId;
            }

            id = R.id.account_security_loading;
            ProgressBar accountSecurityLoading = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityLoading == null) {
                break missingId;
            }

            id = R.id.account_security_phone_button;
            TextView accountSecurityPhoneButton = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPhoneButton == null) {
                break missingId;
            }

            id = R.id.account_security_phone_card;
            LinearLayout accountSecurityPhoneCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPhoneCard == null) {
                break missingId;
            }

            id = R.id.account_security_phone_hint;
            TextView accountSecurityPhoneHint = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPhoneHint == null) {
                break missingId;
            }

            id = R.id.account_security_phone_platform_divider;
            View accountSecurityPhonePlatformDivider = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPhonePlatformDivider == null) {
                break missingId;
            }

            id = R.id.account_security_phone_title;
            TextView accountSecurityPhoneTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPhoneTitle == null) {
                break missingId;
            }

            id = R.id.account_security_platform_card;
            LinearLayout accountSecurityPlatformCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityPlatformCard == null) {
                break missingId;
            }

            id = R.id.account_security_sms_card;
            LinearLayout accountSecuritySmsCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecuritySmsCard == null) {
                break missingId;
            }

            id = R.id.account_security_sms_summary;
            TextView accountSecuritySmsSummary = ViewBindings.findChildViewById(rootView, id);
            if (accountSecuritySmsSummary == null) {
                break missingId;
            }

            id = R.id.account_security_sms_switch;
            SwitchMaterial accountSecuritySmsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (accountSecuritySmsSwitch == null) {
                break missingId;
            }

            id = R.id.account_security_sms_title;
            TextView accountSecuritySmsTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountSecuritySmsTitle == null) {
                break missingId;
            }

            id = R.id.account_security_wechat_button;
            TextView accountSecurityWechatButton = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityWechatButton == null) {
                break missingId;
            }

            id = R.id.account_security_wechat_card;
            LinearLayout accountSecurityWechatCard = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityWechatCard == null) {
                break missingId;
            }

            id = R.id.account_security_wechat_title;
            TextView accountSecurityWechatTitle = ViewBindings.findChildViewById(rootView, id);
            if (accountSecurityWechatTitle == null) {
                break missingId;
            }

            // Looked up and required exactly like the account_security_* views, so a layout
            // without et_login_14 makes bind throw even though its naming differs from the rest.
            id = R.id.et_login_14;
            LinearLayout etLogin14 = ViewBindings.findChildViewById(rootView, id);
            if (etLogin14 == null) {
                break missingId;
            }

            id = R.id.et_login_29;
            TextView etLogin29 = ViewBindings.findChildViewById(rootView, id);
            if (etLogin29 == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after every child check passes. A tree with the
            // wrong top type therefore fails with ClassCastException rather than with a
            // missing-view error.
            return new FragmentAccountSecurityBinding((FrameLayout) rootView, accountSecurityBack,
                    accountSecurityContent, accountSecurityDingtalkButton, accountSecurityDingtalkCard,
                    accountSecurityDingtalkDivider, accountSecurityDingtalkTitle,
                    accountSecurityFeishuButton, accountSecurityFeishuCard, accountSecurityFeishuDivider,
                    accountSecurityFeishuTitle, accountSecurityLoading, accountSecurityPhoneButton,
                    accountSecurityPhoneCard, accountSecurityPhoneHint, accountSecurityPhonePlatformDivider,
                    accountSecurityPhoneTitle, accountSecurityPlatformCard, accountSecuritySmsCard,
                    accountSecuritySmsSummary, accountSecuritySmsSwitch, accountSecuritySmsTitle,
                    accountSecurityWechatButton, accountSecurityWechatCard, accountSecurityWechatTitle,
                    etLogin14, etLogin29);
        }
        // Example: if the tree has every view up to account_security_sms_card but lacks
        // account_security_sms_summary, id holds R.id.account_security_sms_summary. The message
        // then reads Missing required view with ID: followed by a name in the form
        // package:id/account_security_sms_summary.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers of bind and the inflate methods are not
        // forced to catch it, and no binding object exists at this point.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
