package com.bean.client.me.ui

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.DingTalkAuthPurpose
import com.bean.client.auth.DingTalkAuthResult
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.FeishuAuthPurpose
import com.bean.client.auth.FeishuAuthResult
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.auth.WeChatAuthPurpose
import com.bean.client.auth.WeChatAuthResult
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {

    private val meRepository = MeRepository(application)
    private val weChatAuthLauncher = WeChatAuthLauncher()
    private val dingTalkAuthLauncher = DingTalkAuthLauncher()
    private val feishuAuthLauncher = FeishuAuthLauncher()

    private val _state = MutableStateFlow(MeUiState())

    /**
     * 第三方账号绑定逻辑：
     * - 根据平台拉起对应授权页获得 authCode。
     */
    private fun bindOAuth(activity: Activity, platform: OAuthPlatform) {
        // A second tap while this platform is still binding is ignored, so only one auth flow and
        // request run per platform at a time.
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            // The platform is marked busy before the auth page opens, so the guard above holds for
            // the whole flow.
            setOAuthBinding(platform, true, null, null, true)
            try {
                val credentialValue = requestOAuthCredential(activity, platform, rebind = false)
                    ?: run {
                        // A Failure result has already cleared loading and stored its message, so
                        // loading is cleared only while it is still set. This leaves that error in
                        // place, and a cancel ends quietly with no error.
                        if (isOAuthBinding(platform)) setOAuthBinding(platform, false)
                        return@launch
                    }
                val body = OAuthBindingRequestDto(platform = platform.apiValue, credential = credentialValue)
                val res = meRepository.bindOAuth(body)
                handleOAuthResponse(
                    platform = platform,
                    res = res,
                    successMessage = "${platform.displayName}已绑定",
                    failureMessage = "${platform.displayName}绑定失败",
                    verifyTokenForConfirm = null
                )
            } catch (e: Exception) {
                // Any exception from the auth page or the request ends loading and shows a
                // readable network message.
                setOAuthBinding(
                    platform = platform,
                    loading = false,
                    error = NetworkErrorMessages.forThrowable(getApplication(), e)
                )
            }
        }
    }

    /**
     * 第三方账号重绑逻辑：
     * - 需要当前手机号 verifyToken（再核验）。
     */
    private fun rebindOAuth(activity: Activity, platform: OAuthPlatform, verifyToken: String) {
        // The token is trimmed, and this trimmed value is the one sent. A blank or whitespace-only
        // token sets a screen-level error and never opens the auth page.
        val vt = verifyToken.trim()
        if (vt.isBlank()) {
            _state.update { it.copy(error = "请先验证当前手机号") }
            return
        }
        // A second tap while this platform is still binding is ignored, so only one auth flow and
        // request run per platform at a time.
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            setOAuthBinding(platform, true, null, null, true)
            try {
                val credentialValue = requestOAuthCredential(activity, platform, rebind = true)
                    ?: run {
                        // A Failure result has already cleared loading and stored its message, so
                        // loading is cleared only while it is still set. This leaves that error in
                        // place, and a cancel ends quietly with no error.
                        if (isOAuthBinding(platform)) setOAuthBinding(platform, false)
                        return@launch
                    }
                val body = OAuthBindingRequestDto(
                    platform = platform.apiValue,
                    credential = credentialValue,
                    verifyToken = vt
                )
                val res = meRepository.rebindOAuth(body)
                handleOAuthResponse(
                    platform = platform,
                    res = res,
                    successMessage = "${platform.displayName}已换绑",
                    failureMessage = "${platform.displayName}换绑失败",
                    verifyTokenForConfirm = vt
                )
            } catch (e: Exception) {
                setOAuthBinding(
                    platform = platform,
                    loading = false,
                    error = NetworkErrorMessages.forThrowable(getApplication(), e)
                )
            }
        }
    }

    /**
     * 按平台拉起授权页获取凭证；用户取消或授权失败时返回 null。
     */
    private suspend fun requestOAuthCredential(
        activity: Activity,
        platform: OAuthPlatform,
        rebind: Boolean,
        accountCancel: Boolean = false
    ): OAuthCredentialDto? {
        return when (platform) {
            OAuthPlatform.WECHAT -> {
                // Account cancellation takes precedence over rebind when both flags are set.
                val purpose = when {
                    accountCancel -> WeChatAuthPurpose.ACCOUNT_CANCEL
                    rebind -> WeChatAuthPurpose.REBIND
                    else -> WeChatAuthPurpose.BIND
                }
                when (val credential = weChatAuthLauncher.requestCode(activity, purpose)) {
                    is WeChatAuthResult.Success -> OAuthCredentialDto(
                        authCode = credential.code,
                        state = credential.state
                    )
                    WeChatAuthResult.Cancelled -> null
                    is WeChatAuthResult.Failure -> {
                        setOAuthBinding(platform, loading = false, error = credential.message)
                        null
                    }
                }
            }
            OAuthPlatform.DINGTALK -> {
                val purpose = when {
                    accountCancel -> DingTalkAuthPurpose.ACCOUNT_CANCEL
                    rebind -> DingTalkAuthPurpose.REBIND
                    else -> DingTalkAuthPurpose.BIND
                }
                when (val credential = dingTalkAuthLauncher.requestCode(activity, purpose)) {
                    is DingTalkAuthResult.Success -> dingTalkCredential(credential.code, credential.state)
                    DingTalkAuthResult.Cancelled -> null
                    is DingTalkAuthResult.Failure -> {
                        setOAuthBinding(platform, loading = false, error = credential.message)
                        null
                    }
                }
            }
            OAuthPlatform.FEISHU -> {
                val purpose = when {
                    accountCancel -> FeishuAuthPurpose.ACCOUNT_CANCEL
                    rebind -> FeishuAuthPurpose.REBIND
                    else -> FeishuAuthPurpose.BIND
                }
                when (val credential = feishuAuthLauncher.requestCode(activity, purpose)) {
                    is FeishuAuthResult.Success -> OAuthCredentialDto(authCode = credential.code)
                    FeishuAuthResult.Cancelled -> null
                    is FeishuAuthResult.Failure -> {
                        setOAuthBinding(platform, loading = false, error = credential.message)
                        null
                    }
                }
            }
        }
    }

    /**
     * The DingTalk code is sent as both authCode and accessToken, and its state is passed through
     * even when null.
     */
    private fun dingTalkCredential(code: String, state: String?): OAuthCredentialDto =
        OAuthCredentialDto(authCode = code, accessToken = code, state = state)
}
