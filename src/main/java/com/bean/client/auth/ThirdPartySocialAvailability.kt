/*
 * Holds one installed flag per platform, read by platform or combined into whether any is
 * installed.
 */
package com.bean.client.auth

/**
 * 每个平台的安装检测结果。
 */
data class ThirdPartySocialAvailability(
    val weChatInstalled: Boolean,
    val feishuInstalled: Boolean,
    val dingTalkInstalled: Boolean,
) {
    fun isInstalled(platform: ThirdPartySocialPlatform): Boolean = when (platform) {
        ThirdPartySocialPlatform.WECHAT -> weChatInstalled
        ThirdPartySocialPlatform.FEISHU -> feishuInstalled
        ThirdPartySocialPlatform.DINGTALK -> dingTalkInstalled
    }

    /**
     * True when at least one of the three flags is set.
     */
    val anyInstalled: Boolean
        get() = weChatInstalled || feishuInstalled || dingTalkInstalled
}
