/*
 * Sets dp sizes, corner radii and margins for the homepage create sheet's panel, input, action
 * button and handle. It also gives two colors as #AARRGGBB hex strings.
 */
package com.bean.client.me.ui

object MeHomepageCreateSheetVisualSpec {
  const val PANEL_HEIGHT_DP = 336

  const val PANEL_RADIUS_DP = 26

  const val PANEL_SIDE_MARGIN_DP = 10

  const val PANEL_BOTTOM_MARGIN_DP = 0

  const val INPUT_HEIGHT_DP = 48

  const val INPUT_RADIUS_DP = 16

  const val ACTION_WIDTH_DP = 190

  const val ACTION_HEIGHT_DP = 40

  const val ACTION_RADIUS_DP = 30

  const val HANDLE_WIDTH_DP = 45

  const val HANDLE_HEIGHT_DP = 4

  const val HANDLE_BOTTOM_MARGIN_DP = 15

  const val URL_TEXT_COLOR = "#FFB642D0"

  const val SCRIM_COLOR = "#294D4C62"
}
