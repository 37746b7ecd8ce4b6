/*
 * Watches every activity in the app and adjusts only the one third-party web activity whose exact
 * class name matches, so subclasses and other activities are ignored. For that activity it records
 * the title bar's and content root's original height and padding once, then rebuilds the layout
 * from those baselines on every insets pass. Status bar insets go into the title bar's height and
 * padding, and the bottom safe area goes into the content root's bottom padding, using
 * resolveAuthSdkWebInsetLayout. State is kept per activity in a weak map and dropped on destroy.
 * If setup fails at creation, resume retries it.
 */
package com.bean.client

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanSystemNavigationInsetsPolicy
import java.util.WeakHashMap

/**
 * 为三方认证 SDK 的 WebView 页面补齐和宿主一致的系统栏体验。
 *
 * 三方页面的标题、返回按钮和 WebView 容器来自三方固定 XML。这里不托管 WebView 生命周期，
 * 只校准标题栏留白、底部留白和系统栏外观。
 */
internal object AuthSdkWebEdgeToEdgeController : Application.ActivityLifecycleCallbacks {
    private const val AUTH_SDK_WEB_ACTIVITY = "com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity"
    private const val AUTH_SDK_WEB_TITLE_BAR_ID = "authsdk_title_rl"
    private const val AUTH_SDK_WEB_VIEW_ID = "authsdk_webview"
    private val AUTH_SDK_WEB_NAV_COLOR = Color.parseColor("#026ED2")
    /**
     * Keys are weak, so a finished activity is not kept alive by this map. The stored baselines
     * stop repeated insets passes from stacking extra padding.
     */
    private val installedStates = WeakHashMap<Activity, AuthSdkWebViewState>()

    /** 仅注册宿主级生命周期监听，具体页面判定延迟到三方 Activity 真正创建时进行。 */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.javaClass.name != AUTH_SDK_WEB_ACTIVITY) return
        install(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity.javaClass.name != AUTH_SDK_WEB_ACTIVITY) return
        // Retries install when it returned null at creation, for example because the ids or views
        // were not yet found. If it still fails, this resume is skipped.
        val state = installedStates[activity] ?: install(activity) ?: return
        // Window appearance is applied again on every resume, not only at install.
        applyEdgeToEdgeWindow(activity)
        requestAndApplyCurrentInsets(activity, state)
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        // Removes the entry right away instead of waiting for the weak map to clear it.
        installedStates.remove(activity)
    }

    /** 记录三方页面自己的基准布局，后续系统栏变化都由这份基准重新计算。 */
    private fun install(activity: Activity): AuthSdkWebViewState? {
        // A repeat call returns the stored state. It does not register a second listener or
        // capture baselines that already include insets.
        installedStates[activity]?.let { return it }
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        // The ids are looked up by name in the activity's package at runtime. getIdentifier
        // returns 0 when a name is missing, which is checked below.
        val titleBarId =
            activity.resources.getIdentifier(
                AUTH_SDK_WEB_TITLE_BAR_ID,
                "id",
                activity.packageName,
            )
        val webViewId =
            activity.resources.getIdentifier(
                AUTH_SDK_WEB_VIEW_ID,
                "id",
                activity.packageName,
            )
        if (titleBarId == 0 || webViewId == 0) return null
        val titleBar = activity.findViewById<View>(titleBarId) ?: return null
        val webView = activity.findViewById<View>(webViewId) ?: return null
        // Without layout params there is no base height to record, so setup stops.
        val titleLayoutParams = titleBar.layoutParams ?: return null
        val state =
            AuthSdkWebViewState(
                content = content,
                titleBar = titleBar,
                webView = webView,
                baseTitleHeightPx = titleLayoutParams.height,
                baseTitlePaddingLeftPx = titleBar.paddingLeft,
                baseTitlePaddingTopPx = titleBar.paddingTop,
                baseTitlePaddingRightPx = titleBar.paddingRight,
                baseTitlePaddingBottomPx = titleBar.paddingBottom,
                baseContentPaddingBottomPx = content.paddingBottom,
            )
        installedStates[activity] = state
        applyEdgeToEdgeWindow(activity)
        // The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
            applyInsets(activity, state, insets)
            insets
        }
        // Setting the listener does not deliver insets by itself. This call triggers a pass now
        // and again after the next post.
        requestAndApplyCurrentInsets(activity, state)
        return state
    }

    /** 主动向 content 请求 insets，并在下一帧用当前根 insets 再应用一次。 */
    private fun requestAndApplyCurrentInsets(activity: Activity, state: AuthSdkWebViewState) {
        ViewCompat.requestApplyInsets(state.content)
        // The posted block reads the root insets and does nothing when they are null.
        state.content.post {
            val insets = ViewCompat.getRootWindowInsets(state.content) ?: return@post
            applyInsets(activity, state, insets)
        }
    }

    /** 延续宿主页面的标题栏蓝色。 */
    private fun applyEdgeToEdgeWindow(activity: Activity) {
        BeanEdgeToEdge.apply(
            activity.window,
            true,
            true,
            AUTH_SDK_WEB_NAV_COLOR,
            Color.WHITE,
        )
    }

    /** 状态栏高度进入标题栏；底导只给 content 留白，绝不让 WebView 容器直接进入导航区。 */
    private fun applyInsets(
        activity: Activity,
        state: AuthSdkWebViewState,
        insets: WindowInsetsCompat,
    ) {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        // The bottom value comes from the shared navigation policy rather than the raw navigation
        // bar insets.
        val bottomSafeArea = BeanSystemNavigationInsetsPolicy.bottomSafeAreaPx(activity, insets)
        // For example, with base title height 120, base top padding 0, status bar top 80, base
        // content bottom 0 and safe area 48: the title height becomes 200, its top padding 80, and
        // the content bottom padding 48. Negative insets count as 0.
        val layout = resolveAuthSdkWebInsetLayout(
            baseTitleHeightPx = state.baseTitleHeightPx,
            baseTitlePaddingLeftPx = state.baseTitlePaddingLeftPx,
            baseTitlePaddingTopPx = state.baseTitlePaddingTopPx,
            baseTitlePaddingRightPx = state.baseTitlePaddingRightPx,
            baseContentPaddingBottomPx = state.baseContentPaddingBottomPx,
            statusBarLeftPx = statusBars.left,
            statusBarTopPx = statusBars.top,
            statusBarRightPx = statusBars.right,
            bottomSafeAreaPx = bottomSafeArea,
        )
        // Assigning layoutParams back makes the new height take effect.
        state.titleBar.layoutParams = state.titleBar.layoutParams.also {
            it.height = layout.titleHeightPx
        }
        // Bottom padding stays at its baseline, because the status bar affects only the left, top
        // and right.
        state.titleBar.setPadding(
            layout.titlePaddingLeftPx,
            layout.titlePaddingTopPx,
            layout.titlePaddingRightPx,
            state.baseTitlePaddingBottomPx,
        )
        // Clears any vertical offset, so only the content root's bottom padding keeps the WebView
        // out of the navigation area.
        state.webView.translationY = 0f
        // Keeps the content root's current left, top and right padding and rebuilds only the
        // bottom from its baseline.
        state.content.setPadding(
            state.content.paddingLeft,
            state.content.paddingTop,
            state.content.paddingRight,
            layout.contentPaddingBottomPx,
        )
    }

    /** 三方固定布局中真正需要宿主接管 insets 的视图及其基准尺寸。 */
    private data class AuthSdkWebViewState(
        val content: ViewGroup,
        val titleBar: View,
        val webView: View,
        val baseTitleHeightPx: Int,
        val baseTitlePaddingLeftPx: Int,
        val baseTitlePaddingTopPx: Int,
        val baseTitlePaddingRightPx: Int,
        val baseTitlePaddingBottomPx: Int,
        val baseContentPaddingBottomPx: Int,
    )
}
