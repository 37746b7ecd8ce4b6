/*
 * Fixed colours and sizes for dialog and menu chrome; sizes are in dp or sp and are converted to
 * pixels where they are used.
 */
package com.bean.client.shell.ui

internal object BeanAppDialogChromeStyle {
    const val SURFACE_COLOR: Int = 0xFFFFFFFF.toInt()
    const val OPAQUE_MENU_ELEVATION_DP: Int = 18
    const val OPAQUE_MENU_CORNER_RADIUS_DP: Int = 32
    const val OPAQUE_MENU_SHADOW_OFFSET_Y_DP: Int = 4
    const val OPAQUE_MENU_SHADOW_PADDING_DP: Int = 14
    const val OPAQUE_MENU_SHADOW_COLOR: Int = 0x40000000
    /**
     * Shadow colour for dialogs when the outline shadow is enabled.
     */
    const val HALF_OPACITY_SHADOW_COLOR: Int = 0x80000000.toInt()
    const val DISABLED_ALPHA: Float = 0.45f
    const val CLOSE_ICON_SIZE_DP: Int = 22
    const val CLOSE_TOUCH_TARGET_DP: Int = 44
    const val CLOSE_TOP_INSET_DP: Int = 22
    const val CLOSE_END_INSET_DP: Int = 16
    /**
     * Top padding added to a dialog when brand header space is reserved.
     */
    const val BRAND_HEADER_HEIGHT_DP: Int = 30
    const val BRAND_ICON_START_DP: Int = 20
    const val BRAND_ICON_TOP_DP: Int = 13
    const val BRAND_ICON_WIDTH_DP: Int = 14
    const val BRAND_ICON_HEIGHT_DP: Int = 15
    const val BRAND_LABEL_GAP_DP: Int = 6
    const val BRAND_LABEL_MAX_WIDTH_DP: Int = 72
    const val BRAND_LABEL_TEXT_SP: Float = 14f
    const val BRAND_LABEL_COLOR: Int = 0x99000000.toInt()
    /**
     * Space left below the lowest child when the height guard grows a dialog.
     */
    const val CONTENT_BOTTOM_GAP_DP: Int = 20
}
