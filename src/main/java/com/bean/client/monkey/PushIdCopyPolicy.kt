/*
 * Chooses how to copy a push ID: copy the trimmed value, initialize first, or report why it is
 * unavailable.
 */
package com.bean.client.monkey

object PushIdCopyPolicy {
    fun decide(currentPushId: String, canInitialize: Boolean = true): PushIdCopyDecision {
        // Trimming makes a whitespace-only ID count as missing.
        val pushId = currentPushId.trim()
        if (pushId.isNotEmpty()) return PushIdCopyDecision.Copy(pushId)
        if (canInitialize) return PushIdCopyDecision.InitializeThenCopy
        return PushIdCopyDecision.Unavailable("PushID 暂未获取，请确认相关 SDK 初始化成功后重试。")
    }
}
