/*
 * Runs phone-number one-key login through an auth SDK that is reached only by reflection, and
 * turns the SDK's callbacks into a single AliyunOneKeyLoginResult for a suspending caller.
 * requestLoginToken posts its setup to the main thread. The setup builds a proxy token listener,
 * obtains the SDK helper, applies UI config, custom views and a click listener, and then calls
 * getLoginToken. Token callbacks go through handleTokenCallback, and finishLoginOnce lets only the
 * first result resume the coroutine. Login and social-login taps are gated on the SDK's agreement
 * checkbox. When it is unchecked, an in-page overlay is shown, or a fallback dialog if the overlay
 * is unavailable. After the user agrees, the SDK's own login button is clicked again. The fields
 * that tie these steps together are the overlay, the dialog, the suppress flag, the hidden
 * protocol views and a weak reference to the SDK's auth activity, which lifecycle callbacks keep
 * current.
 */
package com.bean.client.account.aliyun

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bean.client.account.R
import com.bean.client.account.auth.ThirdPartyLoginApps
import com.bean.client.account.ui.LoginAgreementPromptPolicy
import com.bean.client.account.ui.LoginAgreementSheetLayout
import com.bean.client.account.ui.LoginOneKeyResultPolicy
import com.bean.client.account.ui.LoginSocialEntry
import com.bean.client.account.ui.LoginSocialEntryPolicy
import com.bean.client.account.ui.buildLoginAgreementSheetContent
import com.bean.client.account.ui.loginAgreementSheetMetrics
import com.bean.client.account.ui.showLoginAgreementSheet
import com.bean.client.account.ui.updateLoginAgreementSheetBody
import com.bean.client.data.remote.AliyunOneKeyLoginSecureConfig
import com.bean.client.data.remote.ApiConstants
import com.bean.client.shell.ui.applyBeanAppDialogCloseIconStyle
import com.bean.client.shell.ui.applyFrostedGlassDialogBackground

import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * secureConfigProvider is called again on every read, in isConfigured and in each
 * requestLoginToken, so a changed secure config takes effect on the next call without a new
 * gateway.
 */
class AliyunOneKeyLoginGateway(
    private val app: Application,
    private val secureConfigProvider: () -> AliyunOneKeyLoginSecureConfig = {
        AliyunOneKeyLoginSecureConfig()
    }
) {
    // All SDK setup in requestLoginToken and quitLoginPage is posted here, so the SDK is driven
    // from the main looper even when the coroutine runs elsewhere.
    private val mainHandler = Handler(Looper.getMainLooper())
    // Set when the fallback agreement sheet opens from an auth-page button click. The token
    // callback that the SDK then sends for that same press is dropped once, and the flag is
    // cleared when it is consumed in handleTokenCallback.
    private val suppressNextAuthPageLoginButtonCallback = AtomicBoolean(false)
    // Each pair holds a protocol view and the visibility it had before the overlay hid it. While
    // this list is non-empty, the saved originals are not overwritten by a second hide.
    private var hiddenAuthPageProtocolViews: List<Pair<View, Int>> = emptyList()
    // Non-null while the fallback dialog is tracked. While it is showing, a second agreement
    // prompt is refused.
    private var agreementDialog: Dialog? = null
    // Replaced each time the custom auth views are registered, so it points at the overlay of the
    // latest request.
    private var authPageAgreementOverlay: View? = null
    // Pending action for the overlay's agree button. It is cleared by
    // hideAuthPageAgreementOverlay, so it runs at most once per showing.
    private var authPageAgreementAfterChecked: (() -> Unit)? = null
    // Held weakly so the gateway does not keep the SDK's auth activity alive. It is set on resume
    // and cleared on destroy by the tracker.
    private var currentAuthPageActivityRef: WeakReference<Activity>? = null

    // Registers the lifecycle tracker once per gateway instance, before any login, so the auth
    // page activity can be seen as soon as it resumes.
    init {
        registerAuthPageActivityTracker()
    }

    // Checks only authSdkInfo. requestLoginToken instead reads the first entry of
    // authSdkInfoCandidates.
    fun isConfigured(): Boolean = secureConfigProvider().authSdkInfo.isNotBlank()

    // Loading the two classes by name is the whole check. Any throwable, such as
    // ClassNotFoundException, gives false, and method signatures are not checked here.
    fun isSdkAvailable(): Boolean = runCatching {
        Class.forName(CLASS_PHONE_AUTH_HELPER)
        Class.forName(CLASS_TOKEN_RESULT_LISTENER)
    }.isSuccess

    // Suspends until one result is produced. The two local checks resume immediately, and every
    // other path resumes later through finishLoginOnce from a token callback, a click handler or a
    // setup failure.
    suspend fun requestLoginToken(activity: Activity): AliyunOneKeyLoginResult =
        suspendCancellableCoroutine { continuation ->
            val authSdkInfoCandidate = secureConfigProvider().authSdkInfoCandidates.firstOrNull()
            // With no candidate, the request fails before the SDK is touched.
            if (authSdkInfoCandidate == null) {
                continuation.resume(
                    AliyunOneKeyLoginResult.Failure(
                        message = "一键登录尚未配置认证方案",
                        code = "LOCAL_SECRET_MISSING"
                    )
                )
                return@suspendCancellableCoroutine
            }
            // Checked after the config so that a missing secret is reported ahead of a missing
            // SDK.
            if (!isSdkAvailable()) {
                continuation.resume(
                    AliyunOneKeyLoginResult.Failure(
                        message = "一键登录 SDK 未接入，请先添加阿里云号码认证 AAR",
                        code = "LOCAL_SDK_MISSING"
                    )
                )
                return@suspendCancellableCoroutine
            }

            // Shared by every finish lambda of this request. The first compareAndSet wins and
            // later results are dropped.
            val completed = AtomicBoolean(false)
            // The setup runs as a later main-thread message even if the caller is already on the
            // main thread, so it starts after requestLoginToken has registered its cancellation
            // handler.
            mainHandler.post {
                try {
                    val helperClass = Class.forName(CLASS_PHONE_AUTH_HELPER)
                    val listenerClass = Class.forName(CLASS_TOKEN_RESULT_LISTENER)
                    // Both are declared before the proxy is built so that the proxy lambda can
                    // read helper once getInstance has assigned it.
                    var listener: Any? = null
                    var helper: Any? = null
                    listener = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf(listenerClass)
                    ) { _, method, args ->
                        val currentHelper = helper
                        // Only the two token methods are forwarded. Any other method call on the
                        // proxy returns null and does nothing.
                        if (currentHelper != null &&
                            (method.name == "onTokenSuccess" || method.name == "onTokenFailed")
                        ) {
                            // The payload is the string form of the first argument, or an empty
                            // string when there are no arguments. With an empty string, the JSON
                            // parse fails and no code or token can be found.
                            val payload = args?.firstOrNull()?.toString().orEmpty()
                            handleTokenCallback(
                                activity = activity,
                                helperClass = helperClass,
                                helper = currentHelper,
                                payload = payload,
                                successCallback = method.name == "onTokenSuccess",
                                finish = { result -> finishLoginOnce(completed, continuation, result) }
                            )
                        }
                        // Returning null is what the proxy yields for the listener's callbacks.
                        null
                    }

                    // The first choice is a getInstance whose two parameters accept the
                    // Application and the listener type. The fallback takes any two-parameter
                    // getInstance whose first parameter accepts the Application.
                    val getInstance = helperClass.methods.firstOrNull {
                        it.name == "getInstance" &&
                            it.parameterTypes.size == 2 &&
                            it.parameterTypes[0].isAssignableFrom(app.javaClass) &&
                            it.parameterTypes[1].isAssignableFrom(listenerClass)
                    } ?: helperClass.methods.firstOrNull {
                        // The second parameter is not checked in this fallback, so invoke may
                        // still throw if it does not accept the proxy. The catch below turns that
                        // into a Failure.
                        it.name == "getInstance" &&
                            it.parameterTypes.size == 2 &&
                            it.parameterTypes[0].isAssignableFrom(app.javaClass)
                    } ?: error("PhoneNumberAuthHelper.getInstance(Context, TokenResultListener) not found")

                    // getInstance is static, so the receiver is null. A null return throws
                    // IllegalStateException, which the catch reports with code
                    // "IllegalStateException".
                    helper = getInstance.invoke(null, app, listener)
                        ?: error("PhoneNumberAuthHelper.getInstance returned null")

                    // Steps run in this order: listener, reporter, clearPreInfo, auth info, UI
                    // config, click listener, page flags and finally getLoginToken. The
                    // configuration has to be in place before the page is requested.
                    requireNotNull(helper).apply {
                        // Each invokeIfExists call quietly does nothing when the SDK has no
                        // matching method.
                        invokeIfExists(helperClass, this, "setAuthListener", listener)
                        // The reporter's logger is turned off only when getReporter exists and
                        // returns a non-null object.
                        invokeIfExists(helperClass, this, "getReporter").value
                            ?.let { reporter -> invokeIfExists(reporter.javaClass, reporter, "setLoggerEnable", false) }
                        invokeIfExists(helperClass, this, "clearPreInfo")
                        // Logs the length, source and flags of the auth info, never its value.
                        Log.i(
                            TAG,
                            "event=auth_sdk_info_ready source=${authSdkInfoCandidate.source} chars=${authSdkInfoCandidate.value.length} rawChars=${authSdkInfoCandidate.rawChars} duplicated=${authSdkInfoCandidate.duplicated}"
                        )
                        invokeIfExists(helperClass, this, "setAuthSDKInfo", authSdkInfoCandidate.value)
                        // applyAuthUiConfig also registers the custom views, and those views need
                        // the finish lambda because social login can end the request.
                        applyAuthUiConfig(
                            activity,
                            helperClass,
                            this
                        ) { result -> finishLoginOnce(completed, continuation, result) }
                        // Passes true for closeAuthPageReturnBack on the helper.
                        invokeIfExists(helperClass, this, "closeAuthPageReturnBack", true)
                        // The click listener is set after the UI config and before getLoginToken,
                        // so clicks on the first page shown are already handled.
                        registerAuthUiClickListener(
                            activity,
                            helperClass,
                            this
                        ) { result -> finishLoginOnce(completed, continuation, result) }
                        invokeIfExists(helperClass, this, "setAuthPageUseDayLight", true)
                        invokeIfExists(helperClass, this, "keepAllPageHideNavigationBar")
                        invokeIfExists(helperClass, this, "expandAuthPageCheckedScope", true)
                        Log.i(TAG, "event=get_login_token_start timeoutMs=$LOGIN_TIMEOUT_MS")
                        // The timeout goes in as an Int. A getLoginToken overload declared with a
                        // long parameter would not match, because Long is not assignable from
                        // Integer after wrap, and invoked would be false.
                        val getLoginToken = invokeIfExists(
                            helperClass,
                            this,
                            "getLoginToken",
                            activity,
                            LOGIN_TIMEOUT_MS
                        )
                        // invoked is false only when no overload matched. In that case the request
                        // ends with LOCAL_METHOD_MISSING and no page is opened.
                        if (!getLoginToken.invoked) {
                            finishLoginOnce(
                                completed,
                                continuation,
                                AliyunOneKeyLoginResult.Failure(
                                    message = "一键登录 SDK 方法不匹配",
                                    code = "LOCAL_METHOD_MISSING"
                                )
                            )
                        } else {
                            Log.i(TAG, "event=get_login_token_invoked")
                        }
                    }
                } catch (error: Throwable) {
                    // Any throwable during setup, such as reflection errors or an exception thrown
                    // inside an SDK method, ends the request with the exception's simple class
                    // name as the code.
                    Log.w(TAG, "Aliyun one-key login failed to start", error)
                    finishLoginOnce(
                        completed,
                        continuation,
                        AliyunOneKeyLoginResult.Failure(
                            message = "一键登录启动失败",
                            code = error.javaClass.simpleName
                        )
                    )
                }
            }

            // After cancellation, any later callback finds completed already set and is dropped.
            // The SDK page itself is not closed here.
            continuation.invokeOnCancellation {
                completed.set(true)
            }
        }

    // Both guards are needed. The CAS stops a second result from this request, and isActive stops
    // a resume after cancellation won the race.
    private fun finishLoginOnce(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<AliyunOneKeyLoginResult>,
        result: AliyunOneKeyLoginResult
    ) {
        if (completed.compareAndSet(false, true) && continuation.isActive) {
            continuation.resume(result)
        }
    }

    // Any throwable stops the rest of this method, including registerAuthPageCustomViews, and is
    // only logged. Login still goes ahead with whatever config was already applied.
    private fun applyAuthUiConfig(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ) {
        try {
            val builderClass = Class.forName(CLASS_AUTH_UI_CONFIG_BUILDER)
            // The builder is created with its no-argument constructor. All later setters are
            // looked up by name, so a setter the SDK lacks is skipped.
            val builder = builderClass.getDeclaredConstructor().newInstance()
            // The page background is a LoginAuthBackgroundDrawable built from the activity's
            // resources.
            invokeIfExists(
                builderClass,
                builder,
                "setPageBackgroundDrawable",
                LoginAuthBackgroundDrawable(activity.resources)
            )
            // The SDK's navigation bar and its back button are both hidden.
            invokeIfExists(builderClass, builder, "setNavHidden", true)
            invokeIfExists(builderClass, builder, "setNavReturnHidden", true)
            invokeIfExists(builderClass, builder, "setNavText", "")
            invokeIfExists(builderClass, builder, "setNavColor", AUTH_PAGE_STATUS_BAR_COLOR)
            invokeIfExists(builderClass, builder, "setNavTextColor", Color.BLACK)
            // The status bar uses AUTH_PAGE_STATUS_BAR_COLOR with the light flag, so the status
            // bar icons draw dark.
            invokeIfExists(builderClass, builder, "setStatusBarColor", AUTH_PAGE_STATUS_BAR_COLOR)
            invokeIfExists(builderClass, builder, "setBottomNavColor", Color.WHITE)
            invokeIfExists(builderClass, builder, "setLightColor", true)
            invokeIfExists(builderClass, builder, "setStatusBarUIFlag", View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            // These colors apply to the SDK's web page for agreement links, not to the main auth
            // page.
            invokeIfExists(builderClass, builder, "setWebViewStatusBarColor", AUTH_WEB_NAV_COLOR)
            invokeIfExists(builderClass, builder, "setWebNavColor", AUTH_WEB_NAV_COLOR)
            invokeIfExists(builderClass, builder, "setWebNavTextColor", Color.WHITE)
            invokeIfExists(builderClass, builder, "setWebHiddeProgress", true)
            invokeIfExists(builderClass, builder, "setLogoHidden", true)
            invokeIfExists(builderClass, builder, "setNumberColor", Color.BLACK)
            // Passing Int 32 matches only an int or Integer parameter. A float parameter would not
            // match and the setter would be skipped.
            invokeIfExists(builderClass, builder, "setNumberSizeDp", 32)
            invokeIfExists(builderClass, builder, "setNumberTypeface", Typeface.DEFAULT_BOLD)
            // 0f is passed as a Float, so only a float parameter matches here.
            invokeIfExists(builderClass, builder, "setNumberTextSpace", 0f)
            // Positions are given as authBodyY of a full-screen Y value. For example,
            // authBodyY(349) = 349 - 116 = 233.
            invokeIfExists(builderClass, builder, "setNumFieldOffsetY", authBodyY(349))
            invokeIfExists(builderClass, builder, "setSloganText", "本机号码")
            invokeIfExists(builderClass, builder, "setSloganTextColor", Color.parseColor("#80000000"))
            invokeIfExists(builderClass, builder, "setSloganTextSizeDp", 14)
            invokeIfExists(builderClass, builder, "setSloganOffsetY", authBodyY(315))
            // The button is 334 by 48 at authBodyY(427) = 311, the same size and offset as the
            // transparent interceptor view that is laid over it.
            invokeIfExists(builderClass, builder, "setLogBtnText", "一键登录")
            invokeIfExists(builderClass, builder, "setLogBtnTextSizeDp", 14)
            invokeIfExists(builderClass, builder, "setLogBtnTextColor", Color.WHITE)
            invokeIfExists(
                builderClass,
                builder,
                "setLogBtnBackgroundDrawable",
                activity.getDrawable(R.drawable.bg_login_primary_black)
            )
            invokeIfExists(builderClass, builder, "setLogBtnWidth", 334)
            invokeIfExists(builderClass, builder, "setLogBtnHeight", 48)
            invokeIfExists(builderClass, builder, "setLogBtnOffsetY", authBodyY(427))
            invokeIfExists(builderClass, builder, "setLogBtnToastHidden", true)
            // The switch text sits at authBodyY(499) = 383.
            invokeIfExists(builderClass, builder, "setSwitchAccText", "其他号码登录")
            invokeIfExists(builderClass, builder, "setSwitchAccTextSizeDp", 14)
            invokeIfExists(builderClass, builder, "setSwitchAccTextColor", Color.parseColor("#80000000"))
            invokeIfExists(builderClass, builder, "setSwitchOffsetY", authBodyY(499))
            // The two agreement links take their titles from string resources and their URLs from
            // ApiConstants.
            invokeIfExists(
                builderClass,
                builder,
                "setAppPrivacyOne",
                activity.getString(R.string.login_agreement_sheet_user_agreement),
                ApiConstants.USER_AGREEMENT_URL
            )
            invokeIfExists(
                builderClass,
                builder,
                "setAppPrivacyTwo",
                activity.getString(R.string.login_agreement_sheet_privacy),
                ApiConstants.PRIVACY_POLICY_URL
            )
            // The first color is the base privacy text color and the second is the link color.
            invokeIfExists(
                builderClass,
                builder,
                "setAppPrivacyColor",
                Color.parseColor("#66000000"),
                Color.BLACK
            )
            invokeIfExists(builderClass, builder, "setPrivacyTextSizeDp", 13)
            // The privacy row is placed from the bottom of the screen, not from a fixed body
            // offset. See privacyAgreementOffsetY.
            invokeIfExists(builderClass, builder, "setPrivacyOffsetY", privacyAgreementOffsetY(activity))
            invokeIfExists(builderClass, builder, "setPrivacyMargin", 20)
            // Empty prefix, suffix and connector texts leave only the linked titles in the privacy
            // line.
            invokeIfExists(builderClass, builder, "setPrivacyBefore", "")
            invokeIfExists(builderClass, builder, "setPrivacyEnd", "")
            invokeIfExists(builderClass, builder, "setPrivacyConectTexts", arrayOf(""))
            // The checkbox starts unchecked. That is why the login and social taps go through
            // runAfterProtocolChecked.
            invokeIfExists(builderClass, builder, "setPrivacyState", false)
            invokeIfExists(builderClass, builder, "setCheckboxHidden", false)
            invokeIfExists(builderClass, builder, "setCheckBoxWidth", 16)
            invokeIfExists(builderClass, builder, "setCheckBoxHeight", 16)
            invokeIfExists(
                builderClass,
                builder,
                "setUncheckedImgDrawable",
                activity.getDrawable(R.drawable.ic_login_unchecked)
            )
            invokeIfExists(
                builderClass,
                builder,
                "setCheckedImgDrawable",
                activity.getDrawable(R.drawable.ic_login_checked)
            )
            // The vendor prefix and suffix are set to empty strings.
            invokeIfExists(builderClass, builder, "setVendorPrivacyPrefix", "")
            invokeIfExists(builderClass, builder, "setVendorPrivacySuffix", "")
            // Adds the privacy-alert settings to the same builder, so they must come before
            // create.
            configurePrivacyAlert(activity, builderClass, builder)
            invokeIfExists(
                builderClass,
                builder,
                "setScreenOrientation",
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            )
            // If create is missing or returns null, no config is applied. The custom views below
            // are still registered.
            val config = invokeIfExists(builderClass, builder, "create").value
            config?.let { invokeIfExists(helperClass, helper, "setAuthUIConfig", it) }
            registerAuthPageCustomViews(activity, helperClass, helper, finish)
        } catch (error: Throwable) {
            Log.w(TAG, "Aliyun auth UI config skipped", error)
        }
    }

    // Configures the SDK's own privacy alert, which is not shown on its own because
    // setPrivacyAlertIsNeedShow is false. Its sizes come from the same LoginAgreementSheetLayout
    // as the app's sheet, and title, content, divider and close positions are all shifted down by
    // the same 30dp.
    private fun configurePrivacyAlert(activity: Activity, builderClass: Class<*>, builder: Any) {
        val layout = loginAgreementSheetLayout(activity)
        invokeIfExists(builderClass, builder, "setPrivacyAlertIsNeedShow", false)
        invokeIfExists(builderClass, builder, "setPrivacyAlertIsNeedAutoLogin", false)
        invokeIfExists(builderClass, builder, "setTapPrivacyAlertMaskCloseAlert", true)
        invokeIfExists(builderClass, builder, "setPrivacyAlertMaskIsNeedShow", false)
        invokeIfExists(builderClass, builder, "setPrivacyAlertMaskColor", Color.TRANSPARENT)
        invokeIfExists(builderClass, builder, "setPrivacyAlertMaskAlpha", 0f)
        // Width and height come from the layout chosen for the current screen width in dp.
        invokeIfExists(builderClass, builder, "setPrivacyAlertWidth", layout.widthDp)
        invokeIfExists(builderClass, builder, "setPrivacyAlertHeight", layout.heightDp)
        invokeIfExists(builderClass, builder, "setPrivacyAlertAlignment", Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        // The alert is bottom-aligned and then lifted by bottomInsetDp through a negative Y
        // offset.
        invokeIfExists(builderClass, builder, "setPrivacyAlertOffsetY", -layout.bottomInsetDp)
        // Transparent backgrounds let the frosted glass view registered in
        // registerPrivacyAlertCustomViews show through.
        invokeIfExists(builderClass, builder, "setPrivacyAlertBackgroundColor", Color.TRANSPARENT)
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleBackgroundColor", Color.TRANSPARENT)
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentBackgroundColor", Color.TRANSPARENT)
        invokeIfExists(builderClass, builder, "setPrivacyAlertAlpha", 1f)
        // All four corners use 26, which matches the dp(26) radius of the glass view.
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertCornerRadiusArray",
            intArrayOf(26, 26, 26, 26)
        )
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertTitleContent",
            "请阅读并同意以下条款"
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleTextSize", 16)
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleColor", Color.BLACK)
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertTitleTypeface",
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleAlignment", Gravity.START)
        // The title position is the layout's title point plus the shared 30dp shift.
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleOffsetX", layout.titleLeftDp)
        invokeIfExists(builderClass, builder, "setPrivacyAlertTitleOffsetY", layout.titleTopDp + 30)
        invokeIfExists(builderClass, builder, "setPrivacyAlertBefore", "")
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertEnd",
            activity.getString(R.string.login_agreement_sheet_terms)
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentTextSize", 16)
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertContentTypeface",
            Typeface.create("sans-serif", Typeface.NORMAL)
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentColor", Color.parseColor("#80000000"))
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentBaseColor", Color.parseColor("#80000000"))
        // The two agreement links and the operator term share one link color.
        invokeIfExists(builderClass, builder, "setPrivacyAlertOneColor", Color.parseColor("#B642D0"))
        invokeIfExists(builderClass, builder, "setPrivacyAlertTwoColor", Color.parseColor("#B642D0"))
        invokeIfExists(builderClass, builder, "setPrivacyAlertOperatorColor", Color.parseColor("#B642D0"))
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentAlignment", Gravity.START)
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentMarginLeft", layout.sdkContentMarginLeftDp)
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentMarginRight", 20)
        // The content starts at bodyTopDp + 30, keeping the same shift as the title.
        invokeIfExists(builderClass, builder, "setPrivacyAlertContentMarginTop", layout.bodyTopDp + 30)
        // The bottom margin leaves the content exactly bodyHeightDp tall. For example, with
        // heightDp 360, bodyTopDp 70 and bodyHeightDp 150, the margin is 360 - 30 - 70 - 150 =
        // 110.
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertContentMarginBottom",
            layout.heightDp - 30 - layout.bodyTopDp - layout.bodyHeightDp
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnContent", "同意并继续")
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnTextSize", 14)
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnTextColor", Color.WHITE)
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertBtnTypeface",
            Typeface.create("sans-serif", Typeface.NORMAL)
        )
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertBtnBackgroundImgDrawable",
            activity.getDrawable(R.drawable.bg_login_primary_black)
        )
        // Button size and margins come from the layout so that the button lines up with the app's
        // own sheet.
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnWidth", layout.buttonWidthDp)
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnHeigth", layout.buttonHeightDp)
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertBtnHorizontalMargin",
            layout.buttonHorizontalMarginDp
        )
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertBtnVerticalMargin",
            layout.buttonBottomMarginDp
        )
        invokeIfExists(
            builderClass,
            builder,
            "setPrivacyAlertBtnGrivaty",
            intArrayOf(Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL)
        )
        invokeIfExists(builderClass, builder, "setPrivacyAlertBtnOffsetY", 0)
        // The SDK's close button is hidden because a custom close view is registered instead.
        invokeIfExists(builderClass, builder, "setPrivacyAlertCloseBtnShow", false)
    }

    // Clears the earlier registrations and then adds six body views. One try covers them all, so a
    // throwable partway through skips the views after it. The privacy-alert views are registered
    // afterwards in every case.
    private fun registerAuthPageCustomViews(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ) {
        try {
            // Clears configs from an earlier request before adding new ones under the same keys.
            invokeIfExists(helperClass, helper, "removeAuthRegisterViewConfig")
            addAuthPageView(helperClass, helper, "bean_login_surface_guard", LoginAuthSurfaceGuardView(activity))
            addAuthPageView(helperClass, helper, "bean_login_brand_copy", buildBrandCopyView(activity))
            addAuthPageView(helperClass, helper, "bean_login_loading", buildLoginLoadingView(activity))
            // Placed over the SDK login button so that taps can be gated on the checkbox before
            // the SDK sees them.
            addAuthPageView(
                helperClass,
                helper,
                "bean_login_button_interceptor",
                buildOneKeyLoginInterceptor(activity, helperClass, helper)
            )
            addAuthPageView(
                helperClass,
                helper,
                "bean_login_social_row",
                buildSocialLoginRow(activity, helperClass, helper, finish)
            )
            // Building this view also stores it in authPageAgreementOverlay, so the overlay
            // belongs to this request's page.
            addAuthPageView(
                helperClass,
                helper,
                "bean_login_agreement_overlay",
                buildAuthPageAgreementOverlay(activity)
            )
        } catch (error: Throwable) {
            Log.w(TAG, "Aliyun custom auth views skipped", error)
        }

        // Runs outside the try above, so a failure in the body views does not stop the alert
        // views.
        registerPrivacyAlertCustomViews(activity, helperClass, helper)
    }

    private fun registerPrivacyAlertCustomViews(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any
    ) {
        try {
            invokeIfExists(helperClass, helper, "removePrivacyAuthRegisterViewConfig")
            // These views are registered on the privacy alert page, not on the main auth page.
            addPrivacyAlertView(helperClass, helper, "bean_login_privacy_alert_glass", buildPrivacyAlertGlassView(activity))
            addPrivacyAlertView(helperClass, helper, "bean_login_privacy_alert_divider", buildPrivacyAlertDividerView(activity))
            addPrivacyAlertView(helperClass, helper, "bean_login_privacy_alert_close", buildPrivacyAlertCloseButton(activity, helperClass, helper))
        } catch (error: Throwable) {
            Log.w(TAG, "Aliyun privacy alert custom views skipped", error)
        }
    }

    // Decorative only: it cannot be clicked and accessibility ignores it.
    private fun buildPrivacyAlertGlassView(activity: Activity): View {
        return View(activity).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            // A negative Z keeps it drawn behind its siblings at the default elevation.
            translationZ = -1f
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The glass radius dp(26) matches the alert's corner radius array.
            applyFrostedGlassDialogBackground(dp(26).toFloat())
        }
    }

    // Builds a thin rounded bar whose size and top-left position come from the layout's handle
    // fields.
    private fun buildPrivacyAlertHandleView(activity: Activity): View {
        val layout = loginAgreementSheetLayout(activity)
        return View(activity).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#1A000000"))
                cornerRadius = dp(1).toFloat()
            }
            layoutParams = FrameLayout.LayoutParams(
                dp(layout.handleWidthDp),
                dp(layout.handleHeightDp)
            ).apply {
                leftMargin = dp(layout.handleLeftDp)
                topMargin = dp(layout.handleTopDp)
            }
        }
    }

    // A full-width line one pixel tall, not 1dp, placed at dividerTopDp plus the shared 30dp
    // shift.
    private fun buildPrivacyAlertDividerView(activity: Activity): View {
        val layout = loginAgreementSheetLayout(activity)
        return View(activity).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            setBackgroundColor(Color.parseColor("#0A000000"))
            layoutParams = FrameLayout.LayoutParams(
                dp(layout.widthDp),
                1
            ).apply {
                topMargin = dp(layout.dividerTopDp + 30)
            }
        }
    }

    // A 44dp touch target around the layout's close position. The top margin of closeTopDp + 19 is
    // the shared +30 shift minus the same 11dp taken off the left, so the target grows 11dp up and
    // 11dp left.
    private fun buildPrivacyAlertCloseButton(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any
    ): View {
        val layout = loginAgreementSheetLayout(activity)
        return ImageView(activity).apply {
            applyBeanAppDialogCloseIconStyle()
            contentDescription = "关闭"
            layoutParams = FrameLayout.LayoutParams(
                dp(44),
                dp(44)
            ).apply {
                leftMargin = dp(layout.closeLeftDp - 11)
                topMargin = dp(layout.closeTopDp + 19)
            }
            setOnClickListener {
                // Asks the SDK to leave the privacy page. If quitPrivacyPage is missing, the tap
                // does nothing.
                invokeIfExists(helperClass, helper, "quitPrivacyPage")
            }
        }
    }

    // Wraps the view in an AuthRegisterViewConfig attached to the body root. A missing build
    // result returns quietly, but reflection failures throw to the caller's try.
    private fun addAuthPageView(
        helperClass: Class<*>,
        helper: Any,
        key: String,
        view: View
    ) {
        val builderClass = Class.forName(CLASS_AUTH_REGISTER_VIEW_CONFIG_BUILDER)
        // ROOT_VIEW_ID_BODY is read as a static int field, hence the null receiver.
        val rootViewId = Class.forName(CLASS_AUTH_REGISTER_ROOT_VIEW_ID)
            .getField("ROOT_VIEW_ID_BODY")
            .getInt(null)
        val builder = builderClass.getDeclaredConstructor().newInstance()
        invokeIfExists(builderClass, builder, "setView", view)
        invokeIfExists(builderClass, builder, "setRootViewId", rootViewId)
        val config = invokeIfExists(builderClass, builder, "build").value ?: return
        // The key identifies the view within this registration.
        invokeIfExists(helperClass, helper, "addAuthRegistViewConfig", key, config)
    }

    // Same as addAuthPageView, except the config is attached to the privacy alert page through
    // addPrivacyAuthRegistViewConfig.
    private fun addPrivacyAlertView(
        helperClass: Class<*>,
        helper: Any,
        key: String,
        view: View
    ) {
        val builderClass = Class.forName(CLASS_AUTH_REGISTER_VIEW_CONFIG_BUILDER)
        val rootViewId = Class.forName(CLASS_AUTH_REGISTER_ROOT_VIEW_ID)
            .getField("ROOT_VIEW_ID_BODY")
            .getInt(null)
        val builder = builderClass.getDeclaredConstructor().newInstance()
        invokeIfExists(builderClass, builder, "setView", view)
        invokeIfExists(builderClass, builder, "setRootViewId", rootViewId)
        val config = invokeIfExists(builderClass, builder, "build").value ?: return
        invokeIfExists(helperClass, helper, "addPrivacyAuthRegistViewConfig", key, config)
    }

    // A 138dp-tall strip at authBodyY(142) = 26 that holds the slogan image scaled to fit.
    private fun buildBrandCopyView(activity: Activity): View {
        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(138)
            ).apply {
                topMargin = dp(authBodyY(142))
            }

            val logo = ImageView(activity).apply {
                setImageResource(R.drawable.img_login_slogan)
                contentDescription = activity.getString(R.string.login_title)
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    dp(142)
                ).apply {
                    topMargin = 0
                }
            }
            addView(logo)
        }
    }

    // A 20dp image at left 211dp and top authBodyY(441) = 325, which is inside the login button's
    // area at 311 to 359. It ignores touches and accessibility.
    private fun buildLoginLoadingView(activity: Activity): View {
        return ImageView(activity).apply {
            setImageResource(R.drawable.ic_login_loading)
            contentDescription = null
            isClickable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            layoutParams = FrameLayout.LayoutParams(dp(20), dp(20)).apply {
                leftMargin = dp(211)
                topMargin = dp(authBodyY(441))
            }
        }
    }

    // A transparent, clickable view with the login button's size and offset. It runs the checkbox
    // gate and then retries the SDK login.
    private fun buildOneKeyLoginInterceptor(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any
    ): View {
        return View(activity).apply {
            contentDescription = "一键登录"
            isClickable = true
            isFocusable = true
            background = null
            layoutParams = FrameLayout.LayoutParams(
                dp(334),
                dp(48),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ).apply {
                topMargin = dp(authBodyY(427))
            }
            setOnClickListener {
                // Prefers the live SDK auth activity, then the activity that hosts this view's
                // context, then the activity given at setup.
                val targetActivity = currentAuthPageActivityOr(findHostActivity(context) ?: activity)
                runAfterProtocolChecked(targetActivity, helperClass, helper) {
                    retryAuthPageLogin(targetActivity, helperClass, helper)
                }
            }
        }
    }

    // A full-screen dimmed layer holding the app's agreement sheet, hidden until
    // showAuthPageAgreementOverlay makes it visible. Because it is clickable, taps on the dim area
    // do not reach the page below.
    private fun buildAuthPageAgreementOverlay(activity: Activity): View {
        val metrics = loginAgreementSheetMetrics(activity)
        return FrameLayout(activity).apply {
            visibility = View.GONE
            isClickable = true
            isFocusable = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            // An alpha of 41 out of 255 gives roughly a 16 percent black dim.
            setBackgroundColor(Color.argb(41, 0, 0, 0))
            // The large Z keeps it drawn above the other registered body views.
            translationZ = 3000f
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            // onAgreed reads the pending action before hiding, because
            // hideAuthPageAgreementOverlay clears authPageAgreementAfterChecked.
            val content = buildLoginAgreementSheetContent(
                activity = activity,
                metrics = metrics,
                onClose = {
                    hideAuthPageAgreementOverlay()
                },
                onAgreed = {
                    val afterChecked = authPageAgreementAfterChecked
                    hideAuthPageAgreementOverlay()
                    afterChecked?.invoke()
                }
            )

            // The sheet is bottom-centered and raised by the metrics' bottom inset.
            addView(
                content,
                FrameLayout.LayoutParams(metrics.widthPx, metrics.heightPx, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM).apply {
                    bottomMargin = metrics.bottomInsetPx
                }
            )
        }.also { authPageAgreementOverlay = it }
    }

    // Builds the row from the third-party apps found when the page is created. The row is hidden
    // when no entry is visible, and the item margins come from a layout centered for the screen
    // width in dp.
    private fun buildSocialLoginRow(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ): View {
        val availability = ThirdPartyLoginApps.availability(activity)
        val entries = LoginSocialEntryPolicy.visibleEntries(availability)
        val layout = LoginSocialEntryPolicy.centeredLayoutFor(entries.size, activity.screenWidthDp())
        return FrameLayout(activity).apply {
            visibility = if (entries.isEmpty()) View.GONE else View.VISIBLE
            layoutParams = FrameLayout.LayoutParams(
                dp(layout.rowWidthDp),
                dp(92),
                Gravity.TOP
            ).apply {
                // The row's top is at authBodyY(593) = 477.
                topMargin = dp(authBodyY(593))
            }
            entries.forEachIndexed { index, entry ->
                addView(
                    socialLoginItem(activity, entry, helperClass, helper, finish),
                    FrameLayout.LayoutParams(dp(111), dp(92)).apply {
                        // itemLeftMarginsDp is indexed by entry position, so it must have at least
                        // entries.size items.
                        leftMargin = dp(layout.itemLeftMarginsDp[index])
                    }
                )
            }
        }
    }

    // The when covers each LoginSocialEntry value and maps it to an icon, a label and the platform
    // string that is later passed in OAuthRequested.
    private fun socialLoginItem(
        activity: Activity,
        entry: LoginSocialEntry,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ): View {
        val (iconRes, label, platform) = when (entry) {
            LoginSocialEntry.WECHAT -> Triple(R.drawable.ic_login_wechat, "微信", PLATFORM_WECHAT)
            LoginSocialEntry.FEISHU -> Triple(R.drawable.ic_login_feishu, "飞书", PLATFORM_FEISHU)
            LoginSocialEntry.DINGTALK -> Triple(R.drawable.ic_login_dingtalk, "钉钉", PLATFORM_DINGTALK)
        }
        return socialLoginItem(
            activity = activity,
            entry = entry,
            iconRes = iconRes,
            label = label,
            platform = platform,
            helperClass = helperClass,
            helper = helper,
            finish = finish
        )
    }

    // A vertical icon-and-label item. A tap checks the app again, since it could have been removed
    // after the row was built. If the app is missing, a toast names it. Otherwise the checkbox
    // gate runs, and then the page is closed and the request ends with OAuthRequested.
    private fun socialLoginItem(
        activity: Activity,
        entry: LoginSocialEntry,
        iconRes: Int,
        label: String,
        platform: String,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ): View {
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val availability = ThirdPartyLoginApps.availability(activity)
                if (!LoginSocialEntryPolicy.isInstalled(entry, availability)) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.login_social_not_installed, label),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // finish goes through finishLoginOnce, so this ends the suspended
                // requestLoginToken unless some other result came first.
                runAfterProtocolChecked(findHostActivity(context) ?: activity, helperClass, helper) {
                    closeAuthPage(helperClass, helper)
                    finish(AliyunOneKeyLoginResult.OAuthRequested(platform))
                }
            }
            addView(
                ImageView(activity).apply {
                    setImageResource(iconRes)
                    contentDescription = label
                },
                LinearLayout.LayoutParams(dp(60), dp(60))
            )
            addView(
                TextView(activity).apply {
                    text = label
                    setTextColor(Color.BLACK)
                    textSize = 14f
                    includeFontPadding = false
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dp(8)
                }
            )
        }
    }

    // True only when the SDK returns Boolean true. A missing method or a null or non-Boolean value
    // counts as unchecked.
    private fun queryProtocolChecked(helperClass: Class<*>, helper: Any): Boolean {
        return invokeIfExists(helperClass, helper, "queryCheckBoxIsChecked").value as? Boolean == true
    }

    // When the box is unchecked, the action is not run now. It runs only after the user agrees in
    // the sheet.
    private fun runAfterProtocolChecked(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        action: () -> Unit
    ) {
        if (queryProtocolChecked(helperClass, helper)) {
            action()
        } else {
            showAgreementSheetAndCheck(activity, helperClass, helper, action)
        }
    }

    // Order matters: refuse while a dialog is showing, set the suppress flag, prefer the in-page
    // overlay, and fall back to a dialog only when the overlay cannot be shown.
    private fun showAgreementSheetAndCheck(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        afterChecked: (() -> Unit)? = null,
        suppressAuthPageLoginButtonCallback: Boolean = false
    ) {
        if (agreementDialog?.isShowing == true) return
        // The flag is set before the overlay or dialog appears, so it is already set when the
        // SDK's token callback for the same press arrives.
        if (suppressAuthPageLoginButtonCallback) {
            suppressNextAuthPageLoginButtonCallback.set(true)
        }
        if (showAuthPageAgreementOverlay(helperClass, helper, afterChecked)) {
            return
        }
        // When the user agrees, the SDK checkbox is ticked first, so that the retried login sees
        // it as checked.
        val dialog = showLoginAgreementSheet(
            activity,
            operatorAgreementText = currentOperatorAgreementText(helperClass, helper)
        ) {
            invokeIfExists(helperClass, helper, "setProtocolChecked", true)
            afterChecked?.invoke()
        }
        // With no dialog, the only cue left is the SDK's checkbox animation.
        if (dialog == null) {
            invokeIfExists(helperClass, helper, "checkBoxAnimationStart")
            return
        }
        agreementDialog = dialog
        // Cleared only if this dialog is still the tracked one, so an older dialog's dismiss
        // cannot clear a newer one.
        dialog.setOnDismissListener {
            if (agreementDialog === dialog) {
                agreementDialog = null
            }
        }
    }

    // Returns false when there is no overlay yet or it is not attached to a window (no window
    // token), so the caller can use a dialog. If the overlay is already visible, it returns true
    // and keeps the pending action it already has.
    private fun showAuthPageAgreementOverlay(
        helperClass: Class<*>,
        helper: Any,
        afterChecked: (() -> Unit)?
    ): Boolean {
        val overlay = authPageAgreementOverlay ?: return false
        if (overlay.windowToken == null) return false
        if (overlay.visibility == View.VISIBLE) return true
        authPageAgreementAfterChecked = {
            invokeIfExists(helperClass, helper, "setProtocolChecked", true)
            afterChecked?.invoke()
        }
        // The body is refreshed on every showing so that the operator term matches the carrier the
        // SDK reports now.
        updateAuthPageAgreementOverlayBody(overlay, helperClass, helper)
        // The SDK's protocol row is hidden before the overlay appears.
        hideAuthPageProtocolBehindOverlay(overlay)
        overlay.visibility = View.VISIBLE
        overlay.bringToFront()
        return true
    }

    // Clears the pending action, hides the overlay and puts back the protocol views. The overlay's
    // close path uses this method to drop the action without running it.
    private fun hideAuthPageAgreementOverlay() {
        authPageAgreementAfterChecked = null
        authPageAgreementOverlay?.visibility = View.GONE
        restoreAuthPageProtocolBehindOverlay()
    }

    private fun updateAuthPageAgreementOverlayBody(
        overlay: View,
        helperClass: Class<*>,
        helper: Any
    ) {
        val activity = findHostActivity(overlay.context) ?: return
        updateLoginAgreementSheetBody(
            root = overlay,
            activity = activity,
            operatorAgreementText = currentOperatorAgreementText(helperClass, helper)
        )
    }

    // The first carrier substring that matches picks the term. A blank result, from no method or a
    // null value, and any unknown carrier get the same text as the third branch.
    private fun currentOperatorAgreementText(helperClass: Class<*>, helper: Any): String {
        val carrier = invokeIfExists(helperClass, helper, "getCurrentCarrierName").value
            ?.toString()
            .orEmpty()
        return when {
            carrier.contains("移动") || carrier.contains("CMCC", ignoreCase = true) -> {
                "中国移动认证服务条款"
            }
            carrier.contains("联通") || carrier.contains("CUCC", ignoreCase = true) -> {
                "中国联通认证服务条款"
            }
            carrier.contains("电信") || carrier.contains("天翼") || carrier.contains("CTCC", ignoreCase = true) -> {
                "天翼账号认证服务条款"
            }
            else -> "天翼账号认证服务条款"
        }
    }

    // Looks up the SDK's protocol views by id name in the app's package. For the checkbox and its
    // text, it takes their parents. Each original visibility is saved before the views are set to
    // INVISIBLE, which keeps their layout space.
    private fun hideAuthPageProtocolBehindOverlay(overlay: View) {
        if (hiddenAuthPageProtocolViews.isNotEmpty()) return
        val root = overlay.rootView ?: overlay
        val protocolView = findViewByIdByName(root, "pns_protocol_checkbox")?.parent as? View
        val protocolTextView = findViewByIdByName(root, "pns_protocol_textview")?.parent as? View
        val candidates = listOfNotNull(
            findViewByIdByName(root, "authsdk_protocol_view"),
            findViewByIdByName(root, "authsdk_checkbox_view"),
            protocolView,
            protocolTextView
        ).distinct()
        hiddenAuthPageProtocolViews = candidates.map { it to it.visibility }
        candidates.forEach { it.visibility = View.INVISIBLE }
    }

    // Restores the saved visibilities and empties the list, so the next hide saves fresh values.
    private fun restoreAuthPageProtocolBehindOverlay() {
        hiddenAuthPageProtocolViews.forEach { (view, visibility) ->
            view.visibility = visibility
        }
        hiddenAuthPageProtocolViews = emptyList()
    }

    // Resolves the id name against app.packageName. An identifier of 0 means no such id, and null
    // is returned.
    private fun findViewByIdByName(view: View, idName: String): View? {
        val id = view.resources.getIdentifier(idName, "id", app.packageName)
        if (id == 0) return null
        return view.rootView.findViewById(id)
    }

    // The proxy reads argument 0 as the action string, argument 1 as a Context and argument 2 as
    // the payload. Cases are tested in order: switch to SMS, SDK privacy-alert confirm, then the
    // fallback sheet.
    private fun registerAuthUiClickListener(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ) {
        try {
            val listenerClass = Class.forName(CLASS_AUTH_UI_CONTROL_CLICK_LISTENER)
            val listener = Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass)
            ) { _, method, args ->
                if (method.name == "onClick") {
                    val action = args?.getOrNull(0)?.toString().orEmpty()
                    val payload = args?.getOrNull(2)?.toString().orEmpty()
                    // A Context that does not lead to an activity falls back to the activity given
                    // at setup.
                    val clickActivity = (args?.getOrNull(1) as? Context)?.let(::findHostActivity) ?: activity
                    when {
                        isAuthPageSwitchClick(action, payload) -> {
                            Log.i(
                                TAG,
                                "event=sdk_auth_ui_switch_to_sms action=$action payloadChars=${payload.length}"
                            )
                            // Closes the page and ends the request with SwitchToSms.
                            closeAuthPage(helperClass, helper)
                            finish(AliyunOneKeyLoginResult.SwitchToSms)
                        }
                        LoginAgreementPromptPolicy.isPrivacyAlertConfirm(action) -> {
                            // Confirming in the SDK's own alert only ticks the checkbox. Login is
                            // not retried here.
                            invokeIfExists(helperClass, helper, "setProtocolChecked", true)
                        }
                        LoginAgreementPromptPolicy.shouldShowFallbackSheetForAuthUiClick(
                            action = action,
                            payload = payload,
                            protocolChecked = queryProtocolChecked(helperClass, helper)
                        ) -> {
                            // Suppression is on because the SDK also sends a token callback for
                            // this same press, and that callback should not open a second prompt.
                            showAgreementSheetAndCheck(
                                clickActivity,
                                helperClass,
                                helper,
                                afterChecked = {
                                    retryAuthPageLogin(clickActivity, helperClass, helper)
                                },
                                suppressAuthPageLoginButtonCallback = true
                            )
                        }
                    }
                }
                null
            }
            invokeIfExists(helperClass, helper, "setUIClickListener", listener)
        } catch (error: Throwable) {
            Log.w(TAG, "Aliyun auth UI click listener skipped", error)
        }
    }

    // The contains checks already cover the exact payload matches. For example, a payload of the
    // form {"code":"700001"} matches through CODE_USER_SWITCH.
    private fun isAuthPageSwitchClick(action: String, payload: String): Boolean {
        return action == ACTION_AUTH_PAGE_SWITCH ||
            action == CODE_USER_SWITCH ||
            action == CODE_ERROR_USER_SWITCH ||
            payload == CODE_USER_SWITCH ||
            payload == CODE_ERROR_USER_SWITCH ||
            payload.contains(CODE_USER_SWITCH) ||
            payload.contains(CODE_ERROR_USER_SWITCH)
    }

    // Can be called at any time. It obtains the helper through any two-parameter getInstance,
    // passing a proxy listener that ignores every call, and asks the helper to quit the login
    // page.
    fun quitLoginPage() {
        mainHandler.post {
            try {
                val helperClass = Class.forName(CLASS_PHONE_AUTH_HELPER)
                val listenerClass = Class.forName(CLASS_TOKEN_RESULT_LISTENER)
                val listener = Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf(listenerClass)
                ) { _, _, _ -> null }
                val getInstance = helperClass.methods.firstOrNull {
                    it.name == "getInstance" && it.parameterTypes.size == 2
                } ?: return@post
                val helper = getInstance.invoke(null, app, listener) ?: return@post
                invokeIfExists(helperClass, helper, "quitLoginPage")
            } catch (error: Throwable) {
                // Best effort; failures are ignored.
            }
        }
    }

    // Passes a listener that only logs the two result callbacks. Nothing from this path reaches
    // the login result.
    private fun accelerateLoginPageIfAvailable(helperClass: Class<*>, helper: Any) {
        try {
            val listenerClass = Class.forName(CLASS_PRE_LOGIN_RESULT_LISTENER)
            val listener = Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass)
            ) { _, method, args ->
                when (method.name) {
                    "onTokenSuccess" -> Log.d(TAG, "Aliyun login page accelerate success: ${args?.firstOrNull()}")
                    "onTokenFailed" -> Log.w(TAG, "Aliyun login page accelerate failed: ${args?.joinToString()}")
                }
                null
            }
            invokeIfExists(
                helperClass,
                helper,
                "accelerateLoginPage",
                LOGIN_TIMEOUT_MS,
                listener
            )
        } catch (error: Throwable) {
            Log.w(TAG, "Aliyun login page accelerate skipped", error)
        }
    }

    // Parses the payload as JSON. If parsing fails, there is no code and no token, and the
    // callback ends in the failure branch unless the payload text says "user cancel". The branches
    // are tested in order, so the agreement sheet takes priority over the token codes.
    internal fun handleTokenCallback(
        activity: Activity,
        helperClass: Class<*>,
        helper: Any,
        payload: String,
        successCallback: Boolean,
        finish: (AliyunOneKeyLoginResult) -> Unit
    ) {
        val json = runCatching { JSONObject(payload) }.getOrNull()
        val code = json?.optString("code")?.takeIf { it.isNotBlank() }
        // The first non-blank value among token, accessCode and authCode is used. For example,
        // {"accessCode":"abc"} gives the token "abc".
        val token = json?.optString("token").orEmpty()
            .ifBlank { json?.optString("accessCode").orEmpty() }
            .ifBlank { json?.optString("authCode").orEmpty() }
        val requestId = json?.optString("requestId")?.takeIf { it.isNotBlank() }
        val vendor = json?.optString("vendorName")?.takeIf { it.isNotBlank() }
        val message = json?.optString("msg").orEmpty()

        // Drops one callback caused by a press that opened the fallback sheet, and clears the flag
        // so that later callbacks are handled normally.
        if (
            LoginAgreementPromptPolicy.shouldIgnoreFallbackSheetTokenCallback(
                code = code,
                payload = payload,
                fallbackSheetIntercepted = suppressNextAuthPageLoginButtonCallback.get()
            )
        ) {
            suppressNextAuthPageLoginButtonCallback.set(false)
            Log.i(
                TAG,
                "event=sdk_token_ignored reason=agreement_sheet code=${code.orEmpty().ifBlank { "-" }}"
            )
            return
        }

        // Logs only the length and the last 8 characters of the token.
        Log.i(
            TAG,
            "event=sdk_token_parsed successCallback=$successCallback code=${code.orEmpty().ifBlank { "-" }} tokenPresent=${token.isNotBlank()} tokenChars=${token.length} tokenTail=${token.takeLast(8).ifBlank { "-" }} requestId=${requestId.orEmpty().ifBlank { "-" }} vendor=${vendor.orEmpty().ifBlank { "-" }} msg=${message.ifBlank { "-" }}"
        )
        when {
            LoginAgreementPromptPolicy.shouldShowFallbackSheetForTokenCallback(
                code = code,
                payload = payload,
                protocolChecked = queryProtocolChecked(helperClass, helper)
            ) -> {
                // The live SDK activity is preferred, so the sheet and the retry target the page
                // that is actually on screen.
                val targetActivity = currentAuthPageActivityOr(activity)
                Log.i(TAG, "event=sdk_token_agreement_sheet code=${code.orEmpty().ifBlank { "-" }}")
                showAgreementSheetAndCheck(targetActivity, helperClass, helper, afterChecked = {
                    retryAuthPageLogin(targetActivity, helperClass, helper)
                })
            }
            // Page-ready is only logged. The request stays suspended until a later callback.
            successCallback && code == CODE_AUTH_PAGE_READY -> {
                Log.i(TAG, "event=sdk_auth_page_ready requestId=${requestId.orEmpty().ifBlank { "-" }} vendor=${vendor.orEmpty().ifBlank { "-" }}")
            }
            // Success needs all three conditions. For example, code 600000 with an empty token
            // falls through to the failure branch, with msg or the default message.
            successCallback && code == CODE_GET_TOKEN_SUCCESS && token.isNotBlank() -> {
                Log.i(
                    TAG,
                    "event=sdk_token_success requestId=${requestId.orEmpty().ifBlank { "-" }} vendor=${vendor.orEmpty().ifBlank { "-" }} tokenChars=${token.length}"
                )
                closeAuthPage(helperClass, helper)
                finish(AliyunOneKeyLoginResult.Success(token, vendor, requestId))
            }
            // Cancel is detected by either cancel code, or by "user cancel" in the raw payload
            // even when the code is missing.
            code == CODE_USER_CANCEL || code == CODE_ERROR_USER_CANCEL || payload.contains("user cancel", ignoreCase = true) -> {
                Log.i(TAG, "event=sdk_token_cancel code=${code.orEmpty().ifBlank { "-" }}")
                closeAuthPage(helperClass, helper)
                finish(AliyunOneKeyLoginResult.Cancelled)
            }
            code == CODE_USER_SWITCH || code == CODE_ERROR_USER_SWITCH -> {
                Log.i(TAG, "event=sdk_token_switch_to_sms")
                closeAuthPage(helperClass, helper)
                finish(AliyunOneKeyLoginResult.SwitchToSms)
            }
            else -> {
                // A blank msg falls back to a fixed failure text, which is also used for the
                // network-failure check.
                val failureMessage = message.ifBlank { "一键登录失败" }
                Log.w(
                    TAG,
                    "event=sdk_token_failure code=${code.orEmpty().ifBlank { "-" }} msg=${message.ifBlank { "-" }} successCallback=$successCallback tokenPresent=${token.isNotBlank()}"
                )
                // The page is closed only for proxy network failures. In other failures it stays
                // open while the request resumes with Failure.
                if (LoginOneKeyResultPolicy.isProxyNetworkFailure(code, failureMessage)) {
                    closeAuthPage(helperClass, helper)
                }
                finish(
                    AliyunOneKeyLoginResult.Failure(
                        message = failureMessage,
                        code = code
                    )
                )
            }
        }
    }

    // Hides the SDK loading state and then quits its login page. Either step is skipped if the
    // method does not exist.
    private fun closeAuthPage(helperClass: Class<*>, helper: Any) {
        invokeIfExists(helperClass, helper, "hideLoginLoading")
        invokeIfExists(helperClass, helper, "quitLoginPage")
    }

    private fun registerAuthPageActivityTracker() {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) {
                // The SDK's activity is recognized by its exact class name, so subclasses do not
                // match.
                if (activity.javaClass.name == CLASS_LOGIN_AUTH_ACTIVITY) {
                    currentAuthPageActivityRef = WeakReference(activity)
                }
            }
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) {
                // Compared by identity, so destroying a different activity never clears the
                // reference.
                if (currentAuthPageActivityRef?.get() === activity) {
                    currentAuthPageActivityRef = null
                }
            }
        })
    }

    private fun currentAuthPageActivityOr(fallback: Activity): Activity {
        return activeAuthPageActivity() ?: fallback
    }

    // An activity that is finishing or destroyed counts as absent, even before onActivityDestroyed
    // clears the reference.
    private fun activeAuthPageActivity(): Activity? {
        return currentAuthPageActivityRef?.get()?.takeIf {
            !it.isFinishing && !it.isDestroyed
        }
    }

    // Calls the first public method whose name and argument types match; reports whether one was found.
    private fun invokeIfExists(
        targetClass: Class<*>,
        target: Any?,
        name: String,
        vararg args: Any?
    ): InvocationResult {
        // The first public method, inherited ones included, whose name and argument count match
        // and where every non-null argument fits after wrap. A null argument matches any parameter
        // type. If the call throws, the exception goes up wrapped in InvocationTargetException,
        // and a void method gives a null value.
        val method = targetClass.methods.firstOrNull { method ->
            method.name == name &&
                method.parameterTypes.size == args.size &&
                method.parameterTypes.zip(args).all { (parameterType, arg) ->
                    arg == null || parameterType.wrap().isAssignableFrom(arg.javaClass.wrap())
                }
        } ?: return InvocationResult(false, null)
        return InvocationResult(true, method.invoke(target, *args))
    }

    // Maps only Boolean, Int, Long, Float and Double primitives to their boxes. Other primitive
    // parameters stay primitive and never accept a boxed argument.
    private fun Class<*>.wrap(): Class<*> = when (this) {
        Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
        Int::class.javaPrimitiveType -> Int::class.javaObjectType
        Long::class.javaPrimitiveType -> Long::class.javaObjectType
        Float::class.javaPrimitiveType -> Float::class.javaObjectType
        Double::class.javaPrimitiveType -> Double::class.javaObjectType
        else -> this
    }

    // invoked separates a method that was not found from a method that was found but returned null
    // or void.
    private data class InvocationResult(
        val invoked: Boolean,
        val value: Any?
    )

    // Rounds to the nearest pixel. For example, at density 2.75, dp(20) is (55 + 0.5).toInt() =
    // 55.
    private fun dp(value: Int): Int = (app.resources.displayMetrics.density * value + 0.5f).toInt()

    // Posting to the decor view lets the current event finish, such as the overlay hiding, before
    // the click. If clicking fails on the SDK activity itself, no second getLoginToken is sent. On
    // any other activity, getLoginToken is called with the activity given to this method.
    private fun retryAuthPageLogin(activity: Activity, helperClass: Class<*>, helper: Any) {
        val targetActivity = activeAuthPageActivity() ?: activity
        targetActivity.window.decorView.post {
            if (performAuthPageLoginClick(targetActivity)) {
                return@post
            }
            if (targetActivity.javaClass.name == CLASS_LOGIN_AUTH_ACTIVITY) {
                Log.w(TAG, "event=auth_page_login_click_failed reason=skip_duplicate_get_login_token")
                return@post
            }
            invokeIfExists(helperClass, helper, "getLoginToken", activity, LOGIN_TIMEOUT_MS)
        }
    }

    // The first candidate is the authsdk_login_view id, searched in the app's package and then in
    // com.mobile.auth, using the first id that exists. Then come all TextViews showing the login
    // text. The first candidate whose click succeeds wins.
    private fun performAuthPageLoginClick(activity: Activity): Boolean {
        val loginButtonCandidates = mutableListOf<View>()
        val root: View = activity.window.decorView
        listOf(activity.packageName, "com.mobile.auth")
            .asSequence()
            .map { packageName -> activity.resources.getIdentifier("authsdk_login_view", "id", packageName) }
            .firstOrNull { it != 0 }
            ?.let { id -> root.findViewById<View>(id)?.let(loginButtonCandidates::add) }
        // Text matching also finds the button when its id cannot be resolved.
        collectLoginTextViews(root, loginButtonCandidates)
        loginButtonCandidates.distinct().forEach { candidate ->
            if (performCandidateClick(candidate)) {
                return true
            }
        }
        return false
    }

    // Walks the whole tree depth-first and adds every TextView whose text is exactly the login
    // label.
    private fun collectLoginTextViews(view: View, candidates: MutableList<View>) {
        if (view is TextView && view.text?.toString() == "一键登录") {
            candidates.add(view)
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                collectLoginTextViews(view.getChildAt(index), candidates)
            }
        }
    }

    // Clicks the view or, failing that, the nearest clickable ancestor.
    private fun performCandidateClick(view: View?): Boolean {
        // isShown requires the view and all its ancestors to be visible and attached. The walk
        // stops at the root, whose parent is not a View.
        var current = view
        while (current != null) {
            if (current.isShown && current.isEnabled && current.performClick()) {
                return true
            }
            current = current.parent as? View
        }
        return false
    }

    // Measures down from the screen height in dp. For example, at 800dp the offset is 800 - 59 -
    // 24 - 116 = 601.
    private fun privacyAgreementOffsetY(activity: Activity): Int {
        return activity.screenHeightDp() - LOGIN_AGREEMENT_BOTTOM_MARGIN_DP - LOGIN_AGREEMENT_ROW_HEIGHT_DP - AUTH_BODY_TOP_OFFSET_DP
    }

    private fun Activity.screenWidthDp(): Int {
        // Densities below 1 are treated as 1, so on such screens the width in dp equals the width
        // in pixels. For example, 1080px at density 2.75 gives 392dp.
        val density = resources.displayMetrics.density.coerceAtLeast(1f)
        return (resources.displayMetrics.widthPixels / density).toInt()
    }

    private fun Activity.screenHeightDp(): Int {
        val density = resources.displayMetrics.density.coerceAtLeast(1f)
        return (resources.displayMetrics.heightPixels / density).toInt()
    }

    // The sheet layout depends only on the current screen width in dp, so every view built from it
    // agrees for that width.
    private fun loginAgreementSheetLayout(activity: Activity): LoginAgreementSheetLayout =
        LoginAgreementSheetLayout.fromScreenWidthDp(activity.screenWidthDp())

    // Converts a full-screen Y value to the body's frame by subtracting AUTH_BODY_TOP_OFFSET_DP.
    // For example, authBodyY(593) = 477.
    private fun authBodyY(figmaY: Int): Int = figmaY - AUTH_BODY_TOP_OFFSET_DP

    companion object {
        private const val TAG = "AliyunOneKeyLogin"
        /**
         * Declared as an Int, so it only matches int or Integer SDK parameters in invokeIfExists.
         */
        private const val LOGIN_TIMEOUT_MS = 5000
        /**
         * The same offset is used by authBodyY and privacyAgreementOffsetY.
         */
        private const val AUTH_BODY_TOP_OFFSET_DP = 116

        /**
         * The SDK is used only through these names, so the app builds and runs without it.
         * isSdkAvailable reports whether it is present.
         */
        private const val CLASS_PHONE_AUTH_HELPER = "com.mobile.auth.gatewayauth.PhoneNumberAuthHelper"
        private const val CLASS_TOKEN_RESULT_LISTENER = "com.mobile.auth.gatewayauth.TokenResultListener"
        private const val CLASS_PRE_LOGIN_RESULT_LISTENER = "com.mobile.auth.gatewayauth.PreLoginResultListener"
        private const val CLASS_AUTH_UI_CONFIG_BUILDER = "com.mobile.auth.gatewayauth.AuthUIConfig\$Builder"
        private const val CLASS_AUTH_UI_CONTROL_CLICK_LISTENER = "com.mobile.auth.gatewayauth.AuthUIControlClickListener"
        private const val CLASS_AUTH_REGISTER_VIEW_CONFIG_BUILDER =
            "com.mobile.auth.gatewayauth.AuthRegisterViewConfig\$Builder"
        private const val CLASS_AUTH_REGISTER_ROOT_VIEW_ID =
            "com.mobile.auth.gatewayauth.AuthRegisterViewConfig\$RootViewId"
        private const val CLASS_LOGIN_AUTH_ACTIVITY = "com.mobile.auth.gatewayauth.LoginAuthActivity"

        /**
         * Compared as strings with the JSON "code" field in handleTokenCallback. The switch codes
         * are also matched against UI click actions and payloads.
         */
        private const val CODE_GET_TOKEN_SUCCESS = "600000"
        private const val CODE_AUTH_PAGE_READY = "600001"
        private const val CODE_USER_CANCEL = "700000"
        private const val CODE_ERROR_USER_CANCEL = "-72931"
        private const val CODE_USER_SWITCH = "700001"
        private const val CODE_ERROR_USER_SWITCH = "-72932"
        private const val ACTION_AUTH_PAGE_SWITCH = ".authpage.switch"
        /**
         * Together with the row height and body offset, this sets the privacy row's Y in
         * privacyAgreementOffsetY.
         */
        private const val LOGIN_AGREEMENT_BOTTOM_MARGIN_DP = 59
        private const val LOGIN_AGREEMENT_ROW_HEIGHT_DP = 24

        /**
         * Carried unchanged in OAuthRequested, so the caller can pick the third-party flow.
         */
        private const val PLATFORM_WECHAT = "WECHAT"
        private const val PLATFORM_FEISHU = "FEISHU"
        private const val PLATFORM_DINGTALK = "DINGTALK"

        /**
         * Parsed once per class load and used for both the web status bar and the web navigation
         * bar.
         */
        private val AUTH_WEB_NAV_COLOR = Color.parseColor("#026ED2")
    }
}
