/*
 * Fixes the popup's dp and sp sizes. heightDp counts fewer than one action as one row, so 0
 * actions give 60 dp and 5 give 220 dp.
 */
package com.bean.client.home.ui

object HomeDeliverableMoreMenuVisualSpec {
    const val WIDTH_DP = 250
    const val HORIZONTAL_INSET_DP = 16
    const val VERTICAL_INSET_DP = 10
    const val ROW_HEIGHT_DP = 40
    const val CORNER_RADIUS_DP = 32
    const val SHADOW_ELEVATION_DP = 18
    const val POPUP_TOP_OVERLAP_DP = 2
    const val POPUP_TRAILING_OVERHANG_DP = 6
    const val ICON_START_INSET_DP = 16
    const val ICON_SIZE_DP = 16
    const val LABEL_START_GAP_DP = 9
    const val LABEL_TEXT_SIZE_SP = 17f

    /** Exact menu height for a given row count (rows + 10 dp top/bottom padding). */
    fun heightDp(actionCount: Int): Int =
        VERTICAL_INSET_DP * 2 + ROW_HEIGHT_DP * actionCount.coerceAtLeast(1)
}
