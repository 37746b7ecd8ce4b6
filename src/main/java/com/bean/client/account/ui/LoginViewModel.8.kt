package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.bean.client.account.push.PushAccountBinder
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.session.SessionRepository
import com.bean.client.domain.userMeProfileComplete
import com.google.gson.Gson
import kotlinx.coroutines.channels.Channel

class LoginViewModel(
    application: Application,
    private val userApi: UserApiService,
) : AndroidViewModel(application) {

    private val session = SessionRepository(application)
    private val gson = Gson()
    /**
     * BUFFERED lets send return without waiting for a collector until the buffer fills.
     */
    private val _nav = Channel<LoginNavEvent>(Channel.BUFFERED)
    private val _deviceSwitchPrompts = Channel<LoginDeviceSwitchPrompt>(Channel.BUFFERED)
    private val _riskChallengePrompts = Channel<LoginRiskChallengePrompt>(Channel.BUFFERED)
    private val _phoneBindPrompts = Channel<LoginPhoneBindPrompt>(Channel.BUFFERED)

    /*
     * Handles the response to a login request: routes device-switch and risk
     * challenges to their prompts, reports rejected logins, saves the session on
     * success, loads the user profile and chooses where to navigate next.
     */
    private suspend fun handleLoginResponse(
        response: LoginResponse,
        onToast: (String) -> Unit,
        forceMain: Boolean,
        skipPhoneBindPrompt: Boolean,
        policy: LoginCompletionPolicy,
    ) {
        val code = response.code.orEmpty().trim()
        // data stands in for entity when entity is absent.
        val entity = response.entity ?: response.data

        // Both challenge codes are checked before the success test, so a challenge response never
        // saves a session, even when it also reports success.
        if (code == "AUTH_4092") {
            val token = entity?.loginChallengeToken.orEmpty().trim()
            if (token.isBlank()) {
                Log.w("LoginViewModel", "event=device_switch_required_missing_token")
                onToast("登录确认已失效，请重新登录")
                return
            }
            val hasCurrentDeviceName = !entity?.currentDeviceName.isNullOrBlank()
            val hasCurrentMaskedDeviceId = !entity?.currentMaskedDeviceId.isNullOrBlank()
            Log.i(
                "LoginViewModel",
                "event=device_switch_required currentDeviceNamePresent=$hasCurrentDeviceName currentMaskedDeviceIdPresent=$hasCurrentMaskedDeviceId",
            )
            // The prompt takes forceMain and skipPhoneBindPrompt from policy, not from the
            // same-named parameters.
            _deviceSwitchPrompts.send(
                LoginDeviceSwitchPrompt(
                    loginChallengeToken = token,
                    message = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "该账号已在另一台手机登录。继续登录后，另一台手机将退出登录。",
                    currentDeviceName = entity?.currentDeviceName?.trim()?.takeIf { it.isNotBlank() },
                    currentMaskedDeviceId = entity?.currentMaskedDeviceId?.trim()?.takeIf { it.isNotBlank() },
                    forceMain = policy.forceMain,
                    skipPhoneBindPrompt = policy.skipPhoneBindPrompt,
                ),
            )
            return
        }

        if (code == "AUTH_4093") {
            val token = entity?.challengeToken.orEmpty().trim()
            if (token.isBlank()) {
                Log.w("LoginViewModel", "event=oauth_risk_required_missing_token")
                onToast("登录验证已失效，请重新登录")
                return
            }
            val hasMaskedPhone = !entity?.maskedBoundPhone.isNullOrBlank()
            val hitFactorCount = entity?.hitFactors?.size ?: 0
            Log.i(
                "LoginViewModel",
                "event=oauth_risk_required maskedPhonePresent=$hasMaskedPhone hitFactorCount=$hitFactorCount",
            )
            _riskChallengePrompts.send(
                LoginRiskChallengePrompt(
                    challengeToken = token,
                    message = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "为保障账号安全，请完成手机号验证后继续登录。",
                    maskedBoundPhone = entity?.maskedBoundPhone?.trim()?.takeIf { it.isNotBlank() },
                    hitFactors = entity?.hitFactors.orEmpty(),
                    forceMain = policy.forceMain,
                    skipPhoneBindPrompt = policy.skipPhoneBindPrompt,
                ),
            )
            return
        }

        // These codes are compared untrimmed, unlike the trimmed code used for the challenge
        // checks.
        val ok = response.success == true || response.code == "10000" || response.code == "200"
        if (!ok) {
            Log.w(
                "LoginViewModel",
                "event=login_response_rejected code=${response.code?.takeIf { it.isNotBlank() } ?: "-"} " +
                    "message=${(response.message ?: response.msg) ?: "-"}",
            )
            val fallback = if (code == "AUTH_4091") {
                "当前账号正在其他设备录音，请结束录音后再登录"
            } else {
                "登录失败"
            }
            // The server's message wins, then msg, then the raw code. The fixed fallback text is
            // used only when all three are blank.
            val errMsg = response.message?.takeIf { it.isNotBlank() }
                ?: response.msg?.takeIf { it.isNotBlank() }
                ?: response.code?.takeIf { it.isNotBlank() }
                ?: fallback
            onToast(errMsg)
            return
        }
        // Only null moves the chain on. A blank top-level accessToken ends it and is then rejected
        // below, even if entity holds a token.
        val token = response.accessToken
            ?: response.token
            ?: entity?.accessToken
            ?: entity?.token
        if (token.isNullOrBlank()) {
            Log.w("LoginViewModel", "event=login_response_missing_token code=${response.code?.takeIf { it.isNotBlank() } ?: "-"}")
            onToast("登录数据异常")
            return
        }
        // Only the length is logged, never the token itself.
        Log.i("LoginViewModel", "event=login_response_token_ready tokenChars=${token.length}")
        // The whole response, not just the user fields, is stored as the session's user JSON.
        val userJson = gson.toJson(response)
        session.saveSession(token, userJson)
        // This runs after saveSession so the id comes from the session just stored.
        val uid = session.currentUserIdForGatewayHeader()
        BeanAnalytics.setUserId(uid)
        val loginMethodToken = "unknown"
        BeanAnalytics.track(
            "login_succeeded",
            mapOf("method" to loginMethodToken),
        )
        BeanAnalytics.track(
            "login_result_view",
            mapOf(
                "method" to loginMethodToken,
                "front_status" to "success",
            ),
        )
        // A failed or non-10000 profile call counts as an incomplete profile; it never stops the
        // login.
        val industryBizRoleComplete =
            try {
                val me = userApi.userMe()
                if (me.code == "10000") {
                    userMeProfileComplete(me.entity?.industry?.industryId, me.entity?.bizRole?.bizRoleId)
                } else {
                    false
                }
            } catch (_: Exception) {
                false
            }
        PushAccountBinder.bindUserId(getApplication<Application>(), uid)
        val navEvent = resolveLoginNav(
            policy,
            entity?.newlyRegistered == true,
            industryBizRoleComplete,
        )
        // The phone-bind prompt carries navEvent, so navigation waits for the prompt. Exactly one
        // of the prompt or the nav event is sent.
        if (shouldPromptForPhoneBind(entity, policy)) {
            _phoneBindPrompts.send(
                LoginPhoneBindPrompt(
                    mandatory = entity?.mandatoryPhoneBind == true,
                    message = if (entity?.mandatoryPhoneBind == true) {
                        "为保障账号安全，请先绑定手机号后继续使用。"
                    } else {
                        "绑定手机号后可用于账号找回和换绑验证。"
                    },
                    navEvent = navEvent,
                ),
            )
        } else {
            _nav.send(navEvent)
        }
    }
}
