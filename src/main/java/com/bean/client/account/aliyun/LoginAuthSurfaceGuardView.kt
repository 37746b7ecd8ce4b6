/*
 * Adds an invisible, non-clickable view sized to fill its parent, which re-applies a light look
 * whenever it is attached, gains window focus or becomes visible. Each time, it turns off
 * force-dark on every view from the root down. It then sets the host activity window to no dim,
 * the auth-page status-bar color, a white navigation bar and dark status-bar icons.
 */
package com.bean.client.account.aliyun

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 认证页表面守卫：附加到窗口、获得焦点或变为可见时关闭深色模式强制反色，
 * 并恢复浅色的窗口样式。
 */
internal class LoginAuthSurfaceGuardView(context: Context) : View(context) {

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        isClickable = false
        // A large negative translationZ keeps it drawn beneath its siblings, and the accessibility
        // setting keeps screen readers from reporting it.
        translationZ = -1000f
        isForceDarkAllowed = false
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restoreLightSurface()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            restoreLightSurface()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            restoreLightSurface()
        }
    }

    private fun restoreLightSurface() {
        disableForceDark(rootView)
        // If no host activity is found, only the force-dark step runs and the window is left as it
        // is.
        findHostActivity(context)?.window?.let { window ->
            window.setDimAmount(0f)
            window.statusBarColor = AUTH_PAGE_STATUS_BAR_COLOR
            window.navigationBarColor = Color.WHITE
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Walks the tree depth-first through every descendant; calling it again only sets the same
     * flag to false again.
     */
    private fun disableForceDark(view: View?) {
        if (view == null) {
            return
        }
        view.isForceDarkAllowed = false
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                disableForceDark(view.getChildAt(index))
            }
        }
    }
}

/** Light status bar of the one-key auth page, behind its dark icons. */
internal val AUTH_PAGE_STATUS_BAR_COLOR: Int = Color.WHITE

/** The activity this context belongs to, unwrapping ContextWrappers; null when there is none. */
internal fun findHostActivity(context: Context): Activity? = when (context) {
    is Activity -> context
    is ContextWrapper -> context.baseContext?.let(::findHostActivity)
    else -> null
}
