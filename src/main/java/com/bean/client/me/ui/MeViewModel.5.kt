package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.dto.BizRoleDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.UserMeIndustryDto
import com.bean.client.data.session.SessionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val sessionRepository = SessionRepository.getInstance(application.applicationContext)
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()
    private var voiceprintPreferenceUserKey: String? = null
    private var voiceprintStateSessionToken: String? = null

    /**
     * Throws a cancellation rather than an ordinary error when the access token changed, so work
     * started under an earlier session stops quietly and its results are never written into the
     * state.
     */
    private suspend fun ensureCurrentRefreshSession(expectedAccessToken: String?) {
        currentCoroutineContext().ensureActive()
        if (sessionRepository.currentCredentials()?.accessToken != expectedAccessToken) {
            throw CancellationException("Me session changed during refresh")
        }
    }

    private suspend fun applyVoiceprintFallbackForFailedRefresh(expectedAccessToken: String?) {
        // A null or blank token means there is no session to fall back for, so nothing changes.
        val normalizedAccessToken = expectedAccessToken?.takeIf { it.isNotBlank() } ?: return
        ensureCurrentRefreshSession(normalizedAccessToken)
        // The fallback is applied at most once per access token; later failed refreshes under the
        // same token keep the current voiceprint value.
        if (voiceprintStateSessionToken == normalizedAccessToken) {
            return
        }

        val currentUserId = sessionRepository.currentUserIdForGatewayHeader()
        val preferenceUserKey = MeVoiceprintStatusDefaultPolicy.gatewayPreferenceUserKey(currentUserId)
        // Checked again after reading the user id, so the preference key and the stored value
        // always belong to the session the refresh started with.
        ensureCurrentRefreshSession(normalizedAccessToken)
        val fallbackState = MeVoiceprintStatusDefaultPolicy.failedRefreshFallback(
            expectedAccessToken = normalizedAccessToken,
            preferenceUserKey = preferenceUserKey,
            storedEnabled = storedVoiceprintStatusEnabled(preferenceUserKey),
        ) ?: return

        voiceprintPreferenceUserKey = fallbackState.preferenceUserKey
        voiceprintStateSessionToken = fallbackState.stateSessionToken
        _state.update { s -> s.copy(voiceprintEnabled = fallbackState.enabled) }
    }

    fun updateRecycleBinCount(count: Int) {
        updateRecycleBinCountState(count)
    }

    fun updateFavoriteCount(count: Int) {
        updateFavoriteCountState(count)
    }

    fun updatePersonalLexiconCount(count: Int) {
        updatePersonalLexiconCountState(count)
    }

    fun refreshRecycleBinCount() {
        viewModelScope.launch {
            if (!sessionRepository.hasStoredToken()) {
                _state.update { it.copy(recycleBinCount = null) }
                return@launch
            }
            // A failed load keeps the previous count; only a missing token clears it.
            val count = loadRecycleBinCountOrNull() ?: return@launch
            updateRecycleBinCountState(count)
        }
    }

    fun applyIndustryProfileUpdate(
        industryId: Int?,
        bizRoleId: Int?,
        industryName: String?,
        roleName: String?,
    ) {
        // A null, zero or negative industry id drops the whole update, including the role.
        val validIndustryId = industryId?.takeIf { it > 0 } ?: return
        val validBizRoleId = bizRoleId?.takeIf { it > 0 }
        val selectedIndustryName = industryName?.trim()?.takeIf { it.isNotEmpty() }
        val selectedRoleName = roleName?.trim()?.takeIf { it.isNotEmpty() }
        val identitySummary = selectedIdentitySummary(
            industryId = validIndustryId,
            industryName = selectedIndustryName,
            bizRoleId = validBizRoleId,
            roleName = selectedRoleName,
        )
        _state.update { state ->
            val currentUser = state.user
            // With no loaded user, user stays null, but the overview is still created and given
            // the new summary.
            val updatedUser = currentUser
                ?.copy(
                    industry = UserMeIndustryDto(
                        industryCode = currentUser.industry?.industryCode,
                        industryId = validIndustryId,
                        industryName = selectedIndustryName ?: currentUser.industry?.industryName,
                    ),
                    bizRole = if (validBizRoleId != null || selectedRoleName != null) {
                        BizRoleDto(
                            bizRoleId = validBizRoleId,
                            bizRoleCode = currentUser.bizRole?.bizRoleCode,
                            bizRoleName = selectedRoleName ?: currentUser.bizRole?.bizRoleName,
                        )
                    } else {
                        currentUser.bizRole
                    },
                )
            val baseOverview = state.overview ?: MineOverviewDto(user = updatedUser)
            state.copy(
                user = updatedUser,
                overview = baseOverview.copy(identitySummary = identitySummary),
                recentBizRoles = emptyList(),
                recentIndustries = emptyList(),
            )
        }
    }

    private fun updateRecycleBinCountState(count: Int) {
        // Negative counts are clamped, so -3 is stored as 0.
        val safeCount = count.coerceAtLeast(0)
        _state.update { state ->
            state.copy(
                recycleBinCount = safeCount,
                overview = state.overview?.withRecycleBinCount(safeCount),
            )
        }
    }

    private fun updateFavoriteCountState(count: Int) {
        val safeCount = count.coerceAtLeast(0)
        _state.update { state ->
            val baseOverview = state.overview ?: MineOverviewDto(user = state.user)
            state.copy(overview = baseOverview.withFavoriteCount(safeCount))
        }
    }

    private fun updatePersonalLexiconCountState(count: Int) {
        val safeCount = count.coerceAtLeast(0)
        _state.update { state ->
            val baseOverview = state.overview ?: MineOverviewDto(user = state.user)
            state.copy(overview = baseOverview.withPersonalLexiconCount(safeCount))
        }
    }

}
