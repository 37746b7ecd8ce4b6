package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.DingTalkAuthPurpose
import com.bean.client.auth.DingTalkAuthResult
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.FeishuAuthPurpose
import com.bean.client.auth.FeishuAuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Drives DingTalk and Feishu sign-in. Each flow requests an auth code from its launcher, exchanges
 * it with the backend, and passes the response or any exception to the shared login handlers.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each provider has its own flag, so a running DingTalk login does not block a Feishu login,
     * and the reverse.
     */
    private val _dingTalkLoginRunning = MutableStateFlow(false)

    private val _feishuLoginRunning = MutableStateFlow(false)

    /**
     * The launchers get the application context and viewModelScope. The activity is passed with
     * each request instead.
     */
    private val dingTalkAuthLauncher: DingTalkAuthLauncher =
        DefaultDingTalkAuthLauncher(
            context = application,
            scope = viewModelScope
        )

    private val feishuAuthLauncher: FeishuAuthLauncher =
        DefaultFeishuAuthLauncher(
            context = application,
            scope = viewModelScope
        )

    fun dingTalkLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        // Nothing starts, not even the auth launcher, until the user has accepted the agreement.
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        // Repeat taps are dropped while this flow is running. The flag is set inside the coroutine
        // and cleared in finally, so it resets after success, failure, exception or cancellation.
        if (_dingTalkLoginRunning.value) return

        viewModelScope.launch {
            _dingTalkLoginRunning.value = true
            try {
                when (val authResult = dingTalkAuthLauncher.requestCode(activity, DingTalkAuthPurpose.LOGIN)) {
                    is DingTalkAuthResult.Success -> {
                        val response = withTemporaryTokenForLogin {
                            ApiClient.api.dingTalkLogin(
                                DingTalkLoginReq(
                                    authCode = authResult.authCode,
                                    corpId = authResult.corpId,
                                    deviceId = DeviceUtils.getDeviceId(getApplication()),
                                    appVersion = BuildConfig.VERSION_NAME,
                                    busToken = RoomManager.getBusToken(),
                                )
                            )
                        }
                        // The backend response is logged before it is handled. A blank code prints
                        // "-", the message falls back from message to msg to "-", and
                        // needBindPhone is read from entity first, then data.
                        Log.i(
                            "LoginViewModel",
                            "event=dingtalk_login_backend_response success=${response.success} " +
                                "code=${response.code.orEmpty().ifBlank { "-" }} " +
                                "message=${response.message ?: response.msg ?: "-"} " +
                                "needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        handleLoginResponse(response, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
                    }
                    // A user cancel is only logged. No toast is shown.
                    DingTalkAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=dingtalk_login_cancelled")
                    }
                    is DingTalkAuthResult.Failure -> {
                        Log.w(
                            "LoginViewModel",
                            "event=dingtalk_login_auth_failed code=${authResult.errorCode ?: 0} message=${authResult.message}"
                        )
                        // The launcher's failure message goes to the user unchanged.
                        onToast(authResult.message)
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=dingtalk_login_exception message=${e.message.orEmpty()}", e)
                // The exception path uses the same policy as the response path, so both report
                // errors the same way.
                handleLoginThrowable(e, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                _dingTalkLoginRunning.value = false
            }
        }
    }

    fun feishuLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        if (_feishuLoginRunning.value) return

        viewModelScope.launch {
            _feishuLoginRunning.value = true
            try {
                // Feishu returns a state value that is sent back with the code. DingTalk sends
                // corpId instead.
                when (val authResult = feishuAuthLauncher.requestCode(activity, FeishuAuthPurpose.LOGIN)) {
                    is FeishuAuthResult.Success -> {
                        val response = withTemporaryTokenForLogin {
                            ApiClient.api.feishuLogin(
                                FeishuLoginReq(
                                    authCode = authResult.authCode,
                                    deviceId = DeviceUtils.getDeviceId(getApplication()),
                                    appVersion = BuildConfig.VERSION_NAME,
                                    busToken = RoomManager.getBusToken(),
                                    state = authResult.state,
                                )
                            )
                        }
                        Log.i(
                            "LoginViewModel",
                            "event=feishu_login_backend_response success=${response.success} " +
                                "code=${response.code.orEmpty().ifBlank { "-" }} " +
                                "message=${response.message ?: response.msg ?: "-"} " +
                                "needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        handleLoginResponse(
                            response = response,
                            onToast = onToast,
                            policy = DIRECT_OAUTH_LOGIN_POLICY
                        )
                    }
                    FeishuAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=feishu_login_cancelled")
                    }
                    is FeishuAuthResult.Failure -> {
                        Log.w(
                            "LoginViewModel",
                            "event=feishu_login_auth_failed code=${authResult.errorCode ?: 0} message=${authResult.message}"
                        )
                        onToast(authResult.message)
                    }
                }
            } catch (e: Exception) {
                Log.w("LoginViewModel", "event=feishu_login_exception message=${e.message.orEmpty()}", e)
                handleLoginThrowable(e, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                _feishuLoginRunning.value = false
            }
        }
    }

}
