package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.BizRoleDto
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.remote.dto.MineProfileUpdateRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.remote.dto.UserMeIndustryDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.text.Regex

/**
 * 「我的」页 ViewModel，数据来自 [MeRepository]。
 */
class MeViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val meRepository: MeRepository = MeRepository(application)

    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    /**
     * Rejects a null or non-positive industry id before any request, so the loading flag is never
     * set for that case.
     */
    fun updateIndustryRole(industry: IndustryRoleOptionItemDto, role: BizRoleDto?) {
        val industryId = industry.industryId
        if (industryId == null || industryId <= 0) {
            _state.update { it.copy(message = "请选择行业") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            try {
                val response = meRepository.updateMineProfile(
                    MineProfileUpdateRequestDto(
                        industryId = industryId,
                        bizRoleId = role?.bizRoleId,
                    ),
                )
                // 登录失效时交由会话过期流程处理
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    // When the code is null or blank, the session-expiry tag ends in
                    // "login_required".
                    markSessionExpired("me_update_profile_identity_${(response.code ?: "").ifBlank { "login_required" }}")
                    return@launch
                }
                // A response fails only when the code is not "10000" and success is not true.
                // Either signal alone counts as success, and a null success counts as not true.
                if (response.code != "10000" && response.success != true) {
                    _state.update {
                        it.copy(
                            loading = false,
                            message = response.message?.takeIf { m -> m.isNotBlank() }
                                ?: response.msg?.takeIf { m -> m.isNotBlank() }
                                ?: "保存失败",
                        )
                    }
                    return@launch
                }
                // When the response carries no entity, the cached user is patched locally with the
                // chosen industry and role. If no user is cached, user becomes null. The identity
                // summary changes only when an overview already exists. Sections and cards are
                // cleared.
                _state.update { st ->
                    val summary = selectedIdentitySummary(industry, role)
                    st.copy(
                        refreshing = false,
                        loading = false,
                        message = null,
                        user = response.entity ?: st.user?.copy(
                            industry = UserMeIndustryDto(
                                code = industry.industryCode,
                                id = industry.industryId,
                                name = industry.industryName,
                            ),
                            role = role,
                        ),
                        overview = st.overview?.copy(mineIdentity = summary),
                        sections = emptyList(),
                        cards = emptyList(),
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        message = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    /**
     * Validation failures call onResult at once, before the method returns. Request results call
     * it later from viewModelScope. A null argument means success, and any text is the error to
     * show.
     */
    fun sendPhoneSms(phone: String, scene: SmsCodeScene, onResult: (String?) -> Unit) {
        val normalized = normalizeChinesePhone(phone)
        if (!PHONE_CN.matches(normalized)) {
            onResult("请输入正确的中国手机号")
            return
        }
        viewModelScope.launch {
            try {
                val response = meRepository.sendAuthenticatedSmsCode(
                    SmsCodeRequestDto(
                        phone = normalized,
                        scene = scene.apiValue,
                    ),
                )
                if (response.code != "10000" && response.success != true) {
                    onResult(simpleBizMessage(response, "验证码发送失败"))
                } else {
                    onResult(null)
                }
            } catch (e: Exception) {
                onResult(NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * The phone number is normalized and the code trimmed before validation, so the request sends
     * the cleaned values.
     */
    fun bindPhone(phone: String, smsCode: String) {
        val normalized = normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!PHONE_CN.matches(normalized)) {
            _state.update {
                it.copy(message = "请输入正确的中国手机号")
            }
            return
        }
        if (code.isBlank()) {
            _state.update {
                it.copy(message = "请输入验证码")
            }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(error = null, bindingPhone = true) }
            try {
                val response = meRepository.bindPhone(
                    PhoneBindRequestDto(
                        phone = normalized,
                        smsCode = code,
                    ),
                )
                if (response.code != "10000" && response.success != true) {
                    _state.update {
                        it.copy(
                            bindingPhone = false,
                            message = simpleBizMessage(response, "绑定失败"),
                        )
                    }
                    return@launch
                }
                _state.update {
                    it.copy(
                        bindingPhone = false,
                        message = "手机号已绑定",
                    )
                }
                // Runs after the bound message is set and bindingPhone is cleared.
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        bindingPhone = false,
                        message = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * Matches exactly 11 digits: a leading 1, then 3 to 9, then nine more digits. For example,
         * "13812345678" matches, while "12812345678" and a 10-digit number do not.
         */
        val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }
}
