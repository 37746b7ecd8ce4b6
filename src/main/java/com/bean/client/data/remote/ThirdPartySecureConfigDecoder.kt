package com.bean.client.data.remote

import com.bean.client.data.remote.dto.ThirdPartySecureConfigEnvelopeDto
import com.bean.client.data.remote.dto.ThirdPartySecurePlainConfigDto

/**
 * Turns the config envelope into its plain provider blocks. An encrypted envelope (cipherText set)
 * needs a provisioned private key, which this build does not hold: it is refused, and the
 * repository keeps its cached config.
 */
class ThirdPartySecureConfigDecoder {
    fun decode(envelope: ThirdPartySecureConfigEnvelopeDto): ThirdPartySecurePlainConfigDto {
        check(envelope.cipherText.isNullOrBlank()) { "encrypted third-party config needs a provisioned key" }
        return ThirdPartySecurePlainConfigDto(
            wechat = envelope.wechat,
            weChat = envelope.weChat,
            umeng = envelope.umeng,
            aliyunOneKeyLogin = envelope.aliyunOneKeyLogin,
            aliyunPush = envelope.aliyunPush,
            emas = envelope.emas,
            androidEmas = envelope.androidEmas,
            doubaoAsr = envelope.doubaoAsr,
            dingtalk = envelope.dingtalk,
            dingTalk = envelope.dingTalk,
            feishu = envelope.feishu,
            feiShu = envelope.feiShu,
        )
    }
}
