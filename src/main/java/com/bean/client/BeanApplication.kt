/*
 * Sets up privacy guards and runtime configuration each time the application process is created,
 * then holds back the rest of startup until the user has accepted the current agreement. Once
 * consent is confirmed, a starter object decides whether to run post-consent startup. That startup
 * creates the default push notification channel, runs the shared post-consent initializer and
 * launches third-party SDK setup. SDK setup fetches a secure config on an IO-backed application
 * scope, falling back to a cached snapshot on failure. It then switches to the main thread to
 * start analytics, APM and push registration, and logs each push outcome.
 */
package com.bean.client

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.config.AppChannelConfig
import com.bean.client.config.AppChannelStore
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.remote.ThirdPartySecureConfig
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.diagnostics.AliyunApmInitializer
import com.bean.client.monkey.InAppStressRunner
import com.bean.client.push.AliyunPushInitializationResult
import com.bean.client.push.AliyunPushInitializer
import com.bean.client.push.AliyunPushSdkConfigResolver
import com.bean.client.push.AnetworkWifiInfoPrivacyGuard
import com.bean.client.push.PushDiagnostics
import com.bean.client.startup.BeanAppInitializer
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltAndroidApp
class BeanApplication : Hilt_BeanApplication() {
    /**
     * The scope lives as long as the process. SupervisorJob keeps one failed child coroutine from
     * cancelling the scope, so later launches still run. IO suits the network refresh done first
     * in each launch.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val postConsentStarter = OneShotPostConsentStarter()

    override fun onCreate() {
        super.onCreate()
        // Here a failed guard is only logged and startup continues with config install. The
        // post-consent path checks the guard again and stops there instead.
        if (!AnetworkWifiInfoPrivacyGuard.disableWifiInfoCollection()) {
            PushDiagnostics.e(TAG, "event=privacy_guard_unavailable phase=application_start")
        }
        AuthSdkWebEdgeToEdgeController.register(this)
        ProductCommonRuntimeConfig.install()
        AppChannelStore(this).install()
        InAppStressRunner.install(this)
        // Users who already accepted the current agreement start SDKs right away. Otherwise
        // nothing below runs until initializeAfterPrivacyConsent is called.
        if (AppConsentStore(this).hasAcceptedCurrentAgreement) {
            initializeAfterPrivacyConsent()
        }
    }

    /**
     * Callable from outside so startup can begin once consent is given. Nothing starts if the
     * wifi-info guard cannot be applied. userId defaults to null and is forwarded to APM.
     */
    fun initializeAfterPrivacyConsent(userId: String? = null) {
        if (!AnetworkWifiInfoPrivacyGuard.disableWifiInfoCollection()) {
            PushDiagnostics.e(TAG, "event=privacy_guard_unavailable phase=post_consent_start")
            return
        }
        // The consent flag is read again from the store rather than taken from the caller. A false
        // result means the block did not run, which is the case handled just below.
        val started = postConsentStarter.startIfAllowed(AppConsentStore(this).hasAcceptedCurrentAgreement) {
            ensurePushNotificationChannel()
            BeanAppInitializer.initializeAfterPrivacyConsent(this)
            initializeThirdPartySdks(userId)
        }
        // When startup already ran, a later user id still has to reach APM.
        if (!started && userId != null && AppConsentStore(this).hasAcceptedCurrentAgreement) {
            AliyunApmInitializer.startAfterPrivacyConsent(this, userId)
        }
    }

    /**
     * NotificationManager treats creating an existing channel id as an update of its name and
     * description, so calling this on every startup does not duplicate the channel.
     */
    private fun ensurePushNotificationChannel() {
        val channel = NotificationChannel(
            PUSH_DEFAULT_CHANNEL_ID,
            getString(R.string.push_default_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.push_default_channel_desc)
            setShowBadge(true)
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
        PushDiagnostics.i(TAG, "event=push_default_channel_ready channelId=$PUSH_DEFAULT_CHANNEL_ID")
    }

    private fun initializeThirdPartySdks(userId: String?) {
        appScope.launch {
            // This never throws: a failed refresh falls back to the cached snapshot, so the SDK
            // steps below always get a config.
            val secureConfig = refreshThirdPartySecureConfigForSdk()
            // SDK initialization runs on the main thread.
            withContext(Dispatchers.Main.immediate) {
                BeanAnalytics.preInitialize(
                    context = this@BeanApplication,
                    umengConfig = secureConfig.umeng.copy(androidChannel = AppChannelConfig.channel),
                    enabled = ProductCommonRuntimeConfig.analyticsEnabled
                )
                // preStart comes before startAfterPrivacyConsent. userId may still be null here,
                // and a later non-null id reaches APM through initializeAfterPrivacyConsent.
                AliyunApmInitializer.preStart(this@BeanApplication, secureConfig.androidEmas)
                AliyunApmInitializer.startAfterPrivacyConsent(this@BeanApplication, userId)
                val resolvedPushConfig = AliyunPushSdkConfigResolver.resolve(secureConfig)
                PushDiagnostics.i(TAG, "event=push_config_resolved source=${resolvedPushConfig.source}")
                val pushResult = AliyunPushInitializer.ensureRegistered(
                    this@BeanApplication,
                    resolvedPushConfig.config
                )
                // Every result type is logged, and only Ready at info level. Device ids are
                // shortened and messages sanitized. For example, a Failed result with a null code
                // logs code=- because null becomes "" and blank becomes "-".
                when (pushResult) {
                    is AliyunPushInitializationResult.Ready -> {
                        PushDiagnostics.i(
                            TAG,
                            "event=push_ready source=startup deviceId=${PushDiagnostics.shortId(pushResult.deviceId)} " +
                                "alreadyAvailable=${pushResult.alreadyAvailable}"
                        )
                    }

                    AliyunPushInitializationResult.MissingConfig -> {
                        PushDiagnostics.w(TAG, "event=push_ready_skip source=startup reason=missing_config")
                    }

                    is AliyunPushInitializationResult.Failed -> {
                        PushDiagnostics.w(
                            TAG,
                            "event=push_ready_failed source=startup code=${pushResult.code.orEmpty().ifBlank { "-" }} " +
                                "message=${PushDiagnostics.sanitize(pushResult.message)}"
                        )
                    }

                    is AliyunPushInitializationResult.Exception -> {
                        PushDiagnostics.w(
                            TAG,
                            "event=push_ready_failed source=startup reason=exception " +
                                "message=${PushDiagnostics.sanitize(pushResult.message)}"
                        )
                    }

                    AliyunPushInitializationResult.Timeout -> {
                        PushDiagnostics.w(TAG, "event=push_ready_failed source=startup reason=timeout")
                    }

                    AliyunPushInitializationResult.DeviceIdUnavailable -> {
                        PushDiagnostics.w(TAG, "event=push_ready_failed source=startup reason=device_id_unavailable")
                    }
                }
            }
        }
    }

    /**
     * A new repository is built on each call. If the refresh fails, only the sanitized exception
     * class name is logged, never the message, and the last cached snapshot is returned.
     */
    private suspend fun refreshThirdPartySecureConfigForSdk(): ThirdPartySecureConfig {
        return runCatching {
            ThirdPartySecureConfigRepository(
                metaApi = AppGraph.service(MetaApiService::class.java),
                defaultWeChatAppId = "",
                decoder = ProductCommonRuntimeConfig.newThirdPartySecureConfigDecoder()
            ).refresh()
        }.onFailure { throwable ->
            PushDiagnostics.w(
                TAG,
                "event=third_party_secure_config_for_sdk_failed " +
                    "reason=${PushDiagnostics.sanitize(throwable::class.java.simpleName)}"
            )
        }.getOrElse {
            ThirdPartySecureConfigRepository.cachedConfigSnapshot()
        }
    }
    companion object {
        private const val TAG = "BeanApplication"
        /**
         * Public so code outside this class can refer to the same channel id that
         * ensurePushNotificationChannel creates.
         */
        const val PUSH_DEFAULT_CHANNEL_ID = "push_default"
    }
}
