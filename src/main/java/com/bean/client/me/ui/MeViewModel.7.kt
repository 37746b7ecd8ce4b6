package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
    private val meRepository: MeRepository,
    private val sessionRepository: SessionRepository
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(MeUiState())

    private suspend fun loadSelfVoiceprintsForRefresh(expectedAccessToken: String): VoiceprintRefreshLoadResult {
        return try {
            val response = meRepository.selfVoiceprints()
            // Runs after the request returns, so the response is checked against the token this
            // refresh started with before any state changes.
            ensureCurrentRefreshSession(expectedAccessToken)
            when {
                AuthFailureDetector.isLoginRequiredCode(response.code) -> {
                    // The reason uses the response code, or "login_required" when it is null or
                    // blank. For example, code "401" gives "me_voiceprint_list_401".
                    markSessionExpired("me_voiceprint_list_${response.code.orEmpty().ifBlank { "login_required" }}")
                    VoiceprintRefreshLoadResult.SessionExpired
                }
                !response.isBizSuccess() -> VoiceprintRefreshLoadResult.Failed
                else -> VoiceprintRefreshLoadResult.Success(
                    response.payload()?.records
                        .orEmpty()
                        .filter { profile -> profile.profileType.equals("SELF", ignoreCase = true) },
                )
            }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation ends the refresh instead of being reported as
            // Failed.
            throw error
        } catch (error: Exception) {
            ensureCurrentRefreshSession(expectedAccessToken)
            if (AuthFailureDetector.isUnauthorized(error)) {
                markSessionExpired("me_voiceprint_list_http_401")
                VoiceprintRefreshLoadResult.SessionExpired
            } else {
                VoiceprintRefreshLoadResult.Failed
            }
        }
    }

    fun refreshVoiceprints(showLoading: Boolean = false) {
        viewModelScope.launch {
            // With no stored token, all busy flags and the list are cleared and no request is
            // made.
            if (!sessionRepository.hasStoredToken()) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        isVoiceprintUploading = false,
                        isVoiceprintDeleting = false,
                        isVoiceprintRenaming = false,
                        selfVoiceprints = emptyList(),
                    )
                }
                return@launch
            }
            if (showLoading) {
                _state.update { it.copy(isLoading = true) }
            }
            val profiles = loadSelfVoiceprintsOrEmpty()
            // Null means keep the current list unchanged.
            if (profiles != null) {
                _state.update { it.copy(isLoading = false, selfVoiceprints = profiles) }
            }
        }
    }

}
