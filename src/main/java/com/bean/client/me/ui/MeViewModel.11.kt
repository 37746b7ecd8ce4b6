package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
    private val sessionRepository: SessionRepository,
    private val notificationBadgeStore: NotificationUnreadBadgeStore,
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state
    private var nicknameOverride: String? = null
    private var voiceprintStateSessionToken: String? = null
    private var voiceprintPreferenceUserKey: String? = null

    /**
     * Drops the cached voiceprint session and user keys and the nickname override before clearing
     * the stored session, so nothing tied to the expired login outlives it. The visible state is
     * then reset with a re-login prompt.
     */
    private suspend fun markSessionExpired(caller: String) {
        voiceprintStateSessionToken = null
        voiceprintPreferenceUserKey = null
        nicknameOverride = null
        sessionRepository.clearSession(caller)
        BeanAnalytics.clearUserId()
        notificationBadgeStore.clearVisibleUnread()
        clearLoggedOutSessionState("登录已过期，请重新登录")
    }

    /**
     * Resets every session-bound field to its logged-out default. The SMS defaults (UNKNOWN, phone
     * available, not loading) match the no-token branch of refreshSmsNotificationStatus. A null
     * statusMessage clears any shown message.
     */
    private fun clearLoggedOutSessionState(statusMessage: String?) {
        nicknameOverride = null
        voiceprintStateSessionToken = null
        voiceprintPreferenceUserKey = null
        _state.update {
            it.copy(
                hasSession = false,
                kycCompleted = false,
                loading = false,
                error = null,
                statusMessage = statusMessage,
                savingNickname = false,
                profile = null,
                nickname = null,
                withdrawAccounts = emptyList(),
                physicalCards = emptyList(),
                virtualCards = emptyList(),
                withdrawAccountsLoading = false,
                bindingAccount = false,
                cardsLoading = false,
                f2a2Enabled = false,
                f2a2Loading = false,
                loginHistoryLoading = false,
                unreadNotificationCount = 0,
                unbindingAccountId = null,
                voiceprintEnabled = false,
                voiceprintLoading = false,
                voiceprintAvailable = false,
                showFirstViewPopup = false,
                loginHistoryRecords = emptyList(),
                smsNotificationStatus = SmsNotificationAuthStatus.UNKNOWN,
                smsNotificationPhoneAvailable = true,
                smsNotificationLoading = false,
                firstViewPopupLoading = false,
                firstViewPopupContent = null,
            )
        }
    }

    fun refreshNotificationUnreadCount() {
        viewModelScope.launch {
            notificationBadgeStore.refresh()
        }
    }

    fun markNotificationCenterViewed() {
        viewModelScope.launch {
            notificationBadgeStore.markViewed()
        }
    }

    fun refreshSmsNotificationStatus() {
        viewModelScope.launch {
            val hasSession = sessionRepository.hasStoredToken()
            // Without a stored token, the SMS state is reset locally and no request is made.
            if (!hasSession) {
                _state.update {
                    it.copy(
                        smsNotificationStatus = SmsNotificationAuthStatus.UNKNOWN,
                        smsNotificationPhoneAvailable = true,
                        smsNotificationLoading = false,
                    )
                }
                return@launch
            }
            _state.update { it.copy(smsNotificationLoading = true) }
            val dto = loadSmsNotificationStatusOrNull()
            // A failed or empty status load shows UNKNOWN with the phone treated as available,
            // never a stale ALLOWED or REVOKED.
            _state.update {
                it.copy(
                    smsNotificationStatus = dto?.status() ?: SmsNotificationAuthStatus.UNKNOWN,
                    smsNotificationPhoneAvailable = dto?.phoneAvailable ?: true,
                    smsNotificationLoading = false,
                )
            }
        }
    }

    fun setSmsNotificationAllowed(allowed: Boolean) {
        // Ignores repeat toggles while a request is in flight. viewModelScope runs on
        // Dispatchers.Main.immediate, so from the main thread the loading flag is set before this
        // call returns.
        if (_state.value.smsNotificationLoading) return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    error = null,
                    smsNotificationLoading = true,
                )
            }
            try {
                val res = if (allowed) meRepository.allowSmsNotification() else meRepository.revokeSmsNotification()
                // Accept either a known success code or an explicit success flag
                val success = res.code == "10000" || res.code == "200" || res.success == true
                if (!success) {
                    _state.update {
                        it.copy(
                            statusMessage = simpleBizMessage(res, "业务短信通知设置失败"),
                            smsNotificationLoading = false,
                        )
                    }
                    return@launch
                }
                // Re-reads the server status after a successful change. If that read yields
                // nothing, the requested state is shown and the previous phone availability is
                // kept.
                val dto = loadSmsNotificationStatusOrNull()
                _state.update {
                    it.copy(
                        statusMessage = if (allowed) "业务短信通知已开启" else "业务短信通知已关闭",
                        smsNotificationStatus = dto?.status()
                            ?: if (allowed) SmsNotificationAuthStatus.ALLOWED else SmsNotificationAuthStatus.REVOKED,
                        smsNotificationPhoneAvailable = dto?.phoneAvailable ?: it.smsNotificationPhoneAvailable,
                        smsNotificationLoading = false,
                    )
                }
            } catch (e: Exception) {
                // Failures are reported through statusMessage. The error field cleared at the
                // start stays null.
                _state.update {
                    it.copy(
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication<Application>(), e),
                        smsNotificationLoading = false,
                    )
                }
            }
        }
    }

}
