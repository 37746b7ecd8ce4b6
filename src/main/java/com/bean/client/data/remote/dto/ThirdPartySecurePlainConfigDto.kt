/*
 * Groups optional settings for several third-party providers in one immutable data class; some
 * providers appear under two spellings of one name, each spelling with the same type.
 */
package com.bean.client.data.remote.dto

/**
 * Every field defaults to null, so an absent entry stays null.
 */
data class ThirdPartySecurePlainConfigDto(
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
    val feiShu: ThirdPartyFeishuConfigDto? = null,
)
