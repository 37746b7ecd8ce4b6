package com.bean.client.data.remote

/**
 * The third-party SDK settings delivered by the backend; every block defaults to empty.
 */
data class ThirdPartySecureConfig(
    val version: String = "",
    val keyId: String = "",
    val weChat: WeChatSecureConfig = WeChatSecureConfig(),
    val umeng: UmengSecureConfig = UmengSecureConfig(),
    val aliyunOneKeyLogin: AliyunOneKeyLoginSecureConfig = AliyunOneKeyLoginSecureConfig(),
    val aliyunPush: AliyunPushSecureConfig = AliyunPushSecureConfig(),
    val androidEmas: AndroidEmasSecureConfig = AndroidEmasSecureConfig(),
    val doubaoAsr: DoubaoAsrSecureConfig = DoubaoAsrSecureConfig(),
    val dingTalk: DingTalkSecureConfig = DingTalkSecureConfig(),
    val feishu: FeishuSecureConfig = FeishuSecureConfig(),
)
