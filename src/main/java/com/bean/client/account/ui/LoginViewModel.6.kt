package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.account.aliyun.AliyunOneKeyLoginGateway
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.RetrofitClient
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val app get() = getApplication<Application>()
    private val authApi = RetrofitClient.create(app).create(AuthApiService::class.java)
    private val aliyunOneKeyLogin = AliyunOneKeyLoginGateway(app)
    /**
     * Buffered, so navigation events sent before the screen collects are queued and each is
     * delivered once.
     */
    private val _nav = Channel<LoginNavEvent>(Channel.BUFFERED)
    private val _phoneBindRunning = MutableStateFlow(false)

    fun verifyOAuthRiskChallenge(
        prompt: LoginRiskChallengePrompt,
        smsCode: String,
        onToast: (String?) -> Unit
    ) {
        // Trimming makes a whitespace-only token count as blank; the token is checked before the
        // code, so an expired challenge is reported first.
        val challengeToken = prompt.challengeToken.trim()
        val code = smsCode.trim()
        if (challengeToken.isBlank()) {
            onToast("登录验证已失效，请重新登录")
            return
        }
        if (code.isBlank()) {
            onToast("请输入验证码")
            return
        }
        viewModelScope.launch {
            try {
                val response = withTemporaryTokenForLogin {
                    authApi.verifyOAuthRiskChallenge(challengeToken, code)
                }
                handleLoginResponse(
                    response = response,
                    onToast = onToast,
                    forceMain = prompt.forceMain,
                    skipPhoneBindPrompt = prompt.skipPhoneBindPrompt
                )
            } catch (e: Exception) {
                Log.w(
                    "LoginViewModel",
                    "event=oauth_risk_verify_exception message=${e.message.orEmpty()}",
                    e
                )
                // The prompt's flags are forwarded on failure too, so error handling follows the
                // same routing as success.
                handleLoginThrowable(
                    e = e,
                    onToast = onToast,
                    forceMain = prompt.forceMain,
                    skipPhoneBindPrompt = prompt.skipPhoneBindPrompt
                )
            }
        }
    }

    fun sendPhoneBindSms(phone: String, onResult: (String?) -> Unit) {
        // The normalized number is both validated and sent, so the server sees the same value that
        // passed the check.
        val normalizedPhone = normalizeChinesePhone(phone)
        if (!isValidChinesePhone(normalizedPhone)) {
            onResult("请输入正确的中国手机号")
            return
        }
        viewModelScope.launch {
            try {
                val body = SmsCodeRequestDto(
                    phone = normalizedPhone,
                    smsCodeType = SmsCodeScene.BIND_NEW_PHONE.apiValue
                )
                val response = authApi.sendAuthenticatedSmsCode(body)
                // A response fails only when the code is not "10000" and success is not true, so
                // either field alone marks success and a null success counts as not true.
                if (response.code != "10000" && response.success != true) {
                    onResult(
                        response.message?.takeIf { it.isNotBlank() }
                            ?: response.msg?.takeIf { it.isNotBlank() }
                            ?: "验证码发送失败"
                    )
                    return@launch
                }
                onResult(null)
            } catch (e: Exception) {
                onResult(NetworkErrorMessages.forThrowable(app, e))
            }
        }
    }

    fun bindPhoneAfterLogin(
        prompt: LoginPhoneBindPrompt,
        phone: String,
        smsCode: String,
        onToast: (String?) -> Unit
    ) {
        val normalizedPhone = normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!isValidChinesePhone(normalizedPhone)) {
            onToast("请输入正确的中国手机号")
            return
        }
        if (code.isBlank()) {
            onToast("请输入验证码")
            return
        }
        // Only one bind request runs at a time; a call while the flag is set is dropped without a
        // toast.
        if (_phoneBindRunning.value) return
        viewModelScope.launch {
            _phoneBindRunning.value = true
            try {
                val response = authApi.bindPhone(
                    PhoneBindRequestDto(phone = normalizedPhone, verCode = code)
                )
                if (response.code != "10000" && response.success != true) {
                    onToast(
                        response.message?.takeIf { it.isNotBlank() }
                            ?: response.msg?.takeIf { it.isNotBlank() }
                            ?: "绑定失败"
                    )
                    return@launch
                }
                onToast("手机号已绑定")
                _nav.send(prompt.nextNav)
            } catch (e: Exception) {
                onToast(NetworkErrorMessages.forThrowable(app, e))
            } finally {
                // Cleared on every outcome, including failure and exceptions, so a later attempt
                // is not blocked.
                _phoneBindRunning.value = false
            }
        }
    }

    fun skipPhoneBind(prompt: LoginPhoneBindPrompt, onToast: (String?) -> Unit) {
        // A mandatory prompt cannot be skipped, and no navigation is sent.
        if (prompt.mandatory) {
            onToast("请先完成手机号绑定")
            return
        }
        viewModelScope.launch { _nav.send(prompt.nextNav) }
    }

    override fun onCleared() {
        super.onCleared()
        aliyunOneKeyLogin.quitLoginPage()
    }

}
