/*
 * Computes and applies bottom-sheet margins from fixed dp bases plus system window insets. apply
 * computes margins once from the root's current insets, then installs a root insets listener that
 * recomputes them on every dispatch, and requests a dispatch; current only computes them. resolve
 * maps navigation and tappable-element insets to start and end by layout direction, takes the
 * bottom safe area from BeanSystemNavigationInsetsPolicy and, optionally, the IME height.
 * resolveMarginsPx then clamps and combines the values. Installing the listener replaces any
 * insets listener already set on root.
 */
package com.bean.client.shell.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object BeanBottomSheetInsets {
    /**
     * The bottom base is 0 dp, so the bottom margin comes wholly from insets.
     */
    const val DEFAULT_HORIZONTAL_MARGIN_DP = 10
    const val BASE_BOTTOM_MARGIN_DP = 0

    data class Margins(
        val startPx: Int,
        val endPx: Int,
        val bottomPx: Int,
    )

    fun apply(
        root: View,
        sheet: View,
        startMarginDp: Int = DEFAULT_HORIZONTAL_MARGIN_DP,
        endMarginDp: Int = DEFAULT_HORIZONTAL_MARGIN_DP,
        includeIme: Boolean = false,
        onApplied: ((Margins) -> Unit)? = null,
    ) {
        /**
         * A local function captures the arguments, so the first call and the listener go through
         * one path.
         */
        fun applyInsets(insets: WindowInsetsCompat?) {
            val margins = resolve(
                root = root,
                sheet = sheet,
                rootInsets = insets,
                startMarginDp = startMarginDp,
                endMarginDp = endMarginDp,
                includeIme = includeIme,
            )
            // Without margin layout params it returns early, and onApplied is not called.
            val params = sheet.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // Reassigning layoutParams requests a layout, so it happens only when a margin
            // actually changes; repeated dispatches with equal values cause no relayout.
            if (
                params.marginStart != margins.startPx ||
                params.marginEnd != margins.endPx ||
                params.bottomMargin != margins.bottomPx
            ) {
                params.marginStart = margins.startPx
                params.marginEnd = margins.endPx
                params.bottomMargin = margins.bottomPx
                sheet.layoutParams = params
            }
            onApplied?.invoke(margins)
        }

        /**
         * Before the root is attached this may be null, leaving only the base margins until the
         * listener runs.
         */
        applyInsets(ViewCompat.getRootWindowInsets(root))
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            applyInsets(insets)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        /**
         * Forces a dispatch so the listener runs with real insets.
         */
        ViewCompat.requestApplyInsets(root)
    }

    fun current(
        root: View,
        sheet: View = root,
        startMarginDp: Int = DEFAULT_HORIZONTAL_MARGIN_DP,
        endMarginDp: Int = DEFAULT_HORIZONTAL_MARGIN_DP,
        includeIme: Boolean = false,
    ): Margins {
        return resolve(
            root = root,
            sheet = sheet,
            rootInsets = ViewCompat.getRootWindowInsets(root),
            startMarginDp = startMarginDp,
            endMarginDp = endMarginDp,
            includeIme = includeIme,
        )
    }

    private fun resolve(
        root: View,
        sheet: View,
        rootInsets: WindowInsetsCompat?,
        startMarginDp: Int,
        endMarginDp: Int,
        includeIme: Boolean,
    ): Margins {
        // Density is clamped to at least 1, so at density 0.75 a 10 dp margin becomes 10 px, not
        // 8.
        val density = root.resources.displayMetrics.density.coerceAtLeast(1f)
        val navigationInsets = rootInsets?.getInsets(
            WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.tappableElement(),
        )
        // In RTL the start side is on the right, so the right navigation inset becomes the start
        // inset.
        val isRtl = ViewCompat.getLayoutDirection(sheet) == ViewCompat.LAYOUT_DIRECTION_RTL
        val navigationStartInsetPx = if (isRtl) {
            navigationInsets?.right ?: 0
        } else {
            navigationInsets?.left ?: 0
        }
        val navigationEndInsetPx = if (isRtl) {
            navigationInsets?.left ?: 0
        } else {
            navigationInsets?.right ?: 0
        }
        val safeBottomInsetPx =
            rootInsets?.let { BeanSystemNavigationInsetsPolicy.bottomSafeAreaPx(root.context, it) } ?: 0
        // IME height counts only when requested and the root's window has focus; otherwise it is
        // 0.
        val imeBottomInsetPx = if (includeIme && root.hasWindowFocus()) {
            rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
        } else {
            0
        }

        return resolveMarginsPx(
            baseStartMarginPx = resolveDp(density, startMarginDp),
            baseEndMarginPx = resolveDp(density, endMarginDp),
            baseBottomMarginPx = resolveDp(density, BASE_BOTTOM_MARGIN_DP),
            navigationStartInsetPx = navigationStartInsetPx,
            navigationEndInsetPx = navigationEndInsetPx,
            navigationSafeBottomInsetPx = safeBottomInsetPx,
            imeBottomInsetPx = imeBottomInsetPx,
            includeIme = includeIme,
        )
    }

    /**
     * Rounds half up, e.g. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
     */
    private fun resolveDp(density: Float, dp: Int): Int = (dp * density + 0.5f).toInt()

    internal fun resolveMarginsPx(
        baseStartMarginPx: Int,
        baseEndMarginPx: Int,
        baseBottomMarginPx: Int,
        navigationStartInsetPx: Int,
        navigationEndInsetPx: Int,
        navigationSafeBottomInsetPx: Int,
        imeBottomInsetPx: Int,
        includeIme: Boolean,
    ): Margins {
        // Negative inputs are clamped to 0 before summing, so no margin can go negative.
        val startPx = baseStartMarginPx.coerceAtLeast(0) + navigationStartInsetPx.coerceAtLeast(0)
        val endPx = baseEndMarginPx.coerceAtLeast(0) + navigationEndInsetPx.coerceAtLeast(0)
        val bottomInsetPx = if (includeIme) {
            // The IME covers the navigation area, so the larger value is used, not the sum: a 48
            // px safe area and an 800 px IME give 800.
            maxOf(navigationSafeBottomInsetPx, imeBottomInsetPx).coerceAtLeast(0)
        } else {
            navigationSafeBottomInsetPx.coerceAtLeast(0)
        }
        return Margins(
            startPx = startPx,
            endPx = endPx,
            bottomPx = baseBottomMarginPx.coerceAtLeast(0) + bottomInsetPx,
        )
    }
}
