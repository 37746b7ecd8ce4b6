/*
 * Computes the dp geometry of the login agreement bottom sheet from a single width. The
 * constructor takes the sheet width plus overridable offsets, derives horizontal positions for the
 * handle, button, close control and inset content from them, and checks the result in init.
 * fromScreenWidthDp builds the usual instance from the screen width.
 */
package com.bean.client.account.ui

import kotlin.ranges.coerceAtLeast

internal data class LoginAgreementSheetLayout(
    val widthDp: Int,
    val heightDp: Int = SHEET_HEIGHT_DP,
    val bottomInsetDp: Int = SHEET_BOTTOM_INSET_DP,
    val horizontalInsetDp: Int = SHEET_HORIZONTAL_INSET_DP,
    val handleWidthDp: Int = HANDLE_WIDTH_DP,
    val handleHeightDp: Int = HANDLE_HEIGHT_DP,
    val handleTopDp: Int = HANDLE_TOP_DP,
    val titleLeftDp: Int = TITLE_LEFT_DP,
    val titleTopDp: Int = TITLE_TOP_DP,
    val titleHeightDp: Int = TITLE_HEIGHT_DP,
    val dividerTopDp: Int = DIVIDER_TOP_DP,
    val bodyLeftDp: Int = BODY_LEFT_DP,
    val bodyTopDp: Int = BODY_TOP_DP,
    val bodyHeightDp: Int = BODY_HEIGHT_DP,
    val buttonHorizontalMarginDp: Int = BUTTON_HORIZONTAL_MARGIN_DP,
    val buttonBottomMarginDp: Int = BUTTON_BOTTOM_MARGIN_DP,
    val buttonHeightDp: Int = BUTTON_HEIGHT_DP,
    val closeSizeDp: Int = CLOSE_SIZE_DP,
    val closeRightDp: Int = CLOSE_RIGHT_DP,
    val closeTopDp: Int = CLOSE_TOP_DP,
) {
    /**
     * Centres the handle, floored at 0: width 340 gives (340 - 45) / 2 = 147.
     */
    val handleLeftDp: Int = ((widthDp - handleWidthDp) / 2).coerceAtLeast(0)
    /**
     * Spans the width less both margins, floored at 100: 340 - 22 = 318.
     */
    val buttonWidthDp: Int = (widthDp - buttonHorizontalMarginDp * 2).coerceAtLeast(100)
    /**
     * With defaults, 216 - 30 - 30 - 48 = 108; a fixed 30 is subtracted on top of the bottom
     * margin.
     */
    val buttonTopDp: Int = heightDp - 30 - buttonBottomMarginDp - buttonHeightDp
    /**
     * Puts the close control's right edge closeRightDp in from the sheet edge: 340 - 16 - 28 =
     * 296.
     */
    val closeLeftDp: Int = (widthDp - closeRightDp - closeSizeDp).coerceAtLeast(0)
    /**
     * Subtracts the left padding the content view adds itself, so the body starts at bodyLeftDp:
     * 23 - 10 = 13.
     */
    val sdkContentMarginLeftDp: Int = (bodyLeftDp - SDK_CONTENT_INTERNAL_LEFT_PADDING_DP).coerceAtLeast(0)

    init {
        // A failed require throws IllegalArgumentException, so an invalid layout is never built.
        require(widthDp >= MIN_WIDTH_DP) { "Agreement sheet width must be at least 300 dp." }
        require(buttonTopDp >= 0) { "Agreement sheet button must fit inside the sheet." }
        require(buttonTopDp + buttonHeightDp <= heightDp) { "Agreement sheet button bottom must stay inside the sheet." }
    }

    companion object {
        /**
         * Leaves 10 dp on each side: screen 360 gives 340, while 300 gives 280, raised to 300 so
         * init passes.
         */
        fun fromScreenWidthDp(screenWidthDp: Int): LoginAgreementSheetLayout =
            LoginAgreementSheetLayout(widthDp = (screenWidthDp - SHEET_HORIZONTAL_INSET_DP * 2).coerceAtLeast(MIN_WIDTH_DP))

        private const val MIN_WIDTH_DP = 300
        private const val SHEET_HEIGHT_DP = 216
        private const val SHEET_HORIZONTAL_INSET_DP = 10
        private const val SHEET_BOTTOM_INSET_DP = 0
        private const val HANDLE_WIDTH_DP = 45
        private const val HANDLE_HEIGHT_DP = 2
        private const val HANDLE_TOP_DP = 6
        private const val TITLE_LEFT_DP = 20
        private const val TITLE_TOP_DP = 25
        private const val TITLE_HEIGHT_DP = 22
        private const val DIVIDER_TOP_DP = 60
        private const val BODY_LEFT_DP = 23
        private const val BODY_TOP_DP = 76
        private const val BODY_HEIGHT_DP = 22
        private const val BUTTON_HORIZONTAL_MARGIN_DP = 11
        private const val BUTTON_BOTTOM_MARGIN_DP = 30
        private const val BUTTON_HEIGHT_DP = 48
        private const val CLOSE_SIZE_DP = 28
        private const val CLOSE_RIGHT_DP = 16
        private const val CLOSE_TOP_DP = 22
        private const val SDK_CONTENT_INTERNAL_LEFT_PADDING_DP = 10
    }
}
