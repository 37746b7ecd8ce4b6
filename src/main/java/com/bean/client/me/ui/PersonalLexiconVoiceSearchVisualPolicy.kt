/*
 * Sets voice overlay size and elevations. Panel translation Z is 0 either way, so its total Z
 * stays 10 dp, below the 32 dp overlay.
 */
package com.bean.client.me.ui

internal object PersonalLexiconVoiceSearchVisualPolicy {
    const val VOICE_OVERLAY_HEIGHT_DP: Int = 320
    const val SEARCH_PANEL_ELEVATION_DP: Int = 10
    const val VOICE_OVERLAY_ELEVATION_DP: Int = 32

    private const val ACTIVE_SEARCH_PANEL_TRANSLATION_Z_DP: Int = 0

    fun searchPanelTranslationZDp(voiceSearchVisible: Boolean): Int {
        return if (voiceSearchVisible) ACTIVE_SEARCH_PANEL_TRANSLATION_Z_DP else 0
    }

    fun searchPanelTotalZDp(voiceSearchVisible: Boolean): Int {
        return SEARCH_PANEL_ELEVATION_DP + searchPanelTranslationZDp(voiceSearchVisible)
    }
}
