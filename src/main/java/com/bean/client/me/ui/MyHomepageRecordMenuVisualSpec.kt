/*
 * Fixed dimensions in dp and sp for the record popup menu, plus helpers that derive the menu
 * height and the label offset from them.
 */
package com.bean.client.me.ui

internal object MyHomepageRecordMenuVisualSpec {
    const val WIDTH_DP = 250
    const val HORIZONTAL_INSET_DP = 16
    const val ICON_START_INSET_DP = 16
    const val LABEL_START_GAP_DP = 12
    const val VERTICAL_INSET_DP = 10
    const val ROW_HEIGHT_DP = 40
    const val ICON_SIZE_DP = 20
    const val CORNER_RADIUS_DP = 32
    const val SHADOW_ELEVATION_DP = 18
    const val POPUP_TOP_OVERLAP_DP = -4
    const val POPUP_TRAILING_OVERHANG_DP = 6
    const val LABEL_TEXT_SIZE_SP = 17f

    fun heightDp(actionCount: Int): Int {
        // At least one row is counted, so 3 actions give 10*2 + 3*40 = 140 dp, and 0 actions still
        // give 60 dp.
        val count = actionCount.coerceAtLeast(1)
        return VERTICAL_INSET_DP * 2 + count * ROW_HEIGHT_DP
    }

    /**
     * The label starts past the horizontal inset, the icon inset, the icon and the gap: 16 + 16 +
     * 20 + 12 = 64 dp.
     */
    fun labelStartDp(): Int = HORIZONTAL_INSET_DP + ICON_START_INSET_DP + ICON_SIZE_DP + LABEL_START_GAP_DP
}
