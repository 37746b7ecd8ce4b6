/*
 * Picks one of two liquid glass button looks: standard or highly transparent.
 */
package com.bean.client.shell.ui

enum class FrostedGlassLiquidButtonStyle {
    Standard,
    HighTransparency
}
