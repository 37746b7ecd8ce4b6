package com.bean.client.voice.ui

private const val FORM_CONTROL_BORDER_COLOR = "#EEEEEE"
/**
 * The fallback preview is 286 dp wide by 161 dp high, a ratio of about 1.78, close to 16:9.
 */
private const val PREVIEW_FALLBACK_HEIGHT_DP = 161
private const val PREVIEW_FALLBACK_WIDTH_DP = 286
