/*
 * Host callbacks a voice screen uses to switch tabs, open recording details and confirm ending a
 * recording. Most members have defaults, so an implementer must provide only openHomeTab.
 */
package com.bean.client.shell

import android.app.Dialog

/**
 * 用于请求切换 Tab，以及弹出「结束录音」二次确认弹窗。
 *
 * [showRecordingEndConfirmation] 的默认实现返回 `null`，表示未弹出确认框。
 */
interface VoiceTabHost {
    fun showRecordingEndConfirmation(
        onConfirm: () -> Unit
    ): Dialog? = null

    /**
     * 与 [showRecordingEndConfirmation] 相同，但回调额外携带一个字符串与一个 Long 参数。
     */
    fun showRecordingEndConfirmationWithScope(
        onConfirm: (meetingGroup: String, maxPriorId: Long) -> Unit
    ): Dialog? = null

    /**
     * 为 true 时调用方应跳过「结束录音」二次确认。
     */
    fun shouldSkipRecordingEndConfirmation(): Boolean = false

    fun openHomeTab()

    /** 默认等同回到主页。 */
    fun openVoiceOriginTab() {
        // A host that overrides only openHomeTab also covers this call.
        openHomeTab()
    }

    /**
     * This and openRecordingDetail do nothing by default, so a host that does not override them
     * drops the request.
     */
    fun openVoiceTabForCustomer(customerId: String) {}

    /** 打开录音详情。 */
    fun openRecordingDetail(
        recordId: String,
        isSampleOrGuide: Boolean = false,
        loadingVisible: Boolean = false,
        loginPromptVisible: Boolean = false,
        defaultTab: String? = null,
    ) { }
}
