/*
 * Fixed layout measurements and colour strings for the voiceprint sheet, plus small functions that
 * map a MeVoiceprintSheetState to waveform visibility, button colour and button glyph. The
 * bottom-edge helpers add a top offset to a height so callers can compare vertical extents: the
 * read card ends at 109 + 220 = 329 dp, above the waveform top at 374 dp.
 */
package com.bean.client.me.ui

internal object MeVoiceprintSheetVisualSpec {
    const val PANEL_HEIGHT_DP = 562
    const val PANEL_RADIUS_DP = 24
    const val PANEL_HORIZONTAL_MARGIN_DP = 10
    const val PANEL_BOTTOM_MARGIN_DP = 0
    const val CLOSE_SIZE_DP = 22
    const val CLOSE_TOP_DP = 22
    const val TITLE_LEFT_DP = 20
    const val TITLE_TOP_DP = 20
    const val DIVIDER_TOP_DP = 55
    const val HINT_LEFT_DP = 21
    const val HINT_TOP_DP = 71
    const val HINT_MAX_TEXT_SIZE_SP = 14
    const val HINT_MIN_TEXT_SIZE_SP = 12
    const val HINT_AUTO_SIZE_STEP_SP = 1
    const val READ_CARD_LEFT_DP = 10
    const val READ_CARD_TOP_DP = 109
    const val READ_CARD_HEIGHT_DP = 220
    const val READ_CARD_RADIUS_DP = 20
    const val READ_BODY_TOP_DP = 52
    const val READ_BODY_LEFT_DP = 20
    const val READ_BODY_RIGHT_DP = 20
    const val READ_BODY_BOTTOM_PADDING_DP = 20
    const val WAVEFORM_TOP_DP = 374
    const val WAVEFORM_HEIGHT_DP = 52
    const val ACTION_BUTTON_TOP_DP = 438
    const val ACTION_BUTTON_SIZE_DP = 70
    const val PANEL_BACKGROUND_COLOR = "#FFFFFFFF"
    const val SCRIM_COLOR = "#294D4C62"
    const val IDLE_BUTTON_COLOR = "#FF000000"
    const val RECORDING_BUTTON_COLOR = "#FFE14B29"

    /**
     * Only Initial hides the waveform; Recording, Recorded and Processing all show it.
     */
    fun waveformVisible(state: MeVoiceprintSheetState): Boolean {
        return state != MeVoiceprintSheetState.Initial
    }

    /**
     * Only Recording gets the recording colour. The when is exhaustive, so a new state will not
     * compile until it is mapped here.
     */
    fun buttonColor(state: MeVoiceprintSheetState): String {
        return when (state) {
            MeVoiceprintSheetState.Recording -> RECORDING_BUTTON_COLOR
            MeVoiceprintSheetState.Initial,
            MeVoiceprintSheetState.Recorded,
            MeVoiceprintSheetState.Processing,
            -> IDLE_BUTTON_COLOR
        }
    }

    /**
     * Recording shows Stop, Processing shows Progress, and Initial and Recorded show Microphone.
     */
    fun buttonGlyph(state: MeVoiceprintSheetState): MeVoiceprintButtonGlyph {
        return when (state) {
            MeVoiceprintSheetState.Recording -> MeVoiceprintButtonGlyph.Stop
            MeVoiceprintSheetState.Initial,
            MeVoiceprintSheetState.Recorded,
            -> MeVoiceprintButtonGlyph.Microphone
            MeVoiceprintSheetState.Processing -> MeVoiceprintButtonGlyph.Progress
        }
    }

    /**
     * 438 + 70 = 508 dp, which fits within the 562 dp panel height.
     */
    fun actionButtonBottomDp(): Int {
        return ACTION_BUTTON_TOP_DP + ACTION_BUTTON_SIZE_DP
    }

    // Card height minus the body's top offset and bottom padding.
    fun readBodyHeightDp(): Int {
        return READ_CARD_HEIGHT_DP - READ_BODY_TOP_DP - READ_BODY_BOTTOM_PADDING_DP
    }

    fun readCardBottomDp(): Int {
        return READ_CARD_TOP_DP + READ_CARD_HEIGHT_DP
    }

    fun waveformBottomDp(): Int {
        return WAVEFORM_TOP_DP + WAVEFORM_HEIGHT_DP
    }
}
