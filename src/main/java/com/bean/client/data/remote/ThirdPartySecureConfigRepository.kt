package com.bean.client.data.remote

import android.util.Log
import com.bean.client.data.remote.dto.ThirdPartySecureConfigResponse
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
                        currentConfig = inMemoryConfig,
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
