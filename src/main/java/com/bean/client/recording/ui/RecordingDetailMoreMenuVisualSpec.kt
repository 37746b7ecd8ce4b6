/*
 * Fixed dp and sp sizes for the detail screen's more-actions popup, plus its total height for a
 * given number of action rows.
 */
package com.bean.client.recording.ui

internal object RecordingDetailMoreMenuVisualSpec {
    const val WIDTH_DP = 250
    const val ROW_HEIGHT_DP = 40
    const val VERTICAL_INSET_DP = 10
    const val HORIZONTAL_INSET_DP = 16
    const val ICON_START_INSET_DP = 16
    const val ICON_SIZE_DP = 16
    const val LABEL_START_GAP_DP = 9
    const val LABEL_TEXT_SIZE_SP = 17f
    const val CORNER_RADIUS_DP = 32
    const val SHADOW_ELEVATION_DP = 18
    const val POPUP_TOP_OVERLAP_DP = 2
    const val POPUP_TRAILING_OVERHANG_DP = 6

    fun heightDp(actionCount: Int): Int {
        // At least one row is counted, so 3 actions give 3*40+2*10=140 dp and 0 actions give 60
        // dp.
        return actionCount.coerceAtLeast(1) * ROW_HEIGHT_DP + VERTICAL_INSET_DP * 2
    }

    fun labelStartDp(): Int = 57
}
