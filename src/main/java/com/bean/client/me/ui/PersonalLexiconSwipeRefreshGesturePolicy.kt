package com.bean.client.me.ui

import kotlin.math.abs

/**
 * 个人生词本左右切换交互和下拉刷新的手势判定逻辑。
 */
object PersonalLexiconSwipeRefreshGesturePolicy {
    /** 触摸事件最终归属的手势轴。UNDECIDED 表示移动距离尚未超过系统触摸阈值。 */
    enum class Axis {
        UNDECIDED,
        HORIZONTAL,
        VERTICAL,
    }

    fun resolveAxis(
        deltaX: Float,
        deltaY: Float,
        touchSlopPx: Int,
    ): Axis {
        val horizontalDistance = abs(deltaX)
        val totalDistance = maxOf(horizontalDistance, abs(deltaY))
        // Distance is the larger absolute delta. A value equal to the slop is still UNDECIDED.
        if (totalDistance <= touchSlopPx) return Axis.UNDECIDED
        // Only a horizontal move beyond the slop wins, in either direction. deltaX=-3, deltaY=40,
        // slop 8 gives VERTICAL, as does deltaX=5, deltaY=40.
        return when {
            horizontalDistance > touchSlopPx -> Axis.HORIZONTAL
            else -> Axis.VERTICAL
        }
    }
}
