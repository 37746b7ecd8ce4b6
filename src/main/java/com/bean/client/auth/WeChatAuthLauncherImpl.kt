/*
 * Obtains a WeChat authorization code for a given purpose. It refreshes the WeChat config, checks
 * the app ID and that WeChat is installed, registers the app, then sends a SendAuth request tagged
 * with a fresh state string. It then suspends until a response with that same state arrives on
 * WeChatAuthEventBus, or until two minutes pass. The response is mapped onto WeChatAuthResult.
 */
package com.bean.client.auth

import android.app.Activity
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

@Singleton
class WeChatAuthLauncherImpl @Inject constructor(
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
) : WeChatAuthLauncher {
    override suspend fun requestCode(
        activity: Activity,
        purpose: WeChatAuthPurpose,
    ): WeChatAuthResult {
        val config = thirdPartySecureConfigRepository.refresh().weChat
        val appId = config.appId.trim()
        // A null openPlatformEnabled counts as enabled; only an explicit false or a blank trimmed
        // app ID stops the flow before any SDK call.
        if (appId.isBlank() || config.openPlatformEnabled == false) {
            return WeChatAuthResult.Failure("微信登录暂不可用")
        }
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
        if (!api.isWXAppInstalled) return WeChatAuthResult.Failure("未安装微信")
        api.registerApp(appId)
        val state = buildState(purpose)
        val request = SendAuth.Req().apply {
            scope = WECHAT_AUTH_SCOPE
            this.state = state
        }
        if (!api.sendReq(request)) {
            return WeChatAuthResult.Failure("拉起微信授权失败")
        }
        return try {
            // Wait for the callback that carries the state sent with this request.
            val response = withTimeout(AUTH_TIMEOUT_MS) {
                WeChatAuthEventBus.responses.first { it.state == state }
            }
            when {
                // ERR_OK with a null or blank code is not a success and falls through to Failure.
                response.errCode == BaseResp.ErrCode.ERR_OK && response.code.orEmpty().isNotBlank() ->
                    WeChatAuthResult.Success(response.code.orEmpty(), state)

                response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ->
                    WeChatAuthResult.Cancelled

                else -> WeChatAuthResult.Failure(
                    response.errStr?.takeIf { it.isNotBlank() } ?: "微信授权失败",
                    response.errCode,
                )
            }
        } catch (cause: TimeoutCancellationException) {
            // Only the timeout becomes a Failure; any other cancellation of the caller still
            // propagates.
            WeChatAuthResult.Failure("微信授权超时，请重试")
        }
    }

    private fun buildState(purpose: WeChatAuthPurpose): String {
        val prefix = purpose.name.lowercase()
        // For BIND this gives "bean_bind_" plus the 32 hex digits of a random UUID with its four
        // dashes removed, so concurrent requests don't pick up each other's responses.
        return "bean_${prefix}_${UUID.randomUUID().toString().replace("-", "")}"
    }

    private companion object {
        const val AUTH_TIMEOUT_MS = 120_000L
        const val WECHAT_AUTH_SCOPE = "snsapi_userinfo"
    }
}
