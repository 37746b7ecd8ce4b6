/*
 * Sets the dp sizes, gaps, corner radii, elevation and error stroke color of a feedback dialog
 * panel that is 300 dp wide.
 */
package com.bean.client.me.ui

internal object PhoneUnavailableFeedbackDialogStyle {
    const val PANEL_WIDTH_DP = 300
    const val PANEL_TOP_PADDING_DP = 20
    const val PANEL_HORIZONTAL_PADDING_DP = 16
    const val PANEL_BOTTOM_PADDING_DP = 14
    const val BRAND_HEADER_HEIGHT_DP = 30
    const val TITLE_HEIGHT_DP = 22
    const val TITLE_TO_FIRST_LABEL_GAP_DP = 10
    const val FIELD_LABEL_HEIGHT_DP = 17
    const val LABEL_TO_INPUT_GAP_DP = 8
    const val CONTENT_INPUT_HEIGHT_DP = 70
    const val CONTENT_TO_CONTACT_LABEL_GAP_DP = 16
    const val CONTACT_LABEL_TO_INPUT_GAP_DP = 10
    const val CONTACT_INPUT_HEIGHT_DP = 48
    const val CONTACT_INPUT_TO_ACTIONS_GAP_DP = 10
    const val ACTION_BUTTON_HEIGHT_DP = 48
    const val ACTION_BUTTON_GAP_DP = 10
    const val PANEL_CORNER_RADIUS_DP = 34
    const val INPUT_CORNER_RADIUS_DP = 14
    const val ACTION_BUTTON_CORNER_RADIUS_DP = 24
    const val PANEL_ELEVATION_DP = 16
    /**
     * Adds the vertical stack from top to bottom, counting the field label height once for each of
     * the two fields. The total is 340 dp.
     */
    const val PANEL_HEIGHT_DP = PANEL_TOP_PADDING_DP +
        BRAND_HEADER_HEIGHT_DP +
        TITLE_HEIGHT_DP +
        TITLE_TO_FIRST_LABEL_GAP_DP +
        FIELD_LABEL_HEIGHT_DP +
        LABEL_TO_INPUT_GAP_DP +
        CONTENT_INPUT_HEIGHT_DP +
        CONTENT_TO_CONTACT_LABEL_GAP_DP +
        FIELD_LABEL_HEIGHT_DP +
        CONTACT_LABEL_TO_INPUT_GAP_DP +
        CONTACT_INPUT_HEIGHT_DP +
        CONTACT_INPUT_TO_ACTIONS_GAP_DP +
        ACTION_BUTTON_HEIGHT_DP +
        PANEL_BOTTOM_PADDING_DP

    /**
     * The hex literal is a Long; toInt keeps the low 32 bits as an ARGB Int with a fully opaque
     * alpha.
     */
    val INPUT_ERROR_STROKE_COLOR: Int = 0xFFE14420.toInt()

    /**
     * Returns the same 340 dp total as PANEL_HEIGHT_DP.
     */
    fun verticalContentHeightDp(): Int {
        return PANEL_HEIGHT_DP
    }
}
