/*
 * Fixed dp sizes and margins for the template preview card, its buttons and its drag handle,
 * shared as constants.
 */
package com.bean.client.recording.ui

internal object RecordingH5TemplateDetailLayout {
    const val PREVIEW_CARD_WIDTH_DP: Int = 325
    const val PREVIEW_CARD_MIN_WIDTH_DP: Int = 280
    const val PREVIEW_CARD_HEIGHT_DP: Int = 730
    const val PREVIEW_CARD_TOP_MARGIN_DP: Int = 62
    const val PREVIEW_CARD_PAGE_GAP_DP: Int = 11
    const val PREVIEW_CARD_START_PADDING_DP: Int = 9
    const val PREVIEW_TITLE_TOP_DP: Int = 80
    const val PREVIEW_DESCRIPTION_TOP_DP: Int = 110
    const val PREVIEW_DESCRIPTION_HEIGHT_DP: Int = 22
    const val PREVIEW_DIVIDER_TOP_DP: Int = 60
    const val PREVIEW_TOP_DP: Int = 148
    const val PREVIEW_BUTTON_SIDE_MARGIN_DP: Int = 10
    const val PREVIEW_BUTTON_HEIGHT_DP: Int = 40
    const val PREVIEW_BUTTON_BOTTOM_MARGIN_DP: Int = 16
    const val PREVIEW_BUTTON_GAP_DP: Int = 10
    const val PREVIEW_CLOSE_END_MARGIN_DP: Int = 16
    const val HANDLE_WIDTH_DP: Int = 45
    const val HANDLE_HEIGHT_DP: Int = 4
    const val HANDLE_TOP_MARGIN_DP: Int = 6
    const val HANDLE_TOUCH_WIDTH_DP: Int = 96
    const val HANDLE_TOUCH_HEIGHT_DP: Int = 44

    /**
     * Compares the handle touch constants with a 96 × 44 dp minimum; it stays true unless either
     * constant is lowered.
     */
    fun hasComfortableHandleTouchTarget(): Boolean =
        HANDLE_TOUCH_WIDTH_DP >= 96 && HANDLE_TOUCH_HEIGHT_DP >= 44
}
