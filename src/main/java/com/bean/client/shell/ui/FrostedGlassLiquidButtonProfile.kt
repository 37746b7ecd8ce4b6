/*
 * Groups one liquid glass button look; its lengths are in dp, unlike the px lengths
 * FrostedGlassConfig carries.
 */
package com.bean.client.shell.ui

internal data class FrostedGlassLiquidButtonProfile(
    val overlayColor: Int,
    val strokeColor: Int,
    val strokeWidthDp: Float,
    val blurRadiusDp: Float,
    val snapshotScale: Float,
    val edgeWidthDp: Float,
    val alphaScale: Float,
    val magnification: Float,
    val refreshIntervalMs: Long,
    val ovalHighlightColor: Int,
    val ovalShadeColor: Int
)
