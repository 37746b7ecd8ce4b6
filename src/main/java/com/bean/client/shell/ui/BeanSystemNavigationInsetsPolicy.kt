/*
 * Works out how much bottom space to reserve for the system navigation bar. Button navigation gets
 * the full navigation-bar inset and gesture navigation gets zero. The Context overload reads both
 * insets and the secure navigation_mode setting, then defers to the overload that takes plain
 * numbers, which can also be called directly.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.provider.Settings

import androidx.core.view.WindowInsetsCompat

internal object BeanSystemNavigationInsetsPolicy {
    private const val THREE_BUTTON_NAVIGATION_MODE = 0
    private const val NAVIGATION_MODE_SETTING_NAME = "navigation_mode"

    fun bottomSafeAreaPx(context: Context, insets: WindowInsetsCompat): Int {
        val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val tappableElements = insets.getInsets(WindowInsetsCompat.Type.tappableElement())
        return bottomSafeAreaPx(
            navigationModeSetting = navigationModeSetting(context),
            navigationBarsBottomPx = navigationBars.bottom,
            tappableElementBottomPx = tappableElements.bottom
        )
    }

    fun bottomSafeAreaPx(
        navigationModeSetting: Int?,
        navigationBarsBottomPx: Int,
        tappableElementBottomPx: Int
    ): Int = when {
        navigationBarsBottomPx <= 0 -> 0
        isButtonNavigation(navigationModeSetting, navigationBarsBottomPx, tappableElementBottomPx) -> {
            navigationBarsBottomPx
        }
        else -> 0
    }

    // A tappable bottom inset of at least half the navigation bar means buttons are shown.
    fun isButtonNavigation(
        navigationModeSetting: Int?,
        navigationBarsBottomPx: Int,
        tappableElementBottomPx: Int
    ): Boolean = when {
        navigationBarsBottomPx <= 0 -> false
        // With a 126 px bar, a tappable inset of 63 px or more gives true. A tappable inset of 0
        // falls back to the setting, where only mode 0 counts.
        tappableElementBottomPx >= navigationBarsBottomPx / 2 -> true
        else -> navigationModeSetting == THREE_BUTTON_NAVIGATION_MODE
    }

    fun isThreeButtonNavigation(context: Context): Boolean =
        navigationModeSetting(context) == THREE_BUTTON_NAVIGATION_MODE

    /**
     * Yields null when the setting is missing or cannot be read, and the callers treat null as not
     * three-button.
     */
    fun navigationModeSetting(context: Context): Int? =
        runCatching { Settings.Secure.getInt(context.contentResolver, NAVIGATION_MODE_SETTING_NAME) }.getOrNull()
}
