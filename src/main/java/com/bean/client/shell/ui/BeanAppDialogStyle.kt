/*
 * Gathers the fixed sizes, colors, text sizes and font family names for a dialog panel with title,
 * message, input and buttons; as const values, each is inlined wherever it is read.
 */
package com.bean.client.shell.ui

internal object BeanAppDialogStyle {
    const val SCRIM_COLOR = 0x294D4C62
    const val SYSTEM_BAR_COLOR = 0x294D4C62
    const val PANEL_WIDTH_DP = 300
    const val PANEL_CORNER_RADIUS_DP = 34
    const val PANEL_HORIZONTAL_PADDING_DP = 20
    const val PANEL_TOP_PADDING_DP = 24
    const val PANEL_BOTTOM_PADDING_DP = 20
    const val CONTENT_TOP_MARGIN_DP = 14
    const val INPUT_TEXT_SP = 16f
    const val INPUT_HEIGHT_DP = 48
    const val INPUT_CORNER_RADIUS_DP = 14
    const val BUTTON_TOP_MARGIN_DP = 18
    const val BUTTON_HEIGHT_DP = 48
    const val BUTTON_GAP_DP = 10
    const val BUTTON_BACKGROUND_COLOR = 0x29787880
    /**
     * Negative because the packed ARGB color has its top bit set, which takes it past
     * Int.MAX_VALUE.
     */
    const val DESTRUCTIVE_TEXT_COLOR = -2544352
    const val TITLE_TYPEFACE_FAMILY = "sans-serif-medium"
    const val TITLE_TEXT_SP = 16f
    const val MESSAGE_TOP_MARGIN_DP = 8
    const val MESSAGE_TYPEFACE_FAMILY = "sans-serif"
    const val MESSAGE_TEXT_SP = 14f
    /**
     * Int.MIN_VALUE sets only the top bit, so all three RGB bytes are zero.
     */
    const val MESSAGE_TEXT_COLOR = Int.MIN_VALUE
    const val INPUT_HINT_COLOR = 0x66000000
    const val BUTTON_TYPEFACE_FAMILY = "sans-serif-medium"
    const val BUTTON_TEXT_SP = 14f
}
