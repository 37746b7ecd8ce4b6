package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.IdentityVerifyRequestDto
import com.bean.client.data.remote.dto.OneClickPhoneBindRequestDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Eleven digits: a leading 1, then 3-9, then nine more.
         */
        private val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }

    private val store = MeTokenStore(application)
    /**
     * The token is read once with the construction-time clock, so it stays fixed for this
     * ViewModel's life.
     */
    private val now = System.currentTimeMillis()
    private val jwt = store.getJwt(now)
    private val tenantId = store.getTenantId().takeIf { it.isNotBlank() }
    /**
     * A blank stored value falls back to a fixed default, so the repository never receives a blank
     * mo.
     */
    private val mo = store.getMo().ifBlank { "13000000000" }
    private val meRepository = MeRepository(jwt = jwt, tenantId = tenantId, mo = mo)

    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    fun bindPhoneWithOneClick(accessToken: String, outId: String?) {
        val token = accessToken.trim()
        // A blank token is rejected before any request is made, and loading is never set.
        if (token.isBlank()) {
            _state.update { it.copy(errorMessage = "一键绑定凭证无效，请重试") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, infoMessage = null) }
            try {
                val response = meRepository.oneClickBindPhone(
                    OneClickPhoneBindRequestDto(
                        accessToken = token,
                        outId = outId?.trim()?.ifEmpty { null },
                    ),
                )
                // Failure needs both signals to fail: a "10000" code or success == true is each
                // enough to count as bound.
                if (response.code != "10000" && response.success != true) {
                    _state.update {
                        it.copy(
                            loading = false,
                            errorMessage = simpleBizMessage(response, "一键绑定失败"),
                        )
                    }
                    return@launch
                }
                _state.update { it.copy(loading = false, errorMessage = "手机号已绑定") }
                refresh()
            } catch (e: Exception) {
                val msg = NetworkErrorMessages.forThrowable(getApplication(), e)
                _state.update { it.copy(loading = false, errorMessage = msg) }
            }
        }
    }

    /**
     * 提交身份验证。成功时回调返回 verifyToken，失败返回 null。
     */
    fun verifyIdentity(
        phone: String,
        smsCode: String,
        onError: ((String?) -> Unit)? = null,
        onResult: (verifyToken: String?) -> Unit,
    ) {
        val p = normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!PHONE_CN.matches(p)) {
            // invoke returns Unit, never null, so the state fallback runs only when no onError was
            // given.
            onError?.invoke("请输入正确的当前手机号") ?: _state.update { it.copy(errorMessage = "请输入正确的当前手机号") }
            // Every path calls onResult exactly once; a null result means failure.
            onResult(null)
            return
        }
        if (code.isBlank()) {
            onError?.invoke("请输入当前手机号验证码") ?: _state.update { it.copy(errorMessage = "请输入当前手机号验证码") }
            onResult(null)
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, infoMessage = null) }
            try {
                val response = meRepository.verifyIdentity(
                    IdentityVerifyRequestDto(mobilePhone = p, verficationCode = code),
                )
                val verifyToken = response.entity?.verifyToken?.trim().orEmpty()
                // && binds tighter than ||, so this fails when both success signals fail, or when
                // no non-blank token came back even on a success code.
                if (response.code != "10000" && response.success != true || verifyToken.isBlank()) {
                    val msg = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "身份验证失败"
                    // Loading is cleared before onError, so the caller sees a settled state.
                    _state.update { it.copy(loading = false) }
                    onError?.invoke(msg) ?: _state.update { it.copy(errorMessage = msg) }
                    onResult(null)
                    return@launch
                }
                _state.update { it.copy(loading = false) }
                onResult(verifyToken)
            } catch (e: Exception) {
                val msg = NetworkErrorMessages.forThrowable(getApplication(), e)
                _state.update { it.copy(loading = false) }
                onError?.invoke(msg) ?: _state.update { it.copy(errorMessage = msg) }
                onResult(null)
            }
        }
    }

}
