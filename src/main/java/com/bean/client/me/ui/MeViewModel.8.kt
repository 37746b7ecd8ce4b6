package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {
    internal lateinit var meRepository: MeRepository
    private lateinit var sessionRepository: SessionRepository
    private lateinit var _state: MutableStateFlow<MeUiState>
    val state: StateFlow<MeUiState> get() = _state

    private var refreshJob: Job? = null
    private var voiceprintPreferenceUserKey: String? = null
    private var voiceprintStateSessionToken: String? = null

    fun setVoiceprintStatusEnabled(enabled: Boolean) {
        val current = _state.value
        if (
            !current.loggedIn ||
            current.voiceprintLoading ||
            current.voiceprintSubmitting ||
            current.voiceprintDeleting
        ) return
        // No session token means there is nothing to check replies against, so the toggle is
        // ignored.
        val expectedAccessToken = voiceprintStateSessionToken?.takeIf { it.isNotBlank() } ?: return
        // Captured before the request so the result is persisted for the user who toggled, even if
        // the key changes meanwhile.
        val expectedPreferenceUserKey = voiceprintPreferenceUserKey
        // Without any enrolled voiceprint the switch is only stored locally.
        if (!current.hasSelfVoiceprint && current.overview?.voiceprint?.created != true && (current.overview?.voiceprint?.count ?: 0L) <= 0L) {
            persistVoiceprintStatusEnabled(expectedPreferenceUserKey, enabled)
            _state.update { old ->
                old.copy(
                    voiceprintStatusEnabled = enabled,
                )
            }
            return
        }
        // Kept for rollback, because the state below is updated optimistically before the server
        // answers.
        val previousEnabled = current.voiceprintStatusEnabled
        refreshJob?.cancel()
        _state.update {
            it.copy(
                voiceprintInfo = null,
                voiceprintError = null,
                voiceprintStatusSaving = true,
                voiceprintStatusEnabled = enabled,
            )
        }
        viewModelScope.launch {
            try {
                val response = meRepository.updateSelfVoiceprintEnabled(enabled)
                // Throws CancellationException when the session changed during the request; it is
                // rethrown below, so a stale reply never touches state or preferences.
                ensureCurrentVoiceprintSession(expectedAccessToken)
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    // A null or blank code gives "me_voiceprint_status_login_required".
                    markSessionExpired("me_voiceprint_status_${(response.code ?: "").ifBlank { "login_required" }}")
                    return@launch
                }
                if (!response.isBizSuccess) {
                    rollbackVoiceprintStatus(previousEnabled, response.bizMessage("声纹设置保存失败"))
                    return@launch
                }
                val profile = response.payload()
                // The server's status wins. If it is missing or not mapped, the requested value is
                // kept.
                val normalizedEnabled = MeVoiceprintStatusDefaultPolicy.enabledFromStatus(profile?.status) ?: enabled
                persistVoiceprintStatusEnabled(expectedPreferenceUserKey, normalizedEnabled)
                _state.update { old ->
                    old.copy(
                        overview = old.overview?.withVoiceprintEnabled(normalizedEnabled),
                        voiceprintStatusSaving = false,
                        voiceprintStatusEnabled = normalizedEnabled,
                        selfVoiceprints = (
                            profile?.let { withUpdatedSelfVoiceprint(old.selfVoiceprints, it) }
                                ?: old.selfVoiceprints
                            ).let { withSelfVoiceprintStatusEnabled(it, normalizedEnabled) },
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that scope cancellation and session-change aborts skip the rollback.
                // The kotlinx CancellationException is this same type, so both are caught here.
                throw error
            } catch (error: Exception) {
                // Errors that arrive after the session changed are dropped rather than rolled back
                // into the new session's state.
                if (!isCurrentVoiceprintSession(expectedAccessToken)) return@launch
                rollbackVoiceprintStatus(
                    previousEnabled,
                    NetworkErrorMessages.forThrowable(getApplication<Application>(), error),
                )
            }
        }
    }

    private fun rollbackVoiceprintStatus(previous: Boolean, message: String) {
        _state.update {
            it.copy(
                voiceprintError = message,
                voiceprintStatusSaving = false,
                voiceprintStatusEnabled = previous,
            )
        }
    }

    private suspend fun ensureCurrentVoiceprintSession(expectedAccessToken: String) {
        coroutineContext.ensureActive()
        if (!isCurrentVoiceprintSession(expectedAccessToken)) {
            throw CancellationException("Me voiceprint session changed")
        }
    }

    private suspend fun isCurrentVoiceprintSession(expectedAccessToken: String): Boolean {
        // Stale if the stored credentials changed or this model switched to another token; both
        // must still match the token captured at toggle time.
        if (sessionRepository.currentCredentials()?.accessToken != expectedAccessToken) return false
        return voiceprintStateSessionToken == expectedAccessToken
    }
}
