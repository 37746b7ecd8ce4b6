/*
 * Obtains a DingTalk OAuth authorization code. requestCode reads the app key and redirect URI from
 * the refreshed secure config and stops with a Failure if either is blank. It then launches
 * DingTalk's auth API with a fresh random state and nonce. Next it suspends until
 * DingTalkAuthEventBus emits a response matching that state, or until the timeout expires. That
 * response becomes a Success, Cancelled or Failure result.
 */
package com.bean.client.auth

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.android.dingtalk.openauth.AuthLoginParam
import com.android.dingtalk.openauth.DDAuthApiFactory
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

@Singleton
class DingTalkAuthLauncherImpl @Inject constructor(
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository
) : DingTalkAuthLauncher {
    override suspend fun requestCode(
        activity: Activity,
        purpose: DingTalkAuthPurpose
    ): DingTalkAuthResult {
        // Config is fetched through refresh() on every call rather than held in this singleton.
        val config = thirdPartySecureConfigRepository.refresh().dingTalk
        val appId = config.appKey.trim()
        if (appId.isBlank()) {
            return DingTalkAuthResult.Failure("钉钉登录尚未配置 AppKey")
        }
        val redirectUri = config.redirectUri.trim()
        // Only the scheme and authority are kept, so a redirect URI with a path or query is
        // reduced to its origin before it is sent and logged.
        val normalizedRedirectUri = normalizeRedirectUri(redirectUri)
        if (normalizedRedirectUri.isBlank()) {
            return DingTalkAuthResult.Failure("钉钉登录尚未配置 RedirectUri")
        }
        // scope 固定使用 openid，不读取配置。
        val scope = DINGTALK_DEFAULT_SCOPE.trim().ifBlank { DINGTALK_DEFAULT_SCOPE }
        Log.i(
            TAG,
            buildString {
                append("event=dingtalk_open_auth_request ")
                append("scope=").append(scope).append(" ")
                append("redirectUri=").append(normalizedRedirectUri).append(" ")
                // Logs true when normalization changed the configured URI, which helps explain
                // redirect mismatches.
                append("redirectNormalized=").append(normalizedRedirectUri != redirectUri)
            }
        )
        // For LOGIN this gives "bean_dingtalk_login_" followed by 32 hex characters, so a response
        // can be tied to this single request.
        val state = buildState(purpose)
        val nonce = buildNonce()
        val param = AuthLoginParam.AuthLoginParamBuilder.newBuilder()
            .appId(appId)
            .redirectUri(normalizedRedirectUri)
            .responseType(DINGTALK_RESPONSE_TYPE)
            .scope(scope)
            .nonce(nonce)
            .state(state)
            .prompt(DINGTALK_PROMPT)
            .build()
        // Only an exception thrown while launching counts as a launch failure here.
        val launchResult = runCatching {
            DDAuthApiFactory.createDDAuthApi(activity, param).authLogin()
        }
        if (launchResult.isFailure) {
            return DingTalkAuthResult.Failure("拉起钉钉授权失败")
        }
        // 等待事件总线投递与本次 state 匹配（或不带 state 和 code）的授权回包。
        val response = try {
            withTimeout(AUTH_TIMEOUT_MS) {
                // This accepts a response with this request's state, or one carrying neither state
                // nor code (an error-only callback). Responses belonging to other requests are
                // skipped.
                DingTalkAuthEventBus.responses.first { response ->
                    response.state == state || (response.state.isNullOrBlank() && response.code.isNullOrBlank())
                }
            }
        } catch (_: TimeoutCancellationException) {
            // Only the timeout is turned into a Failure; other exceptions propagate to the caller.
            return DingTalkAuthResult.Failure("钉钉授权超时，请重试")
        }
        return when {
            // A non-blank code means success whatever errCode says, and the state is returned with
            // it.
            response.code.isNullOrBlank().not() -> DingTalkAuthResult.Success(response.code.orEmpty(), state)
            response.errCode == ERR_USER_CANCEL -> DingTalkAuthResult.Cancelled
            response.errCode == ERR_AUTH_DENIED -> DingTalkAuthResult.Failure("钉钉授权被拒绝", response.errCode)
            else -> DingTalkAuthResult.Failure(
                response.errStr?.takeIf { it.isNotBlank() } ?: "钉钉授权失败，请重新登录",
                response.errCode
            )
        }
    }

    private fun buildState(purpose: DingTalkAuthPurpose): String = "bean_dingtalk_${purpose.name.lowercase(Locale.ROOT)}_${UUID.randomUUID().toString().replace("-", "")}"

    private fun buildNonce(): String = UUID.randomUUID().toString().replace("-", "")

    private fun normalizeRedirectUri(value: String): String {
        if (value.isBlank()) return ""
        val uri = runCatching { Uri.parse(value) }.getOrNull() ?: return value
        if (uri.scheme.isNullOrBlank() || uri.authority.isNullOrBlank()) {
            return value
        }
        return uri.buildUpon()
            .encodedPath(null)
            .encodedQuery(null)
            .fragment(null)
            .toString()
    }

    private companion object {
        const val TAG = "DingTalkAuthLauncher"
        /**
         * 120 000 ms, which is two minutes.
         */
        const val AUTH_TIMEOUT_MS = 120_000L
        const val DINGTALK_RESPONSE_TYPE = "code"
        const val DINGTALK_DEFAULT_SCOPE = "openid"
        const val DINGTALK_PROMPT = "consent"
        /**
         * DingTalk error codes: -2 is a user cancel and -4 is a denial.
         */
        const val ERR_USER_CANCEL = -2
        const val ERR_AUTH_DENIED = -4
    }
}
