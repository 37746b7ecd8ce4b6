package com.bean.client.shell.ui

/**
 * 毛玻璃壳的轮廓形状。
 *  - [RoundedRect]：圆角矩形
 *  - [Oval]：椭圆/胶囊
 */
enum class FrostedGlassShape {
    /**
     * New shapes must be handled by every exhaustive when expression over this enum.
     */
    RoundedRect,
    Oval
}
