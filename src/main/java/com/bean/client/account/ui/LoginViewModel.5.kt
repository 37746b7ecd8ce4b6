package com.bean.client.account.ui

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Proxy
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    application: Application,
    private val authApi: AuthApiService,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
) : AndroidViewModel(application) {
    private val _weChatOpenPlatformAvailable = MutableStateFlow(false)
    private val _deviceSwitchConfirmRunning = MutableStateFlow(false)
    private fun handleOneKeyExitAction(
        result: AliyunOneKeyLoginResult,
        onSwitchToSms: () -> Unit,
        onCancel: () -> Unit,
        onRestoreOneKey: () -> Unit,
    ) {
        when (LoginOneKeyResultPolicy.exitActionFor(result)) {
            LoginOneKeyExitAction.SHOW_SMS -> onSwitchToSms()
            LoginOneKeyExitAction.RESTORE_ONE_KEY -> onRestoreOneKey()
            LoginOneKeyExitAction.DISMISS_LOGIN -> onCancel()
            // No exit action leaves the screen as it is and runs no callback.
            null -> Unit
        }
    }

    private fun refreshThirdPartySecureConfig() {
        // Shows the cached flag at once, then the background refresh overwrites it with the
        // fetched value.
        _weChatOpenPlatformAvailable.value =
            thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable
        viewModelScope.launch { refreshThirdPartySecureConfigNow() }
    }

    private suspend fun refreshThirdPartySecureConfigNow(): Boolean {
        val config = thirdPartySecureConfigRepository.refresh()
        val available = config.weChat.openPlatformAvailable
        _weChatOpenPlatformAvailable.value = available
        return available
    }

    private fun systemProxyHost(context: Context): String? {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val activeNetwork = connectivity?.activeNetwork
        val linkProperties = activeNetwork?.let(connectivity::getLinkProperties)
        // The active network's own proxy wins; the global proxy host is only a fallback, and null
        // means neither is set.
        return linkProperties?.httpProxy?.host ?: Proxy.getHost(context)
    }

    fun confirmDeviceSwitch(prompt: LoginDeviceSwitchPrompt, onToast: (String?) -> Unit) {
        // A blank token means the challenge is gone, so no request is sent.
        if (prompt.loginChallengeToken.isBlank()) {
            onToast("登录确认已失效，请重新登录")
            return
        }
        // A confirm already in flight makes further taps no-ops instead of sending a second
        // request.
        if (_deviceSwitchConfirmRunning.value) return
        viewModelScope.launch {
            _deviceSwitchConfirmRunning.value = true
            try {
                val response = withTemporaryTokenForLogin {
                    authApi.confirmDeviceSwitchLogin(prompt.toConfirmLoginRequestDto())
                }
                Log.i(
                    "LoginViewModel",
                    "event=device_switch_confirm_response success=${response.success} code=${response.code.orEmpty().ifBlank { "-" }} " +
                        "message=${response.message ?: response.msg ?: "-"} " +
                        "hasEntity=${response.entity != null} hasData=${response.data != null}",
                )
                handleLoginResponse(response, onToast, forceMain = prompt.forceMain, skipPhoneBindPrompt = prompt.skipPhoneBindPrompt)
            } catch (exception: Exception) {
                Log.w("LoginViewModel", "event=device_switch_confirm_exception message=${exception.message.orEmpty()}", exception)
                handleLoginThrowable(exception, onToast, forceMain = prompt.forceMain, skipPhoneBindPrompt = prompt.skipPhoneBindPrompt)
            } finally {
                // Cleared in finally so a failed or thrown confirm still lets the user tap confirm
                // again.
                _deviceSwitchConfirmRunning.value = false
            }
        }
    }

    fun sendOAuthRiskSms(
        prompt: LoginRiskChallengePrompt,
        onResult: (String?) -> Unit,
    ) {
        // Trimmed so a whitespace-only token is treated as expired and the server gets it without
        // padding.
        val challengeToken = prompt.challengeToken.trim()
        if (challengeToken.isBlank()) {
            onResult("登录验证已失效，请重新登录")
            return
        }
        viewModelScope.launch {
            try {
                val response =
                    authApi.sendSmsCode(
                        SmsCodeRequestDto(
                            scene = SmsCodeScene.OAUTH_RISK_VERIFY_BOUND_PHONE.apiValue,
                            straInfo = challengeToken,
                        ),
                    )
                // Either signal counts as sent, so a "10000" code passes even when success is
                // false or null.
                if (response.code == "10000" || response.success == true) {
                    onResult(null)
                } else {
                    // Blank server texts are skipped: message first, then msg, then the generic
                    // failure text.
                    onResult(response.message?.takeIf(String::isNotBlank) ?: response.msg?.takeIf(String::isNotBlank) ?: "验证码发送失败")
                }
            } catch (ex: Exception) {
                onResult(NetworkErrorMessages.forThrowable(getApplication(), ex))
            }
        }
    }
}
