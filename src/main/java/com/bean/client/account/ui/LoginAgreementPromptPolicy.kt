/*
 * Decides whether a one-key login click or its token callback should open the fallback agreement
 * sheet, and whether a later callback should be dropped. Both show checks need the agreement
 * unchecked and the SDK privacy alert disabled, which it is by default. They then match the action
 * or code and the payload against the login-button markers in isOneKeyLoginButtonClick. The caller
 * keeps the interception state and passes it back in.
 */
package com.bean.client.account.ui

/**
 * 登录页协议确认流程策略。
 */
object LoginAgreementPromptPolicy {
    /** 是否显示 SDK 隐私弹窗。 */
    const val showSdkPrivacyAlert: Boolean = false
    /** 是否使用 SDK 隐私弹窗遮罩。 */
    const val useSdkPrivacyAlertMask: Boolean = false
    /** 隐私弹窗确认后是否自动登录；保持关闭。 */
    const val autoLoginAfterPrivacyAlertConfirm: Boolean = false

    private const val ACTION_CLICK_PRIVACY_ALERT_CONFIRM = "sdk.click.privacyalert.confirm"
    private const val ACTION_AUTH_PAGE_LOGIN = ".authpage.login"
    /**
     * This code is matched exactly against the action or callback code, and also as a substring
     * anywhere in the payload.
     */
    private const val CODE_USER_LOGIN_BUTTON = "700002"

    /**
     * 是否为 SDK 隐私弹窗的确认动作。
     */
    fun isPrivacyAlertConfirm(action: String): Boolean = action == ACTION_CLICK_PRIVACY_ALERT_CONFIRM

    /**
     * 协议未同意时，点击一键登录应弹兜底协议页。
     */
    fun shouldShowFallbackSheetForAuthUiClick(
        action: String,
        payload: String,
        protocolChecked: Boolean,
        sdkPrivacyAlertEnabled: Boolean = showSdkPrivacyAlert,
    ): Boolean = !protocolChecked && !sdkPrivacyAlertEnabled && isOneKeyLoginButtonClick(action, payload)

    /**
     * 兜底协议页已拦截时，随后到达的一键登录回调应丢弃。
     */
    fun shouldIgnoreFallbackSheetTokenCallback(
        code: String?,
        payload: String,
        fallbackSheetIntercepted: Boolean,
    ): Boolean {
        // Callbacks are dropped only when the caller reports that the fallback sheet already
        // intercepted the click.
        if (!fallbackSheetIntercepted) return false
        // A null code becomes empty, so only the payload can match; a payload that contains the
        // button code still returns true.
        return isOneKeyLoginButtonClick(code.orEmpty(), payload)
    }

    /**
     * 协议未同意时，一键登录的回调应弹兜底协议页。
     */
    fun shouldShowFallbackSheetForTokenCallback(
        code: String?,
        payload: String,
        protocolChecked: Boolean,
        sdkPrivacyAlertEnabled: Boolean = showSdkPrivacyAlert,
    ): Boolean = !protocolChecked && !sdkPrivacyAlertEnabled && isOneKeyLoginButtonClick(code.orEmpty(), payload)

    /** 按动作或回调内容中的登录按钮码判定是否点击了一键登录。 */
    private fun isOneKeyLoginButtonClick(
        action: String,
        payload: String,
    ): Boolean = action == ACTION_AUTH_PAGE_LOGIN ||
        action == CODE_USER_LOGIN_BUTTON ||
        payload == CODE_USER_LOGIN_BUTTON ||
        payload.contains(CODE_USER_LOGIN_BUTTON)
}
