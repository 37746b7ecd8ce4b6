/*
 * Fixed dp sizes and clamping rules for the template picker sheet, from screen size and bottom
 * inset.
 */
package com.bean.client.recording.ui

internal object RecordingH5TemplatePickerLayoutSpec {
    const val SHEET_SIDE_MARGIN_DP: Int = 20
    const val SHEET_TOP_MARGIN_DP: Int = 62
    const val SHEET_MIN_TOP_MARGIN_DP: Int = 40
    const val SHEET_MIN_BOTTOM_MARGIN_DP: Int = 0
    const val SHEET_MIN_WIDTH_DP: Int = 300
    const val SHEET_MAX_WIDTH_DP: Int = 400
    const val SHEET_MIN_HEIGHT_DP: Int = 520
    const val SHEET_MAX_HEIGHT_DP: Int = 730
    const val CONTENT_HORIZONTAL_PADDING_DP: Int = 10
    const val FOOTER_SIDE_MARGIN_DP: Int = 10
    const val FOOTER_BOTTOM_MARGIN_DP: Int = 20
    const val FOOTER_HEIGHT_DP: Int = 40
    const val TAB_HEIGHT_DP: Int = 30
    const val TEMPLATE_CARD_GAP_DP: Int = 12
    const val TEMPLATE_CARD_MIN_WIDTH_DP: Int = 132
    const val TEMPLATE_CARD_WIDTH_DP: Int = 180

    /**
     * Width is the screen less the margin, clamped to 300..400; for example 360 gives 340, 300
     * gives 300 and 500 gives 400.
     */
    fun sheetWidthDp(screenWidthDp: Int): Int =
        minOf(SHEET_MAX_WIDTH_DP, maxOf(
            SHEET_MIN_WIDTH_DP,
            screenWidthDp - SHEET_SIDE_MARGIN_DP
        ))

    /**
     * For example, an 800 dp screen with a 48 dp inset gives 690. A 560 dp screen gives 498, which
     * is raised to 520.
     */
    fun sheetHeightDp(screenHeightDp: Int, bottomInsetDp: Int): Int =
        (screenHeightDp - SHEET_TOP_MARGIN_DP - bottomInsetDp.coerceAtLeast(0))
            .coerceIn(SHEET_MIN_HEIGHT_DP, SHEET_MAX_HEIGHT_DP)

    /**
     * The margin never drops below 40 dp, so a sheet raised to its minimum height can extend past
     * the bottom inset.
     */
    fun sheetTopMarginDp(screenHeightDp: Int, sheetHeightDp: Int, bottomInsetDp: Int): Int =
        (screenHeightDp - sheetHeightDp - bottomInsetDp.coerceAtLeast(0))
            .coerceAtLeast(SHEET_MIN_TOP_MARGIN_DP)

    /**
     * Fits two cards side by side up to 180 dp each, with at least 132 dp per card. A 340 dp sheet
     * gives (320 - 12) / 2 = 154, and a 400 dp sheet gives 184, capped at 180.
     */
    fun templateCardWidthDp(sheetWidthDp: Int): Int {
        val contentWidth = sheetWidthDp - CONTENT_HORIZONTAL_PADDING_DP * 2
        val twoColumnWidth = (contentWidth - TEMPLATE_CARD_GAP_DP) / 2
        return minOf(TEMPLATE_CARD_WIDTH_DP, twoColumnWidth.coerceAtLeast(
            TEMPLATE_CARD_MIN_WIDTH_DP
        ))
    }

    /**
     * The footer's top edge, measured from the sheet top; a 690 dp sheet gives 630.
     */
    fun footerTopInsideSheetDp(sheetHeightDp: Int): Int =
        sheetHeightDp - FOOTER_BOTTOM_MARGIN_DP - FOOTER_HEIGHT_DP
}
