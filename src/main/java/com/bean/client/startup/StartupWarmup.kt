/*
 * Runs app-start warmup on a background IO coroutine, and only after the current agreement has
 * been accepted. It first gets third-party config, then sets up analytics with it. Next it either
 * fetches a temporary token when no auth token is hydrated from disk, or, for a stored token,
 * starts BuglyInitializer and AliyunApmInitializer and sets the analytics user id. Failures are
 * logged and not rethrown.
 */
package com.bean.client.startup

import android.content.Context
import android.util.Log

import com.bean.client.AppConsentStore
import com.bean.client.AppGraph
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.remote.ThirdPartySecureConfig
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.AliyunApmInitializer
import com.bean.client.diagnostics.BuglyInitializer
import com.bean.client.diagnostics.RecordingDiagnosticLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object StartupWarmup {
    private const val TAG = "BeanStartup"
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later schedule calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun schedule(context: Context) {
        // Privacy policy gate: do not initialize third-party SDKs or restore tokens until consented.
        if (!AppConsentStore(context).hasAcceptedCurrentAgreement) return
        scope.launch {
            // Consent is checked again here because the coroutine runs later on an IO thread.
            if (!AppConsentStore(context).hasAcceptedCurrentAgreement) return@launch
            runCatching {
                // This runs before analytics setup because both analytics calls need its umeng
                // config. Its failures fall back to the cached snapshot, so it does not abort the
                // block.
                val thirdPartyConfig = refreshThirdPartySecureConfig()
                BeanAnalytics.preInitialize(
                    context = context,
                    umengConfig = thirdPartyConfig.umeng,
                    enabled = ProductCommonRuntimeConfig.analyticsEnabled,
                )
                BeanAnalytics.initialize(
                    context = context,
                    umengConfig = thirdPartyConfig.umeng,
                    enabled = ProductCommonRuntimeConfig.analyticsEnabled,
                )
                BeanAnalytics.track("app_start", mapOf("source" to "startup"))
                val session = SessionRepository(context)
                // A null or blank hydrated token leads to the temporary-token path. A non-blank
                // token where hasStoredToken is false skips both branches.
                if (session.hydrateAuthTokenFromDisk().isNullOrBlank()) {
                    initializeTemporaryTokenIfNeeded(context, session)
                } else if (session.hasStoredToken()) {
                    // The same userId goes to both initializers and to BeanAnalytics.setUserId.
                    val userId = session.currentUserIdForGatewayHeader()
                    BuglyInitializer.initializeAfterPrivacyConsent(
                        context = context,
                        userId = userId,
                    )
                    AliyunApmInitializer.startAfterPrivacyConsent(
                        context = context,
                        userId = userId,
                    )
                    BeanAnalytics.setUserId(userId)
                }
            }.onFailure { throwable ->
                Log.w(TAG, "Auth token warmup failed", throwable)
            }
        }
    }

    /**
     * Any failure in refresh returns cachedConfigSnapshot instead, so callers always get a config.
     */
    private suspend fun refreshThirdPartySecureConfig(): ThirdPartySecureConfig {
        return runCatching {
            ThirdPartySecureConfigRepository(
                metaApi = AppGraph.service(MetaApiService::class.java),
                defaultWeChatAppId = "",
                decoder = ProductCommonRuntimeConfig.newThirdPartySecureConfigDecoder(),
            ).refresh()
        }.getOrElse { throwable ->
            Log.w(TAG, "Third-party secure config warmup failed", throwable)
            ThirdPartySecureConfigRepository.cachedConfigSnapshot()
        }
    }

    private suspend fun initializeTemporaryTokenIfNeeded(
        context: Context,
        session: SessionRepository,
    ) {
        // The guards run in order and return early when consent is missing, a stored or temporary
        // token exists, or AuthTokenHolder already has a non-blank token.
        if (!AppConsentStore(context).hasAcceptedCurrentAgreement) return
        if (session.hasStoredToken()) return
        if (session.hasStoredTemporaryToken()) {
            return
        }
        if (!AuthTokenHolder.get().isNullOrBlank()) return
        // The context is built before the request so that both the success log and the failure log
        // can include the device id tail and the app version.
        val clientContext = ClientContextProvider(context).newContext()
        runCatching {
            session.ensureTemporaryAccessToken {
                val response = AppGraph.service(AuthApiService::class.java).temporaryToken()
                // The response is rejected only when success is not true and code matches neither
                // accepted value. The error text is message, then msg, then code, then a fixed
                // fallback.
                if (response.success != true && response.code != "10000" && response.code != "200") {
                    error(response.message ?: response.msg ?: response.code ?: "temporary token rejected")
                }
                // The first non-null value wins, checked top-level, then entity, then data. If
                // none is found, the error goes to the outer onFailure log.
                response.accessToken
                    ?: response.token
                    ?: response.entity?.accessToken
                    ?: response.entity?.token
                    ?: response.data?.accessToken
                    ?: response.data?.token
                    ?: error("temporary token missing")
            }?.let { token ->
                RecordingDiagnosticLogger.i(
                    tag = TAG,
                    message = "event=temporary_token_warmup_success deviceIdTail=${clientContext.deviceId.takeLast(8)} appVersion=${clientContext.appVersion} tokenChars=${token.length}",
                )
            }
        }.onFailure { throwable ->
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=temporary_token_warmup_failed deviceIdTail=${clientContext.deviceId.takeLast(8)} appVersion=${clientContext.appVersion} message=${throwable.message.orEmpty()}",
            )
        }
    }
}
