package com.bean.client.account.ui

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.auth.WeChatAuthPurpose
import com.bean.client.auth.WeChatAuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    application: Application
) : AndroidViewModel(application) {

    // ── State ─────────────────────────────────────────────────────────

    /**
     * 标记微信登录流程是否正在执行，执行期间忽略重复点击。
     */
    private val _weChatLoginRunning = MutableStateFlow(false)
    private val weChatAuthLauncher = WeChatAuthLauncher(application)

    // ── Social login（第三方登录）─────────────────────────────────────

    /**
     * 发起微信授权登录流程。
     *
     * 处理步骤依次为：
     * 1. 校验用户是否已同意协议，且当前没有正在进行的微信登录；
     * 2. 调用 refreshThirdPartySecureConfigNow 刷新第三方安全配置，不可用时提示并结束；
     * 3. 调用 WeChatAuthLauncher 请求微信授权（拉起微信客户端）；
     * 4. 授权成功后在临时 token 下请求后端登录；
     * 5. 通过 handleLoginResponse 统一处理登录结果，异常交给 handleLoginThrowable。
     *
     * @param activity Fragment 宿主 Activity，用于拉起微信客户端。
     * @param agreed 用户是否同意协议。
     * @param onToast 显示 Toast 的回调。
     */
    fun weChatLogin(
        activity: FragmentActivity,
        agreed: Boolean,
        onToast: (String) -> Unit
    ) {
        // Agreement is checked before any coroutine starts, so refusal costs no network call.
        if (!agreed) {
            onToast("请先阅读并同意协议")
            return
        }
        if (_weChatLoginRunning.value) return
        viewModelScope.launch {
            if (!refreshThirdPartySecureConfigNow()) {
                onToast("微信登录暂不可用")
                return@launch
            }
            // The flag is set only after the config refresh succeeds, so an unavailable config
            // returns without ever marking a login as running.
            _weChatLoginRunning.value = true
            try {
                when (val result = weChatAuthLauncher.requestCode(activity, WeChatAuthPurpose.LOGIN)) {
                    is WeChatAuthResult.Success -> {
                        val response = withTemporaryTokenForLogin {
                            loginRes(result)
                        }
                        // A blank or null code is logged as "-". The message is taken from
                        // message, then msg, then "-". needBindPhone is read from entity, or from
                        // data when entity is null.
                        Log.i(
                            "LoginViewModel",
                            "event=wechat_login_backend_response success=${response.success} code=${response.code.orEmpty().ifBlank { "-" }} message=${response.message ?: response.msg ?: "-"} needBindPhone=${(response.entity ?: response.data)?.needBindPhone}"
                        )
                        handleLoginResponse(response, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
                    }

                    // A user cancel is only logged and shows no toast.
                    WeChatAuthResult.Cancelled -> {
                        Log.i("LoginViewModel", "event=wechat_login_cancelled")
                    }

                    is WeChatAuthResult.Failure -> {
                        // A null errorCode is logged as 0.
                        Log.w("LoginViewModel", "event=wechat_login_auth_failed code=${result.errorCode ?: 0} message=${result.message}")
                        onToast(result.message)
                    }
                }
            } catch (throwable: Exception) {
                Log.w("LoginViewModel", "event=wechat_login_exception message=${throwable.message.orEmpty()}", throwable)
                handleLoginThrowable(throwable, onToast, policy = DIRECT_OAUTH_LOGIN_POLICY)
            } finally {
                // Runs on success, cancel, failure and exception alike, so the next tap is never
                // blocked by a finished attempt.
                _weChatLoginRunning.value = false
            }
        }
    }
}
