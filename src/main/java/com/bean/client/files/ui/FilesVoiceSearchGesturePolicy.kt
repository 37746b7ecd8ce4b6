/*
 * Makes pure decisions for the press-and-hold voice search gesture from raw touch positions and
 * flags, returning only booleans.
 */
package com.bean.client.files.ui

/**
 * 语音搜索手势的纯策略守卫：
 * - 手指向上拖动超过取消阈值时进入取消态；
 * - 只有松手且未处于取消态时才提交识别；
 * - 没有已保存的登录会话时需要提示登录。
 */
object FilesVoiceSearchGesturePolicy {
    /** 进入长按录音所需的按压时长（毫秒）。 */
    const val LONG_PRESS_DURATION_MS: Long = 300

    /** 上滑进入取消态的距离（dp）。 */
    const val CANCEL_DISTANCE_DP: Int = 48

    fun isCancellationDrag(
        downRawY: Float,
        currentRawY: Float,
        thresholdPx: Float,
    ): Boolean {
        // Screen Y grows downward, so an upward drag gives a negative distance: with a 100 px
        // threshold, moving from 500 to 390 gives -110 and cancels, while 400 gives exactly -100
        // and does not.
        val dragDistance = currentRawY - downRawY
        return dragDistance < -thresholdPx
    }

    fun shouldCommit(
        released: Boolean,
        cancelling: Boolean,
    ): Boolean {
        return released && !cancelling
    }

    fun shouldPromptLogin(hasStoredLoginSession: Boolean): Boolean {
        return !hasStoredLoginSession
    }
}
