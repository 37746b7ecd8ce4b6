package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.remote.dto.MineProfileUpdateRequestDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state
    private var cachedIndustryRoleOptions: List<IndustryRoleOptionItemDto> = emptyList()

    private var nicknameOverride: String? = null

    fun updateNickname(newName: String) {
        val trimmed = newName.trim()
        // Blank or whitespace-only names send no request.
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            _state.update { it.copy(saving = true, toast = null) }
            try {
                val resp = meRepository.updateMineProfile(MineProfileUpdateRequestDto(username = trimmed))
                if (AuthFailureDetector.isLoginRequiredCode(resp.code)) {
                    val ctx = resp.code ?: ""
                    // The tag carries the server code, or "login_required" when the code is null
                    // or blank.
                    markSessionExpired("me_update_profile_username_${ctx.ifBlank { "login_required" }}")
                    return@launch
                }
                // Either the "10000" code or an explicit success flag counts as success.
                val ok = resp.code == "10000" || (resp.success == true)
                if (!ok) {
                    // A non-blank message wins over msg, and the fixed text is used only if both
                    // are blank.
                    _state.update {
                        it.copy(
                            saving = false,
                            message = resp.message?.takeIf { m -> m.isNotBlank() }
                                ?: resp.msg?.takeIf { m -> m.isNotBlank() }
                                ?: "修改失败",
                        )
                    }
                    return@launch
                }
                // Set only after the server accepts the name.
                nicknameOverride = trimmed
                _state.update {
                    // A returned entity replaces the user. Without one, the current user is copied
                    // with the trimmed name. If no user is loaded yet, it stays null.
                    val nextUser = resp.entity ?: it.user?.copy(
                        username = trimmed,
                    )
                    it.copy(
                        saving = false,
                        user = nextUser,
                        message = null,
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        saving = false,
                        message = e.message ?: "修改失败",
                    )
                }
            }
        }
    }

    fun loadIndustryRoleOptions(onLoaded: (List<IndustryRoleOptionItemDto>) -> Unit) {
        // Only a non-empty filtered list is ever cached, so an empty or failed load fetches again
        // on the next call. On a cache hit, onLoaded runs at once. Otherwise it runs later, and
        // never on auth, error or empty results.
        if (cachedIndustryRoleOptions.isNotEmpty()) {
            onLoaded(cachedIndustryRoleOptions)
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(saving = true, toast = null) }
            try {
                val resp = meRepository.industryRoleOptions()
                if (AuthFailureDetector.isLoginRequiredCode(resp.code)) {
                    val ctx = resp.code ?: ""
                    markSessionExpired("me_industry_role_options_${ctx.ifBlank { "login_required" }}")
                    return@launch
                }
                val ok = resp.code == "10000" || (resp.success == true)
                if (!ok) {
                    _state.update {
                        it.copy(
                            saving = false,
                            message = resp.message?.takeIf { m -> m.isNotBlank() }
                                ?: resp.msg?.takeIf { m -> m.isNotBlank() }
                                ?: "行业和角色加载失败",
                        )
                    }
                    return@launch
                }
                // Only options with a non-blank industry name are offered.
                val items = resp.entity?.filter { !it.industryName.isNullOrBlank() }.orEmpty()
                if (items.isEmpty()) {
                    _state.update {
                        it.copy(
                            saving = false,
                            message = "暂无可选行业和角色",
                        )
                    }
                    return@launch
                }
                // Cache only after filtering, so dropped options never reach callers.
                cachedIndustryRoleOptions = items
                _state.update { it.copy(saving = false) }
                onLoaded(items)
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        saving = false,
                        message = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

}
