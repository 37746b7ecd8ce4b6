package com.bean.client.shell.ui

/**
 * Adding a style breaks every exhaustive when expression over this enum.
 */
internal enum class FrostedGlassLiquidButtonStyle {
    Standard,
    HighTransparency
}
