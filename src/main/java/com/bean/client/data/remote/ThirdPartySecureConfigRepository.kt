package com.bean.client.data.remote

import android.util.Log
import com.bean.client.data.remote.dto.ThirdPartySecureConfigResponse
import com.bean.client.data.remote.dto.ThirdPartySecurePlainConfigDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the third-party configuration in a cache shared by every instance. A failed or rejected
 * refresh keeps the last good value instead of clearing it.
 */
class ThirdPartySecureConfigRepository(
    private val metaApi: MetaApiService,
    private val defaultWeChatAppId: String = "",
    private val decoder: ThirdPartySecureConfigDecoder = ThirdPartySecureConfigDecoder(),
    private val onRawResponse: ((ThirdPartySecureConfigResponse) -> Unit)? = null,
    private val onRefreshFailure: ((Throwable) -> Unit)? = null,
) {
    private val refreshMutex = Mutex()

    init {
        // Runs on every construction. The cache is shared, so the first non-blank default wins
        // until a successful refresh replaces it.
        installDefaultWeChatAppId()
    }

    fun cachedConfig(): ThirdPartySecureConfig = inMemoryConfig

    suspend fun refresh(): ThirdPartySecureConfig = withContext(Dispatchers.IO) {
        // Makes refreshes through this instance run one at a time, so each decode builds on the
        // config the previous one stored.
        refreshMutex.withLock {
            runCatching {
                val response = metaApi.thirdPartySecureConfig()
                // A failing hook is only logged, so it cannot abort the refresh.
                runCatching { onRawResponse?.invoke(response) }
                    .onFailure { failure ->
                        logWarning(
                            "event=third_party_secure_config_raw_dump_failed reason=${failure.javaClass.simpleName}",
                        )
                    }
                // A non-success code or a missing entity leaves the cache untouched.
                if (response.code == SUCCESS_CODE && response.entity != null) {
                    val decoded = decoder.decode(response.entity)
                    inMemoryConfig = decoded.toDomain(
                        version = response.entity.version.orEmpty(),
                        keyId = response.entity.keyId.orEmpty(),
                        cached = inMemoryConfig,
                        defaultWeChatAppId = defaultWeChatAppId,
                    )
                    // Logs only whether each provider is configured, never the values.
                    logInfo(
                        "event=third_party_secure_config_refreshed " +
                            "version=${inMemoryConfig.version.ifBlank { "-" }} " +
                            "wechatOpenPlatformAvailable=${inMemoryConfig.weChat.openPlatformAvailable} " +
                            "umengConfigured=${inMemoryConfig.umeng.ready} " +
                            "aliyunOneKeyConfigured=${inMemoryConfig.aliyunOneKeyLogin.authSdkInfo.isNotBlank()} " +
                            "aliyunPushConfigured=${inMemoryConfig.aliyunPush.ready} " +
                            "androidEmasPushConfigured=${inMemoryConfig.androidEmas.pushReady} " +
                            "androidEmasApmConfigured=${inMemoryConfig.androidEmas.apmReady} " +
                            "doubaoAsrConfigured=${inMemoryConfig.doubaoAsr.ready} " +
                            "dingtalkConfigured=${inMemoryConfig.dingTalk.appKey.isNotBlank()} " +
                            "feishuConfigured=${inMemoryConfig.feishu.appId.isNotBlank()}",
                    )
                } else {
                    logWarning(
                        "event=third_party_secure_config_rejected " +
                            "code=${response.code.orEmpty().ifBlank { "-" }}",
                    )
                }
                inMemoryConfig
            }.getOrElse { throwable ->
                runCatching { onRefreshFailure?.invoke(throwable) }
                    .onFailure { failure ->
                        logWarning(
                            "event=third_party_secure_config_failure_dump_failed reason=${failure.javaClass.simpleName}",
                        )
                    }
                // Any failure, including one thrown by the decoder, returns the cached config
                // instead of propagating.
                logWarning(
                    "event=third_party_secure_config_refresh_failed reason=${throwable.javaClass.simpleName}",
                )
                inMemoryConfig
            }
        }
    }

    private fun installDefaultWeChatAppId() {
        val appId = defaultWeChatAppId.trim()
        // A blank default never overwrites anything, and an app ID already in the cache is kept.
        if (appId.isEmpty() || inMemoryConfig.weChat.appId.isNotBlank()) {
            return
        }
        inMemoryConfig = inMemoryConfig.copy(
            weChat = inMemoryConfig.weChat.copy(appId = appId),
        )
    }

    private fun logInfo(message: String) {
        // Log calls are guarded so they cannot break plain JVM tests, where android.util.Log
        // throws.
        runCatching { Log.i(TAG, message) }
    }

    private fun logWarning(message: String) {
        runCatching { Log.w(TAG, message) }
    }

    companion object {
        private const val TAG = "ThirdPartySecureConfig"
        private const val SUCCESS_CODE = "10000"

        /**
         * Volatile makes a write from the IO thread visible to readers on any thread.
         */
        @Volatile
        private var inMemoryConfig: ThirdPartySecureConfig = ThirdPartySecureConfig()

        fun cachedConfigSnapshot(): ThirdPartySecureConfig = inMemoryConfig
        fun cachedWeChatConfig(): WeChatSecureConfig = inMemoryConfig.weChat
        fun cachedUmengConfig(): UmengSecureConfig = inMemoryConfig.umeng
        fun cachedAliyunOneKeyLoginConfig(): AliyunOneKeyLoginSecureConfig = inMemoryConfig.aliyunOneKeyLogin
        fun cachedAliyunPushConfig(): AliyunPushSecureConfig = inMemoryConfig.aliyunPush
        fun cachedAndroidEmasConfig(): AndroidEmasSecureConfig = inMemoryConfig.androidEmas
        fun cachedDoubaoAsrConfig(): DoubaoAsrSecureConfig = inMemoryConfig.doubaoAsr
        fun cachedDingTalkConfig(): DingTalkSecureConfig = inMemoryConfig.dingTalk
        fun cachedFeishuConfig(): FeishuSecureConfig = inMemoryConfig.feishu

        internal fun resetCacheForTesting(config: ThirdPartySecureConfig = ThirdPartySecureConfig()) {
            inMemoryConfig = config
        }
    }
}

/*
 * Merges a plain third-party config DTO into the domain config. Each incoming value is trimmed,
 * and a missing or blank value keeps the cached one; a few fields fall back further to a constant
 * or a sibling block. A helper trims an auth SDK info string and flags whether it is one half
 * written twice.
 */
/**
 * Returns null for blank input. Otherwise it keeps the trimmed value and its length; for example "
 * abab " gives "abab", length 4, repeatedHalf true.
 */
internal fun String.toAuthSdkInfoCandidate(source: String): AliyunAuthSdkInfoCandidate? {
    val value = trim()
    if (value.isBlank()) return null
    return AliyunAuthSdkInfoCandidate(
        source = source,
        value = value,
        rawChars = value.length,
        duplicated = value.isRepeatedHalf(),
    )
}

// True when the string is a non-blank half written twice in a row.
private fun String.isRepeatedHalf(): Boolean {
    // An odd length or one under 2 cannot split evenly, so "aba" returns false at once.
    if (length < 2 || length % 2 != 0) return false
    val firstHalf = substring(0, length / 2)
    return firstHalf.isNotBlank() && firstHalf == substring(length / 2)
}

/**
 * version and keyId come from the arguments rather than the DTO, and also fall back to the cached
 * values when blank.
 */
private fun ThirdPartySecurePlainConfigDto.toDomain(
    version: String,
    keyId: String,
    cached: ThirdPartySecureConfig,
    defaultWeChatAppId: String,
): ThirdPartySecureConfig {
    // Each block may arrive under two property spellings. The first non-null one is used whole,
    // with no field-by-field mixing.
    val weChat = wechat ?: this.weChat
    val dingTalk = dingtalk ?: this.dingTalk
    val feishu = this.feishu ?: feiShu
    val androidEmas = this.androidEmas ?: emas
    // Precedence is androidChannel, then channel, then cached, then DEFAULT_CHANNEL; with all
    // three blank the result is "android".
    val androidChannel = umeng?.androidChannel.cleanValue()
        .ifBlank { umeng?.channel.cleanValue() }
        .ifBlank { cached.umeng.androidChannel }
        .ifBlank { UmengSecureConfig.DEFAULT_CHANNEL }
    // This default applies only when the DTO's own appId is blank, and the cached appId stands in
    // when the default is blank.
    val defaultWeChatAppIdValue = defaultWeChatAppId.trim().ifBlank { cached.weChat.appId.trim() }
    // Built before the push block because push falls back to these already-merged values.
    val androidEmasConfig = AndroidEmasSecureConfig(
        appKey = androidEmas?.appKey.cleanValue().ifBlank { cached.androidEmas.appKey },
        appSecret = androidEmas?.appSecret.cleanValue().ifBlank { cached.androidEmas.appSecret },
        appRsaSecret = androidEmas?.appRsaSecret.cleanValue().ifBlank { cached.androidEmas.appRsaSecret },
    )
    // For example, with the push key blank both incoming and cached, and the merged emas appKey
    // "k", the push appKey becomes "k".
    val aliyunPushConfig = AliyunPushSecureConfig(
        appKey = aliyunPush?.appKey.cleanValue().ifBlank { cached.aliyunPush.appKey }.ifBlank { androidEmasConfig.appKey },
        appSecret = aliyunPush?.appSecret.cleanValue().ifBlank { cached.aliyunPush.appSecret }.ifBlank { androidEmasConfig.appSecret },
    )
    return ThirdPartySecureConfig(
        version = version.trim().ifBlank { cached.version },
        keyId = keyId.trim().ifBlank { cached.keyId },
        weChat = WeChatSecureConfig(
            appId = weChat?.appId.cleanValue().ifBlank { defaultWeChatAppIdValue },
            universalLink = weChat?.universalLink.cleanValue().ifBlank { cached.weChat.universalLink },
            openPlatformEnabled = weChat?.openPlatformEnabled ?: cached.weChat.openPlatformEnabled,
        ),
        umeng = UmengSecureConfig(
            androidKey = umeng?.androidKey.cleanValue().ifBlank { cached.umeng.androidKey },
            androidChannel = androidChannel,
        ),
        aliyunOneKeyLogin = AliyunOneKeyLoginSecureConfig(
            secret = aliyunOneKeyLogin?.secret.cleanValue().ifBlank { cached.aliyunOneKeyLogin.secret },
            sdkInfo = aliyunOneKeyLogin?.sdkInfo.cleanValue().ifBlank { cached.aliyunOneKeyLogin.sdkInfo },
            backendPath = aliyunOneKeyLogin?.backendPath.cleanValue().ifBlank { cached.aliyunOneKeyLogin.backendPath }
                .ifBlank { "api/app/auth/one-click-login" },
        ),
        aliyunPush = aliyunPushConfig,
        androidEmas = androidEmasConfig,
        doubaoAsr = DoubaoAsrSecureConfig(
            appKey = doubaoAsr?.appKey.cleanValue().ifBlank { cached.doubaoAsr.appKey },
            accessToken = doubaoAsr?.accessToken.cleanValue().ifBlank { cached.doubaoAsr.accessToken },
            resourceId = doubaoAsr?.resourceId.cleanValue().ifBlank { cached.doubaoAsr.resourceId },
            endpointBaseUrl = doubaoAsr?.endpointBaseUrl.cleanValue().ifBlank { cached.doubaoAsr.endpointBaseUrl },
        ),
        dingTalk = DingTalkSecureConfig(
            appKey = dingTalk?.appKey.cleanValue().ifBlank { cached.dingTalk.appKey },
            appId = dingTalk?.appId.cleanValue().ifBlank { cached.dingTalk.appId },
            redirectUri = dingTalk?.redirectUri.cleanValue().ifBlank { cached.dingTalk.redirectUri },
        ),
        feishu = FeishuSecureConfig(
            appId = feishu?.appId.cleanValue().ifBlank { cached.feishu.appId },
            appScheme = feishu?.appScheme.cleanValue().ifBlank { cached.feishu.appScheme },
        ),
    )
}

/**
 * Maps null and whitespace-only input to "", so every ifBlank chain treats missing and empty
 * fields alike.
 */
private fun String?.cleanValue(): String = this?.trim().orEmpty()
