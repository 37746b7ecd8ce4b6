/*
 * Pure decision rules and dp sizes for the first-recording guide card: the guide activates only
 * when the first-recording experience is active and not yet consumed, and it is hidden in preview.
 * The card height and the body line limit switch between collapsed and expanded values.
 */
package com.bean.client.voice.ui

object FirstRecordingGuidePolicy {
    const val COLLAPSED_CARD_HEIGHT_DP = 128
    const val EXPANDED_CARD_HEIGHT_DP = 248
    const val COLLAPSED_VOICEPRINT_TOP_MARGIN_DP = 434
    const val COLLAPSED_VOICEPRINT_HEIGHT_DP = 104
    const val COLLAPSED_VOICEPRINT_HORIZONTAL_MARGIN_DP = 20
    const val COLLAPSED_BODY_MAX_LINES = 3
    const val EXPANDED_BODY_MAX_LINES = 9

    fun activateForStart(
        firstRecordingExperienceActive: Boolean,
        firstRecordingGuideConsumed: Boolean,
    ): Boolean = firstRecordingExperienceActive && !firstRecordingGuideConsumed

    fun shouldShowGuide(active: Boolean, preview: Boolean): Boolean = active && !preview

    /**
     * The voiceprint shows only in the collapsed, non-preview state.
     */
    fun shouldShowVoiceprint(active: Boolean, expanded: Boolean, preview: Boolean): Boolean =
        active && !expanded && !preview

    fun cardHeightDp(expanded: Boolean): Int =
        if (expanded) EXPANDED_CARD_HEIGHT_DP else COLLAPSED_CARD_HEIGHT_DP

    fun bodyMaxLines(expanded: Boolean): Int =
        if (expanded) EXPANDED_BODY_MAX_LINES else COLLAPSED_BODY_MAX_LINES
}
