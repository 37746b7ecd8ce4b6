/*
 * Immutable bundle of visibility flags, status text, alpha and dp heights that describes how the
 * voiceprint section renders.
 */
package com.bean.client.me.ui

internal data class MeVoiceprintSectionPresentation(
    val switchOn: Boolean,
    val switchInteractive: Boolean,
    val detailsVisible: Boolean,
    val waveVisible: Boolean,
    val nameValueVisible: Boolean,
    val cardHeightDp: Int,
    val actionRowHeightDp: Int,
    val statusVisible: Boolean,
    val statusText: MeVoiceprintStatusText,
    val statusMuted: Boolean,
    val statusEnabled: Boolean,
    val statusAlpha: Float,
    val chevronVisible: Boolean,
)
