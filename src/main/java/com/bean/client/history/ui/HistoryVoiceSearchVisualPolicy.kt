/*
 * Holds the dp sizes, elevations and animation durations for the voice search overlay, plus
 * helpers for the search panel's z height.
 */
package com.bean.client.history.ui

object HistoryVoiceSearchVisualPolicy {
    const val IOS_VOICE_OVERLAY_ELEVATION_DP = 40
    const val VOICE_OVERLAY_ELEVATION_DP = 32
    const val SEARCH_PANEL_ELEVATION_DP = 10
    /**
     * With this at 0, searchPanelTranslationZDp returns 0 in both states and searchPanelTotalZDp
     * returns 10 either way.
     */
    private const val ACTIVE_SEARCH_PANEL_TRANSLATION_Z_DP = 0

    const val TRANSCRIPT_WIDTH_DP = 236
    const val TRANSCRIPT_MIN_HEIGHT_DP = 58
    const val HINT_TO_WAVE_GAP_DP = 30
    const val BUBBLE_TO_HINT_GAP_DP = 24

    const val WAVE_WIDTH_FRACTION = 0.62f
    const val WAVE_HEIGHT_DP = 24
    const val GRADIENT_HEIGHT_DP = 282
    const val DEFAULT_WAVE_BOTTOM_DISTANCE_DP = 118
    const val VOICE_OVERLAY_HEIGHT_DP = 320

    const val SHOW_ANIMATION_MS = 180L
    const val HIDE_ANIMATION_MS = 160L

        fun searchPanelTotalZDp(voiceSearchVisible: Boolean): Int {
        return SEARCH_PANEL_ELEVATION_DP + searchPanelTranslationZDp(voiceSearchVisible)
    }

    fun searchPanelTranslationZDp(voiceSearchVisible: Boolean): Int {
        return if (voiceSearchVisible) ACTIVE_SEARCH_PANEL_TRANSLATION_Z_DP else 0
    }
}
