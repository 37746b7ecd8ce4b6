/*
 * Holds a third-party configuration payload in two possible shapes: encrypted material (key id,
 * algorithm, wrapped key, IV, ciphertext, tag) and plain per-provider config objects.
 */
package com.bean.client.data.remote.dto

/**
 * Every property is nullable with a null default, so absent keys stay null; four providers each
 * have two differently cased fields sharing one DTO type.
 */
data class ThirdPartySecureConfigEnvelopeDto(
    val version: String? = null,
    val keyId: String? = null,
    val alg: String? = null,

    val encryptedKey: String? = null,
    val iv: String? = null,
    val cipherText: String? = null,
    val tag: String? = null,

    val wechat: ThirdPartyWeChatConfigDto? = null,
    val weChat: ThirdPartyWeChatConfigDto? = null,
    val umeng: ThirdPartyUmengConfigDto? = null,
    val aliyunOneKeyLogin: ThirdPartyAliyunOneKeyLoginConfigDto? = null,
    val aliyunPush: ThirdPartyAliyunPushConfigDto? = null,
    val emas: ThirdPartyAndroidEmasConfigDto? = null,
    val androidEmas: ThirdPartyAndroidEmasConfigDto? = null,
    val doubaoAsr: ThirdPartyDoubaoAsrConfigDto? = null,
    val dingtalk: ThirdPartyDingTalkConfigDto? = null,
    val dingTalk: ThirdPartyDingTalkConfigDto? = null,
    val feishu: ThirdPartyFeishuConfigDto? = null,
    val feiShu: ThirdPartyFeishuConfigDto? = null
)
