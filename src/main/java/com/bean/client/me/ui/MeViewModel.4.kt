package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {

    private val meRepository = MeRepository.getInstance(application)
    private val sessionRepository = SessionRepository.getInstance(application)
    private val notificationBadgeStore = NotificationUnreadBadgeStore.getInstance(application)
    private var refreshJob: Job? = null
    private var voiceprintPreferenceUserKey: String? = null
    private var voiceprintStateSessionToken: String? = null
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    // Reloads the "me" overview, account security, voiceprint state and badge counts
    // and publishes them to the UI state. A non-null expectedAccessToken skips the
    // refresh when the current session belongs to a different token.
    private fun launchRefresh(expectedAccessToken: String?) {
        // Only the latest refresh may write state. A slower earlier job finishing late would
        // otherwise overwrite newer results.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val credentials = sessionRepository.currentCredentials()
            val accessToken = credentials?.accessToken
            // A mismatched token ends the job before any state is touched. The screen keeps
            // showing whatever the current session already produced.
            if (expectedAccessToken != null && accessToken != expectedAccessToken) return@launch
            val loggedIn = !accessToken.isNullOrBlank()
            // The visible unread badge is cleared before the loading state is published.
            if (!loggedIn) {
                notificationBadgeStore.clearVisibleUnread()
            }
            // While logged in, previous voiceprint and badge values stay visible during loading.
            // When logged out they are cleared at once, so nothing from another account lingers.
            _state.update {
                it.copy(
                    isLoading = true,
                    isLoggedIn = loggedIn,
                    loadErrorMessage = null,
                    loadFailed = false,
                    notificationUnreadCount = if (loggedIn) it.notificationUnreadCount else 0,
                    voiceprintLoading = loggedIn,
                    voiceprintSubmitting = if (loggedIn) it.voiceprintSubmitting else false,
                    voiceprintDeleting = if (loggedIn) it.voiceprintDeleting else false,
                    voiceprintStatusEnabled = if (loggedIn) it.voiceprintStatusEnabled else false,
                    selfVoiceprints = if (loggedIn) it.selfVoiceprints else emptyList(),
                )
            }
            try {
                val mine = meRepository.mineOverview()
                // Called after each suspending load with the token captured when this refresh
                // started.
                ensureCurrentRefreshSession(accessToken)
                if (AuthFailureDetector.isLoginRequiredCode(mine.code)) {
                    if (loggedIn) {
                        // The reason falls back to "login_required" when the code is null or
                        // blank. For example, a null code gives "me_mine_overview_login_required".
                        markSessionExpired("me_mine_overview_${mine.code?.ifBlank { "login_required" } ?: "login_required"}")
                    } else {
                        // Logged out with a login-required code: every account-bound field is
                        // reset, and SMS status returns to UNKNOWN with the phone treated as
                        // available.
                        _state.update {
                            it.copy(
                                isLoading = false,
                                isLoggedIn = false,
                                user = null,
                                mineOverview = null,
                                oauthIdentities = emptyList(),
                                oauthBindingInProgress = false,
                                oauthUnbindingInProgress = false,
                                notificationUnreadCount = 0,
                                recycleBinCount = null,
                                voiceprintLoading = false,
                                voiceprintSubmitting = false,
                                voiceprintDeleting = false,
                                voiceprintStatusEnabled = false,
                                selfVoiceprints = emptyList(),
                                smsNotificationStatus = SmsNotificationAuthStatus.UNKNOWN,
                                smsNotificationPhoneAvailable = true,
                                smsNotificationSubmitting = false,
                            )
                        }
                    }
                } else if (mine.isBizSuccess()) {
                    val overview = mine.payload()
                    val securityMaterials = if (loggedIn) {
                        loadAccountSecurityOrNull()
                    } else {
                        null
                    }
                    val oauthIdentities = if (loggedIn) {
                        loadOAuthIdentitiesOrEmpty()
                    } else {
                        emptyList()
                    }
                    // The dedicated lexicon count wins. The overview's count is used only when
                    // that load yields null.
                    val personalLexiconCount = if (loggedIn) {
                        loadPersonalLexiconCountOrNull() ?: overview?.lexicon?.count?.toDisplayInt()
                    } else {
                        null
                    }
                    val recycleBinCount = if (loggedIn) {
                        loadRecycleBinCountOrNull() ?: overview?.recycleBin?.count?.toDisplayInt()
                    } else {
                        null
                    }
                    // Dedicated counts are overlaid on the overview. If the overview is null but a
                    // count exists, an empty MineOverviewDto is created to carry it. With no
                    // count, the overview passes through unchanged, null included.
                    val overviewForDisplay = overview
                        .let { display ->
                            recycleBinCount?.let {
                                (display ?: MineOverviewDto()).withRecycleBinCount(it)
                            } ?: display
                        }
                        .let { display ->
                            personalLexiconCount?.let {
                                (display ?: MineOverviewDto()).withPersonalLexiconCount(it)
                            } ?: display
                        }
                    val mergedUser = if (loggedIn) {
                        // The previously published user is passed in alongside the new overview
                        // and security data.
                        mergedUser(overviewForDisplay, _state.value.user, securityMaterials)
                    } else {
                        null
                    }
                    val smsNotificationStatus = if (loggedIn) {
                        loadSmsNotificationStatusOrNull()
                    } else {
                        null
                    }
                    // first holds identity chips, second holds industry chips. Both are empty when
                    // placeholders are not shown.
                    val identityChips = if (shouldShowIndustryRolePlaceholders(mergedUser, overviewForDisplay)) {
                        identityPlaceholderChips(overviewForDisplay)
                    } else {
                        emptyList<String>() to emptyList()
                    }
                    val voiceprintRefreshResult = if (loggedIn) {
                        loadSelfVoiceprintsForRefresh(accessToken)
                    } else {
                        VoiceprintRefreshLoadResult.Success(emptyList())
                    }
                    // An expired session ends the refresh without publishing. Only a successful
                    // overview reaches the final update.
                    if (voiceprintRefreshResult == VoiceprintRefreshLoadResult.SessionExpired) {
                        return@launch
                    }
                    val latestVoiceprints = when (voiceprintRefreshResult) {
                        is VoiceprintRefreshLoadResult.Success -> voiceprintRefreshResult.records
                        // A failed voiceprint load keeps the records already shown rather than
                        // blanking the list.
                        VoiceprintRefreshLoadResult.Failed -> _state.value.selfVoiceprints
                        VoiceprintRefreshLoadResult.SessionExpired -> return@launch
                    }
                    ensureCurrentRefreshSession(accessToken)
                    val gatewayUserId = sessionRepository.currentUserIdForGatewayHeader()
                    // The gateway user id is preferred as the preference key. The uid or id of the
                    // merged user is used only when it yields no key.
                    val preferenceUserKey = MeVoiceprintStatusDefaultPolicy.gatewayPreferenceUserKey(gatewayUserId)
                        ?: MeVoiceprintStatusDefaultPolicy.preferenceUserKey(
                            mergedUser?.uid,
                            mergedUser?.id,
                        )
                    val resolvedVoiceprintStatus = if (loggedIn) {
                        resolveVoiceprintStatusForRefresh(
                            overviewForDisplay,
                            latestVoiceprints,
                            preferenceUserKey,
                            voiceprintRefreshResult is VoiceprintRefreshLoadResult.Success,
                        )
                    } else {
                        MeVoiceprintStatusDefaultPolicy.RefreshResolution(enabled = false, shouldPersist = false)
                    }
                    // The resolved status is written back only when logged in and the policy asks
                    // for it.
                    if (loggedIn && resolvedVoiceprintStatus.shouldPersist) {
                        persistVoiceprintStatusEnabled(preferenceUserKey, resolvedVoiceprintStatus.enabled)
                    }
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isLoggedIn = loggedIn,
                            user = mergedUser,
                            mineOverview = overviewForDisplay,
                            oauthIdentities = oauthIdentities,
                            identityChips = identityChips.first,
                            industryChips = identityChips.second,
                            notificationUnreadCount = if (loggedIn) notificationBadgeStore.currentVisibleUnreadCount else 0,
                            recycleBinCount = recycleBinCount,
                            voiceprintLoading = false,
                            voiceprintStatusEnabled = resolvedVoiceprintStatus.enabled,
                            selfVoiceprints = latestVoiceprints,
                            smsNotificationStatus = smsNotificationStatus?.status() ?: SmsNotificationAuthStatus.UNKNOWN,
                            smsNotificationPhoneAvailable = smsNotificationStatus?.phoneAvailable ?: true,
                            smsNotificationSubmitting = false,
                            loadErrorMessage = null,
                            loadFailed = false,
                        )
                    }
                    // Records which key and token the published voiceprint state belongs to. This
                    // happens only after a successful publish.
                    voiceprintPreferenceUserKey = preferenceUserKey
                    voiceprintStateSessionToken = accessToken
                } else {
                    // A business failure keeps existing data on screen and sets loadFailed without
                    // a message.
                    if (loggedIn) {
                        applyVoiceprintFallbackForFailedRefresh(accessToken)
                    }
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isLoggedIn = loggedIn,
                            loadErrorMessage = null,
                            loadFailed = true,
                            voiceprintLoading = false,
                            smsNotificationSubmitting = false,
                        )
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation must be rethrown, not treated as a load failure. Otherwise a
                // refresh cancelled by a newer one would publish loadFailed over the newer state.
                throw error
            } catch (error: Exception) {
                // The session is checked before the error is acted on, as on the success path.
                ensureCurrentRefreshSession(accessToken)
                // A 401 while logged in expires the session. When already logged out, a message is
                // shown instead of the loadFailed flag.
                if (AuthFailureDetector.isUnauthorized(error)) {
                    if (loggedIn) {
                        markSessionExpired("me_mine_overview_http_401")
                    } else {
                        _state.update {
                            it.copy(
                                isLoading = false,
                                isLoggedIn = false,
                                loadErrorMessage = NetworkErrorMessages.forThrowable(
                                    getApplication(),
                                    error,
                                ),
                            )
                        }
                    }
                    // Returns so the generic failure handling below is not applied as well.
                    return@launch
                }
                if (loggedIn) {
                    applyVoiceprintFallbackForFailedRefresh(accessToken)
                }
                _state.update {
                    it.copy(
                        isLoading = false,
                        loadErrorMessage = null,
                        loadFailed = true,
                        voiceprintLoading = false,
                        smsNotificationSubmitting = false,
                    )
                }
            }
        }
    }

}
