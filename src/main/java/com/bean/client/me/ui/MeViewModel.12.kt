package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.MineHomepageSummaryDto
import com.bean.client.data.remote.dto.ShareHomepageSetupEntityDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatusDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {
    private companion object

    private val meRepository = MeRepository(AppNetwork.client(application))
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    private var nicknameOverride: String? = null

    private suspend fun loadSmsNotificationStatusOrNull(): SmsNotificationAuthStatusDto? {
        return try {
            val env = meRepository.smsNotificationAuthStatus()
            when {
                AuthFailureDetector.isLoginRequiredCode(env.code) -> {
                    // A blank code is tagged "login_required" so the session-expiry reason is
                    // never empty.
                    markSessionExpired("me_sms_notification_status_${env.code.orEmpty().ifBlank { "login_required" }}")
                    null
                }
                // Any of three markers counts as success: code "10000", code "200", or success ==
                // true. Every other code yields null.
                env.code == "10000" || env.code == "200" || env.success == true -> env.payload()
                else -> null
            }
        } catch (_: Throwable) {
            // The SMS status is optional, so any failure, including transport errors, yields null
            // instead of propagating.
            null
        }
    }

    fun displayNickname(): String {
        val user = _state.value.user
        // Priority is override, then username, then the placeholder. Blank values count as
        // missing.
        return nicknameOverride?.trim()?.takeIf { it.isNotEmpty() }
            ?: user?.username?.trim()?.takeIf { it.isNotEmpty() }
            ?: "昵称"
    }

    fun setupHomepageName(homepageName: String, onResult: (HomepageSetupResult) -> Unit) {
        val trimmed = homepageName.trim()
        // Blank input is rejected locally as a Length error, with no request sent.
        if (trimmed.isBlank()) {
            onResult(
                HomepageSetupResult.Failure(
                    HomepageSetupError.Length,
                    "文字长度超出限制",
                )
            )
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(actionLoading = true, toastMessage = null, errorMessage = null) }
            try {
                val env = meRepository.setupHomepage(
                    ShareHomepageSetupRequestDto(trimmed)
                )
                if (AuthFailureDetector.isLoginRequiredCode(env.code)) {
                    markSessionExpired("me_homepage_setup_${env.code.orEmpty().ifBlank { "login_required" }}")
                    onResult(HomepageSetupResult.Failure(HomepageSetupError.Unknown, "登录已过期，请重新登录"))
                    return@launch
                }
                if (!env.isBizSuccess) {
                    val msg = env.bizMessage("创建我的主页失败")
                    _state.update { it.copy(actionLoading = false) }
                    onResult(HomepageSetupResult.Failure(homepageSetupError(msg), msg))
                    return@launch
                }
                val payload: ShareHomepageSetupEntityDto? = env.payload()
                // The server-returned name wins. The trimmed input is used only when the payload
                // omits it or it is blank.
                val openedName = payload?.homepageName?.trim()?.takeIf { it.isNotEmpty() } ?: trimmed
                val openedDomain = payload?.homepageDomain?.trim()?.takeIf { it.isNotEmpty() }
                // The homepage is only patched into an existing overview. When overview is null it
                // stays null until refresh() reloads it.
                _state.update { current ->
                    val nextOverview = current.overview?.copy(
                        homepage = MineHomepageSummaryDto(
                            enabled = true,
                            name = openedName,
                            domain = openedDomain,
                            remainingModifyCount = payload?.homepageNameRemainingModifyCount,
                            managementUrl = HomepageUrlFormatter.managementUrl(openedName, openedDomain),
                        ),
                    )
                    current.copy(
                        actionLoading = false,
                        errorMessage = null,
                        overview = nextOverview,
                    )
                }
                // The caller is notified before the refresh, so it sees the name the server just
                // confirmed.
                onResult(HomepageSetupResult.Success(openedName, openedDomain))
                refresh()
            } catch (e: Exception) {
                val msg = NetworkErrorMessages.forThrowable(getApplication(), e)
                _state.update { it.copy(actionLoading = false) }
                onResult(HomepageSetupResult.Failure(HomepageSetupError.Unknown, msg))
            }
        }
    }

}
