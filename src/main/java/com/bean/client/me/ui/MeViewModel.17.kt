package com.bean.client.me.ui

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.OAuthUnbindRequestDto
import com.bean.client.data.remote.dto.PhoneRebindRequestDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(MeUiState(isLoading = true))
    fun rebindPhone(
        phone: String,
        smsCode: String,
        verifyToken: String,
    ) {
        // The phone is normalized before the regex check, so the pattern sees the cleaned form.
        val p = normalizeChinesePhone(phone)
        val c = smsCode.trim()
        val t = verifyToken.trim()
        // Checks run in the order token, phone, code, and only the first failure is reported. No
        // loading flag is set and no request is sent.
        if (t.isBlank()) {
            _state.update { it.copy(simpleBizMessage = "请先验证当前手机号") }
            return
        }
        if (!PHONE_CN.matches(p)) {
            _state.update { it.copy(simpleBizMessage = "请输入正确的新手机号") }
            return
        }
        if (c.isBlank()) {
            _state.update { it.copy(simpleBizMessage = "请输入新手机号验证码") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isRebindingPhone = true, errorMessage = null) }
            try {
                val res = meRepository.rebindPhone(PhoneRebindRequestDto(newPhone = p, newSmsCode = c, oldVerifyToken = t))
                // A reply counts as success if either code is "10000" or success is true. Only
                // when both fail is the failure message shown.
                if (res.code != "10000" && res.success != true) {
                    _state.update {
                        it.copy(
                            isRebindingPhone = false,
                            simpleBizMessage = simpleBizMessage(res, "手机号换绑失败"),
                        )
                    }
                    return@launch
                }
                _state.update { it.copy(isRebindingPhone = false, simpleBizMessage = "手机号已换绑") }
                // A reload runs only after success, so the shown bindings match the server.
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isRebindingPhone = false,
                        simpleBizMessage = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    fun bindWeChat(activity: Activity) = bindOAuth(activity, OAuthPlatform.WECHAT)

    fun rebindWeChat(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.WECHAT, verifyToken)

    fun bindDingTalk(activity: Activity) = bindOAuth(activity, OAuthPlatform.DINGTALK)

    fun rebindDingTalk(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.DINGTALK, verifyToken)

    fun bindFeishu(activity: Activity) = bindOAuth(activity, OAuthPlatform.FEISHU)

    fun rebindFeishu(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.FEISHU, verifyToken)

    fun unbindOAuth(platform: OAuthPlatform, identityId: Long?) {
        // At most one bind or unbind runs per platform. A repeat tap while one is in flight is
        // dropped.
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            setOAuthBinding(platform, binding = true, loading = true)
            try {
                val resolvedIdentityId = resolveOAuthIdentityId(platform, identityId)
                if (resolvedIdentityId == null) {
                    // No unbind request is sent when no identity id can be found.
                    setOAuthBinding(platform, binding = false, "身份不存在或已解绑，请刷新后重试")
                    return@launch
                }
                val res = meRepository.unbindOAuth(OAuthUnbindRequestDto(oauthIdentityId = resolvedIdentityId))
                if (res.code != "10000" && res.success != true) {
                    setOAuthBinding(platform, binding = false, simpleBizMessage(res, "${platform.displayName}解绑失败"))
                    return@launch
                }
                setOAuthBinding(platform, binding = false, "${platform.displayName}已解绑")
                refresh()
            } catch (e: Exception) {
                setOAuthBinding(
                    platform,
                    binding = false,
                    NetworkErrorMessages.forThrowable(getApplication(), e),
                )
            }
        }
    }

    /** 未传 identityId 时先读内存快照，再请求身份列表，避免点击瞬间列表尚未就绪误提示「无绑定」。 */
    private suspend fun resolveOAuthIdentityId(platform: OAuthPlatform, identityId: Long?): Long? {
        identityId?.let { return it }
        currentOAuthIdentityId(platform)?.let { return it }
        // This runs only when neither an explicit id nor the in-memory snapshot has a match. An
        // empty result leaves the stored list untouched.
        val ids = loadOAuthIdentitiesOrEmpty()
        if (ids.isNotEmpty()) {
            _state.update { it.copy(oauthIdentities = ids) }
        }
        // The first identity whose platform matches apiValue, ignoring case, is used. Identities
        // with a null platform never match.
        return ids.firstOrNull { it.platform?.equals(platform.apiValue, ignoreCase = true) == true }?.identityId
    }

    private fun currentOAuthIdentityId(platform: OAuthPlatform): Long? =
        _state.value.oauthIdentities.find { it.platform?.equals(platform.apiValue, ignoreCase = true) == true }?.identityId

    companion object {
        /**
         * The number needs 11 digits, starting with 1 and then 3 to 9. For example, 13800000000
         * passes and 12800000000 fails.
         */
        private val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }
}
