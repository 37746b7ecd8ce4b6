/*
 * Fixed sizes in dp and ARGB colors for the create sheet's scrim, panel, handle, close button,
 * input field and action button, shared as compile-time constants.
 */
package com.bean.client.shell.ui

internal object BeanHomepageCreateSheetVisualSpec {
    const val SCRIM_COLOR = 0x294D4C62
    const val PANEL_HEIGHT_DP = 336
    const val PANEL_SIDE_MARGIN_DP = 10
    const val PANEL_RADIUS_DP = 26
    const val HANDLE_WIDTH_DP = 45
    const val HANDLE_HEIGHT_DP = 4
    const val HANDLE_BOTTOM_MARGIN_DP = 15
    const val CLOSE_BUTTON_SIZE_DP = 48
    const val CLOSE_BUTTON_TRANSLATION_X_DP = 8
    const val CLOSE_ICON_SIZE_DP = 24
    const val INPUT_RADIUS_DP = 16
    const val INPUT_HEIGHT_DP = 48
    const val INPUT_BACKGROUND_COLOR = 0x0A000000
    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the
     * same 32 bits as an Int color.
     */
    const val URL_TEXT_COLOR = 0xFFB642D0.toInt()
    const val CLEAR_BUTTON_SIZE_DP = 20
    const val CLEAR_BUTTON_END_MARGIN_DP = 12
    const val CLEAR_ICON_SIZE_DP = 16
    const val ACTION_HEIGHT_DP = 40
    const val ACTION_WIDTH_DP = 190
    const val ACTION_RADIUS_DP = 30
    const val ACTION_DISABLED_COLOR = 0x0A000000
}
