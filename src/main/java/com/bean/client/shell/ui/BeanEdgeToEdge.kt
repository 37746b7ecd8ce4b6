/*
 * Sets up edge-to-edge drawing for a window and pads views by the system bar insets. apply lets
 * content draw under the bars, sets bar colors and icon appearance, and turns off contrast
 * enforcement. It checks for three-button navigation through BeanSystemNavigationInsetsPolicy.
 * applySystemBarsPadding records a view's padding when it is called and adds the system bar insets
 * on the chosen sides at each dispatch.
 */
package com.bean.client.shell.ui

import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

object BeanEdgeToEdge {
    fun apply(
        window: Window,
        lightStatusBars: Boolean = false,
        lightNavigationBars: Boolean = false,
        statusBarColor: Int = Color.TRANSPARENT,
        navigationBarColor: Int = Color.TRANSPARENT,
    ) {
        // A transparent bar behind three-button navigation gets an opaque white bar with dark icons.
        val needsOpaqueNavigationBar =
            navigationBarColor == Color.TRANSPARENT && isThreeButtonNavigation(window)
        val resolvedNavigationBarColor =
            if (needsOpaqueNavigationBar) Color.WHITE else navigationBarColor

        // Content now lays out under the status and navigation bars, so views must handle insets
        // themselves, for example with applySystemBarsPadding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarColor
        window.navigationBarColor = resolvedNavigationBarColor
        // The divider takes the bar color so no contrasting line appears.
        window.navigationBarDividerColor = resolvedNavigationBarColor
        // With enforcement off, the system adds no scrim over transparent bars.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = lightStatusBars
        // A light appearance means dark icons, forced on for the white bar so its icons stay
        // visible.
        controller.isAppearanceLightNavigationBars =
            lightNavigationBars || needsOpaqueNavigationBar
    }

    private fun isThreeButtonNavigation(window: Window): Boolean =
        BeanSystemNavigationInsetsPolicy.isThreeButtonNavigation(window.context)

    fun applySystemBarsPadding(
        view: View,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
    ) {
        // Captured once, so each dispatch adds insets to the original padding instead of stacking
        // on the last result.
        val initialLeft = view.paddingLeft
        val initialTop = view.paddingTop
        val initialRight = view.paddingRight
        val initialBottom = view.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(view) { target, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            target.updatePadding(
                left = initialLeft + if (applyLeft) systemBars.left else 0,
                top = initialTop + if (applyTop) systemBars.top else 0,
                right = initialRight + if (applyRight) systemBars.right else 0,
                bottom = initialBottom + if (applyBottom) systemBars.bottom else 0,
            )
            // Returned unconsumed so children still see the insets.
            insets
        }

        // Forces a dispatch so the padding applies without waiting for the next inset change.
        ViewCompat.requestApplyInsets(view)
    }
}
