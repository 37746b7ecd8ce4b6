package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.account.aliyun.AliyunOneKeyLoginGateway
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val authRepository = AuthRepository(application)
    private val thirdPartySecureConfigRepository = ThirdPartySecureConfigRepository(application)
    private val _oneKeyLoginRunning = MutableStateFlow(false)
    private val aliyunOneKeyLogin = AliyunOneKeyLoginGateway()

    // Runs the Aliyun one-key login; with a system proxy set it switches to SMS login instead.
    fun oneKeyLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit,
        onSwitchToSms: () -> Unit = {},
        onCancel: () -> Unit = {},
        onRestoreOneKey: () -> Unit = {},
        onComplete: () -> Unit = {}
    ) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        // viewModelScope runs on Main.immediate, so when called on the main thread the coroutine
        // sets the flag before this returns, and a second tap is ignored.
        if (_oneKeyLoginRunning.value) return
        viewModelScope.launch {
            _oneKeyLoginRunning.value = true
            try {
                // Checked before the SDK is touched; return@launch still passes through finally.
                if (LoginNetworkSafetyPolicy.shouldUseSmsInsteadOfOneKey(systemProxyHost(activity))) {
                    Log.i("LoginViewModel", "event=one_key_skip_sdk_system_proxy")
                    onSwitchToSms()
                    return@launch
                }
                // Refreshed first so the cached config read below holds the current backend path.
                refreshThirdPartySecureConfigNow()
                val configuredPath = thirdPartySecureConfigRepository.cachedConfig().aliyunOneKeyLogin.backendPath
                // A blank configured path falls back to the default endpoint.
                val path = configuredPath
                    .takeIf { it.isNotBlank() }
                    ?: "api/app/auth/one-click-login"
                val result = aliyunOneKeyLogin.requestLoginToken(activity)
                when (result) {
                    is AliyunOneKeyLoginResult.Success -> {
                        // The SDK may give no trace id; a random UUID then serves as outId.
                        val outId = result.traceId ?: UUID.randomUUID().toString()
                        // Only the token length is logged, never the token itself.
                        Log.i("LoginViewModel", "event=one_key_token_ready tokenChars=${result.token.length} carrier=${result.carrier.orEmpty().ifBlank { "-" }} outId=$outId path=$path")
                        val loginResult = withTemporaryTokenForLogin {
                            authRepository.oneClickLogin(path, result.token, outId)
                        }
                        Log.i(
                            "LoginViewModel",
                            "event=one_key_backend_response success=${loginResult.success} code=${loginResult.code.orEmpty().ifBlank { "-" }} message=${loginResult.message ?: loginResult.msg ?: "-"} hasEntity=${loginResult.entity != null} hasData=${loginResult.data != null}"
                        )
                        handleLoginResponse(
                            response = loginResult,
                            onToast = onToast,
                            completeEntryFlow = true
                        )
                        aliyunOneKeyLogin.quitLoginPage()
                    }
                    is AliyunOneKeyLoginResult.OAuthRequested -> {
                        Log.i("LoginViewModel", "event=one_key_oauth_requested platform=${result.platform}")
                        // The one-key exit action runs before any third-party login starts;
                        // unlisted platforms get only the exit action.
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                        when (result.platform) {
                            "WECHAT" -> weChatLogin(activity = activity, agreed = true, onToast = onToast)
                            "DINGTALK" -> dingTalkLogin(activity = activity, agreed = true, onToast = onToast)
                            "FEISHU" -> feishuLogin(activity = activity, agreed = true, onToast = onToast)
                        }
                    }
                    AliyunOneKeyLoginResult.SwitchToSms -> {
                        Log.i("LoginViewModel", "event=one_key_switch_to_sms")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                    }
                    AliyunOneKeyLoginResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=one_key_sdk_cancelled")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                    }
                    is AliyunOneKeyLoginResult.Failure -> {
                        Log.w("LoginViewModel", "event=one_key_sdk_failure code=${result.code.orEmpty().ifBlank { "-" }} message=${result.message}")
                        handleOneKeyExitAction(result, onSwitchToSms, onCancel, onRestoreOneKey)
                        // Proxy-related network failures show no toast.
                        if (!LoginOneKeyResultPolicy.isProxyNetworkFailure(result.code, result.message)) {
                            // For message "失败" and code "E1" the toast reads "失败（E1）"; a null code
                            // adds nothing.
                            onToast(result.message + result.code?.let { "（$it）" }.orEmpty())
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=one_key_exception message=${e.message.orEmpty()}", e)
                // The one-key UI is restored before the error is handled or shown.
                onRestoreOneKey()
                handleLoginThrowable(
                    e = e,
                    onToast = onToast,
                    completeEntryFlow = true
                )
            } finally {
                // Runs on every exit path, including the proxy early return and exceptions, so the
                // running flag is always cleared and onComplete always fires.
                _oneKeyLoginRunning.value = false
                onComplete()
            }
        }
    }
}
