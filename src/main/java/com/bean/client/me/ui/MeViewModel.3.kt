package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.remote.dto.UserMeEntityDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.R
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
    private val sessionRepository: SessionRepository,
    private val notificationBadgeStore: NotificationUnreadBadgeStore,
) : AndroidViewModel(application) {

    private var nicknameOverride: String? = null
    private var pendingRefreshAccessToken: String? = null
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    /**
     * 清除应用缓存，并更新剩余缓存大小
     */
    fun clearCache() {
        // cacheClearing is set before launching, so a second call returns until the first one
        // finishes either way.
        if (_state.value.cacheClearing) return
        _state.update { it.copy(error = null, cacheClearing = true) }
        viewModelScope.launch {
            runCatching { AppCacheCleaner.clearAll(getApplication()) }
                .onSuccess { report ->
                    _state.update {
                        it.copy(
                            cacheClearing = false,
                            cacheBytes = report.bytesRemaining,
                            cacheSizeText = report.remainingDisplayText,
                            statusMessage = getApplication<Application>().getString(
                                R.string.me_cache_cleared,
                            ),
                        )
                    }
                }
                .onFailure {
                    _state.update {
                        it.copy(
                            cacheClearing = false,
                            error = getApplication<Application>().getString(
                                R.string.me_cache_clear_failed,
                            ),
                        )
                    }
                    // Failure yields no report, so the remaining size is read again to keep the
                    // shown size current.
                    refreshCacheSize()
                }
        }
    }

    fun logout(onResult: (LogoutOutcome) -> Unit) {
        // A repeated call still gets a result instead of being ignored.
        if (_state.value.loggingOut) {
            onResult(LogoutOutcome.Failed(getApplication<Application>().getString(R.string.logout_in_progress)))
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(error = null, statusMessage = null, loggingOut = true) }
            val response = runCatching { meRepository.logout() }
                .getOrElse { error ->
                    val message = NetworkErrorMessages.forThrowable(getApplication(), error)
                    _state.update { it.copy(error = message, loggingOut = false) }
                    onResult(LogoutOutcome.Failed(message))
                    return@launch
                }
            val isSuccess = response.isBizSuccess()
            // A login-required code still counts as logged out, so the local session is cleared
            // anyway.
            if (!isSuccess && !AuthFailureDetector.isLoginRequiredCode(response.code)) {
                val message = response.bizMessage(getApplication<Application>().getString(R.string.logout_failed))
                _state.update { it.copy(error = message, loggingOut = false) }
                onResult(LogoutOutcome.Failed(message))
                return@launch
            }
            // If clearing is refused, only loggingOut is reset and the user and other fields stay
            // as they were.
            val sessionCleared = sessionRepository.clearSession(reason = "me_logout")
            if (!sessionCleared) {
                _state.update { it.copy(loggingOut = false) }
                onResult(LogoutOutcome.SessionClearBlocked)
                return@launch
            }
            nicknameOverride = null
            // Only emit logout_succeeded when the server confirmed the logout.
            if (isSuccess) {
                BeanAnalytics.track("logout_succeeded")
            }
            BeanAnalytics.clearUserId()
            notificationBadgeStore.clearVisibleUnread()
            // Reset the account-specific state; the cache info and two other fields are carried over.
            _state.update {
                // Positional arguments bind by MeUiState's declaration order, so adding, removing
                // or reordering a property silently shifts which field each value here lands in;
                // loggedOut ends true and loggingOut false.
                it.copy(
                    false,
                    false,
                    false,
                    error = null,
                    statusMessage = null,
                    it.component6(),
                    user = null,
                    null,
                    emptyList(),
                    emptyList(),
                    emptyList(),
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    0,
                    null,
                    false,
                    false,
                    false,
                    false,
                    emptyList(),
                    SmsNotificationAuthStatus.UNKNOWN,
                    loggedOut = true,
                    false,
                    it.component28(),
                    cacheClearing = it.cacheClearing,
                    cacheBytes = it.cacheBytes,
                    cacheSizeText = it.cacheSizeText,
                    loggingOut = false,
                    null,
                )
            }
            onResult(LogoutOutcome.Success)
        }
    }

    fun refresh() {
        // These return before the hint is taken, so a pending access token is kept for a later
        // refresh rather than dropped.
        if (_state.value.voiceprintSubmitting) return  // skip while a voiceprint enroll/delete is in progress
        if (_state.value.voiceprintDeleting) return
        val hint = pendingRefreshAccessToken
        // The hint applies to one refresh only; later calls launch without it.
        pendingRefreshAccessToken = null
        launchRefresh(expectedAccessToken = hint)
    }

    fun loadLatestUserForAccountCancellation(
        onResult: (UserMeEntityDto) -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                val response = meRepository.userMe()
                // Checked before the success test so an expired session never reaches onError;
                // neither callback runs here. A blank code becomes "login_required" in the reason.
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    markSessionExpired(
                        "me_cancel_account_profile_${response.code.orEmpty().ifBlank { "login_required" }}",
                    )
                    return@launch
                }
                // Either a "10000" code or success == true is enough. The message falls back from
                // message to msg to the fixed text, skipping blank values.
                if (response.code != "10000" && response.success != true) {
                    onError(
                        response.message?.takeIf { value -> value.isNotBlank() }
                            ?: response.msg?.takeIf { value -> value.isNotBlank() }
                            ?: "用户信息加载失败",
                    )
                    return@launch
                }
                // A success response without an entity is still a failure.
                val user = response.entity ?: run {
                    onError("用户信息加载失败")
                    return@launch
                }
                _state.update {
                    it.copy(
                        user = user,
                    )
                }
                onResult(user)
            } catch (error: Exception) {
                // A 401 expires the session instead of reporting an error, so onError is not
                // called.
                if (AuthFailureDetector.isUnauthorized(error)) {
                    markSessionExpired("me_cancel_account_profile_http_401")
                    return@launch
                }
                onError(NetworkErrorMessages.forThrowable(getApplication(), error))
            }
        }
    }

}
