/*
 * Backs the personal-center screen. A single MutableStateFlow of MeUiState holds everything the UI
 * reads, and most actions launch in viewModelScope and publish their outcome by copying that
 * state. Token changes arrive through SessionTokenCollector, which cancels the running refresh and
 * then either resets and reloads or clears the signed-in fields. launchRefresh gathers the
 * overview, security, identities, counts, SMS status and voiceprints, and it checks that the token
 * is still current before it writes. Any login-required reply goes to markSessionExpired, and the
 * voiceprint switch is also stored per user in SharedPreferences.
 */
package com.bean.client.me.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.DingTalkAuthPurpose
import com.bean.client.auth.DingTalkAuthResult
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.FeishuAuthPurpose
import com.bean.client.auth.FeishuAuthResult
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.auth.WeChatAuthPurpose
import com.bean.client.auth.WeChatAuthResult
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.dto.AccountCancelRequestDto
import com.bean.client.data.remote.dto.BizRoleDto
import com.bean.client.data.remote.dto.CustomerServiceContactDto
import com.bean.client.data.remote.dto.IdentityVerifyRequestDto
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.remote.dto.LoginDeviceDto
import com.bean.client.data.remote.dto.MineAccountSecurityDto
import com.bean.client.data.remote.dto.MineEntrySummaryDto
import com.bean.client.data.remote.dto.MineHomepageSummaryDto
import com.bean.client.data.remote.dto.MineIdentitySummaryDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.MineProfileUpdateRequestDto
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.data.remote.dto.OAuthIdentityDto
import com.bean.client.data.remote.dto.OAuthIdentityVerifyRequestDto
import com.bean.client.data.remote.dto.OAuthUnbindRequestDto
import com.bean.client.data.remote.dto.OneClickPhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneRebindRequestDto
import com.bean.client.data.remote.dto.ShareHomepageSetupEntityDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.remote.dto.SmsNotificationAuthStatusDto
import com.bean.client.data.remote.dto.UserFeedbackRequestDto
import com.bean.client.data.remote.dto.UserFeedbackResponse
import com.bean.client.data.remote.dto.UserMeEntityDto
import com.bean.client.data.remote.dto.UserMeIndustryDto
import com.bean.client.data.remote.dto.UserMeUpdateRequestDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto
import com.bean.client.data.remote.dto.WeChatBindResponse
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.R
import com.bean.client.me.data.MeRepository
import com.bean.client.me.data.PersonalLexiconRepository
import com.bean.client.profile.IndustryProfileUpdateResults
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlin.text.Regex
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This profile type is compared case-insensitively to pick the user's own voiceprint entries out
 * of a list.
 */
private const val SELF_VOICEPRINT_PROFILE_TYPE = "SELF"

/**
 * True for a SELF profile whose trimmed status is anything but DELETED, in any letter case. A null
 * status counts as active, so type "self" with status null passes, while status " deleted " fails.
 */
internal fun VoiceprintProfileDto.isActiveSelfProfile(): Boolean =
    profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true) &&
        (status?.trim().orEmpty()).let { state -> !state.equals("DELETED", ignoreCase = true) }

/**
 * Rewrites only the first SELF profile's status, to ACTIVE or INACTIVE. If there is no SELF
 * profile, the original list instance comes back unchanged. Example: [OTHER, SELF(ACTIVE),
 * SELF(ACTIVE)] with false becomes [OTHER, SELF(INACTIVE), SELF(ACTIVE)].
 */
private fun List<VoiceprintProfileDto>.withSelfVoiceprintStatusEnabled(enabled: Boolean): List<VoiceprintProfileDto> {
    // The map lambda captures this flag. It limits the rewrite to the first match and decides
    // whether the mapped copy or the original list is returned.
    var replaced = false
    return map { profile ->
        if (!replaced && profile.profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true)) {
            replaced = true
            profile.copy(status = if (enabled) "ACTIVE" else "INACTIVE")
        } else {
            profile
        }
    }.let { updated -> if (replaced) updated else this }
}

/**
 * Merges a profile returned by the server into the list. It replaces the first entry that either
 * has the same trimmed, non-blank profileId or is any SELF profile. If no entry matches, the
 * update is appended. Example: [SELF id "a" ACTIVE] with an update of id null and status INACTIVE
 * gives [SELF id "a" INACTIVE].
 */
private fun List<VoiceprintProfileDto>.withUpdatedSelfVoiceprint(updatedProfile: VoiceprintProfileDto): List<VoiceprintProfileDto> {
    // A null or blank id turns off id matching, which leaves only the SELF-type match.
    val targetProfileId = updatedProfile.profileId?.trim().orEmpty()
    var replaced = false
    return map { profile ->
        val sameProfileId = targetProfileId.isNotEmpty() && profile.profileId?.trim() == targetProfileId
        val sameSelfProfile = profile.profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true)
        if (!replaced && (sameProfileId || sameSelfProfile)) {
            replaced = true
            // Any field that is null in the update keeps the replaced entry's value, so a partial
            // payload does not blank out known data.
            updatedProfile.copy(
                profileId = updatedProfile.profileId ?: profile.profileId,
                profileType = updatedProfile.profileType ?: profile.profileType,
                displayName = updatedProfile.displayName ?: profile.displayName,
                status = updatedProfile.status ?: profile.status,
                remark = updatedProfile.remark ?: profile.remark,
            )
        } else {
            profile
        }
    }.let { updated -> if (replaced) updated else this + updatedProfile }
}

/**
 * Hilt supplies the repositories, auth launchers and stores. meRepository and
 * notificationBadgeStore are internal because the action, uploader and collector classes in this
 * package call them directly.
 */
@HiltViewModel
class MeViewModel @Inject constructor(
    application: Application,
    internal val meRepository: MeRepository,
    private val weChatAuthLauncher: WeChatAuthLauncher,
    private val dingTalkAuthLauncher: DingTalkAuthLauncher,
    private val feishuAuthLauncher: FeishuAuthLauncher,
    private val sessionRepository: SessionRepository,
    internal val notificationBadgeStore: NotificationUnreadBadgeStore,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    private val personalLexiconRepository: PersonalLexiconRepository,
) : AndroidViewModel(application) {
    /**
     * Internal so the collectors in this package can write to it. Writes go through update, which
     * applies each change to the latest value even when several coroutines write.
     */
    internal val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()
    /**
     * A private preferences file that holds the voiceprint switch per user, under keys built by
     * voiceprintStatusEnabledKey.
     */
    private val voiceprintPrefs = application.getSharedPreferences(
        VOICEPRINT_PREFS_NAME,
        Context.MODE_PRIVATE,
    )
    /**
     * Filled only after a successful, non-empty load. Once filled, loadIndustryRoleOptions answers
     * from it without a request, because nothing in this class clears it.
     */
    private var cachedIndustryRoleOptions: List<IndustryRoleOptionItemDto> = emptyList()
    /**
     * The name saved by updateNickname. displayNickname prefers it over user.username, and the
     * sign-out paths set it back to null.
     */
    private var nicknameOverride: String? = null
    /**
     * A token hint set by the session collector and consumed once by refresh(), which clears it
     * before launching.
     */
    internal var pendingRefreshAccessToken: String? = null
    /**
     * The running refresh job. It is cancelled before each new refresh, on every token change and
     * when a voiceprint toggle goes to the server, so only the latest one writes results.
     */
    internal var refreshJob: Job? = null
    /**
     * The token that the shown voiceprint state belongs to. It is set after a successful refresh
     * or a stored fallback, and cleared on token change and sign-out. setVoiceprintStatusEnabled
     * does nothing while it is null or blank, and toggle replies are dropped once it no longer
     * equals the live token.
     */
    internal var voiceprintStateSessionToken: String? = null
    /**
     * The user key under which the switch value is stored. It is set together with the session
     * token; while it is null, nothing is persisted.
     */
    private var voiceprintPreferenceUserKey: String? = null

    /**
     * Start-up order: mirror the unread badge into state, show the cached third-party config and
     * then refresh it, start watching token changes (each change triggers a reset and reload or a
     * sign-out clear), and measure the cache.
     */
    init {
        viewModelScope.launch {
            notificationBadgeStore.visibleUnreadCount.collect(MeViewModelProgressCollector(this@MeViewModel))
        }
        refreshThirdPartySecureConfig()
        observeSessionChanges()
        refreshCacheSize()
    }

    /**
     * distinctUntilChanged stops a re-emitted equal token from resetting state and starting
     * another refresh.
     */
    private fun observeSessionChanges() {
        viewModelScope.launch {
            sessionRepository.accessTokenFlow
                .distinctUntilChanged()
                .collect(SessionTokenCollector(this@MeViewModel))
        }
    }

    /**
     * Blanks the previous account's data and sets the loading flags before the reload for a new
     * token. voiceprintStatusEnabled is set true here until the refresh resolves it. overview,
     * counts and loggedIn keep their old values until that refresh writes them.
     */
    internal fun clearStateForNewSession() {
        voiceprintPreferenceUserKey = null
        _state.update {
            it.copy(
                loading = true,
                errorMessage = null,
                userInfoLoadFailurePrompt = false,
                user = null,
                placeholderIndustries = emptyList(),
                placeholderRoles = emptyList(),
                oauthIdentities = emptyList(),
                voiceprintLoading = true,
                selfVoiceprints = emptyList(),
                smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                smsNotificationLoading = true,
                voiceprintStatusEnabled = true,
            )
        }
    }

    /**
     * Clears the one-shot status message. The consume functions below do the same for their own
     * fields.
     */
    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    fun consumeUserInfoLoadFailurePrompt() {
        _state.update { it.copy(userInfoLoadFailurePrompt = false) }
    }

    fun consumeOAuthConfirm() {
        _state.update { it.copy(pendingOAuthConfirm = null) }
    }

    /**
     * Publishes the cached WeChat availability right away, then replaces it with the value from a
     * network refresh. The UI sees the cached value until that refresh returns.
     */
    private fun refreshThirdPartySecureConfig() {
        _state.update {
            it.copy(
                weChatOpenPlatformAvailable = thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable,
            )
        }
        viewModelScope.launch {
            val config = thirdPartySecureConfigRepository.refresh()
            _state.update { it.copy(weChatOpenPlatformAvailable = config.weChat.openPlatformAvailable) }
        }
    }

    /**
     * Recomputes the cleanable bytes and their display text. It runs at start-up and again after a
     * failed clear.
     */
    fun refreshCacheSize() {
        viewModelScope.launch {
            val appContext = getApplication<Application>()
            val snapshot = AppCacheCleaner.snapshot(appContext)
            _state.update {
                it.copy(
                    cacheSizeBytes = snapshot.cleanableBytes,
                    cacheSizeText = snapshot.displayText,
                )
            }
        }
    }

    /**
     * 清除应用缓存，并更新剩余缓存大小
     */
    fun clearCache() {
        // cacheClearing guards re-entry, so a call made while a clear is running does nothing.
        if (_state.value.cacheClearing) return
        _state.update { it.copy(errorMessage = null, cacheClearing = true) }
        viewModelScope.launch {
            // On success the remaining size and text come from the clear-up report itself, so no
            // second scan is needed.
            runCatching { AppCacheCleaner.clearAll(getApplication()) }
                .onSuccess { report ->
                    _state.update {
                        it.copy(
                            cacheClearing = false,
                            cacheSizeBytes = report.bytesRemaining,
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
                            errorMessage = getApplication<Application>().getString(
                                R.string.me_cache_clear_failed,
                            ),
                        )
                    }
                    // After a failed clear the real remaining size is unknown, so it is measured
                    // again.
                    refreshCacheSize()
                }
        }
    }

    /**
     * Steps: reject a call while a logout runs, ask the server to log out, allow a success or a
     * login-required code to continue, clear the local session, then reset the state and report.
     * Each return path calls onResult once.
     */
    fun logout(onResult: (LogoutOutcome) -> Unit) {
        // A call made while a logout is running fails at once with a message instead of waiting.
        if (_state.value.loggingOut) {
            onResult(LogoutOutcome.Failed(getApplication<Application>().getString(R.string.logout_in_progress)))
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(errorMessage = null, statusMessage = null, loggingOut = true) }
            val response = runCatching { meRepository.logout() }
                .getOrElse { error ->
                    val message = NetworkErrorMessages.forThrowable(getApplication(), error)
                    _state.update { it.copy(errorMessage = message, loggingOut = false) }
                    onResult(LogoutOutcome.Failed(message))
                    return@launch
                }
            val isSuccess = response.isBizSuccess()
            // A non-success reply whose code is login-required still continues to the local
            // sign-out. Any other non-success reply stops with the server message or the fallback.
            if (!isSuccess && !AuthFailureDetector.isLoginRequiredCode(response.code)) {
                val message = response.bizMessage(getApplication<Application>().getString(R.string.logout_failed))
                _state.update { it.copy(errorMessage = message, loggingOut = false) }
                onResult(LogoutOutcome.Failed(message))
                return@launch
            }
            // clearSession can refuse. In that case loggingOut is reset and the caller gets
            // SessionClearBlocked, while the signed-in state stays.
            val sessionCleared = sessionRepository.clearSession(caller = "me_logout")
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
            // The analytics user id and the visible badge are cleared whether or not the server
            // confirmed the logout.
            BeanAnalytics.clearUserId()
            notificationBadgeStore.clearVisibleUnread()
            // Reset the account-specific state; the cache info and two other fields are carried over.
            _state.update {
                // Positional arguments bind by MeUiState's declaration order, so adding, removing
                // or reordering a property silently shifts which field each value here lands in;
                // loggedIn ends false and loggingOut false.
                it.copy(
                    false,
                    false,
                    false,
                    errorMessage = null,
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
                    smsNotificationPhoneAvailable = true,
                    false,
                    it.component28(),
                    cacheClearing = it.cacheClearing,
                    cacheSizeBytes = it.cacheSizeBytes,
                    cacheSizeText = it.cacheSizeText,
                    loggingOut = false,
                    null,
                )
            }
            onResult(LogoutOutcome.Success)
        }
    }

    /**
     * Public entry point for a reload. While one of the voiceprint changes runs, those flags make
     * it a no-op; the change paths clear their flag and call refresh themselves when they succeed.
     */
    fun refresh() {
        if (_state.value.voiceprintSubmitting) return  // skip while a voiceprint enroll/delete is in progress
        if (_state.value.voiceprintDeleting) return
        // Reading and clearing the hint together means only the first refresh after a token change
        // is bound to that token. Later calls pass null and run for whatever session is current.
        val hint = pendingRefreshAccessToken
        pendingRefreshAccessToken = null
        launchRefresh(expectedAccessToken = hint)
    }

    /**
     * Fetches a fresh user record before account cancellation, stores it in state and passes it to
     * onResult. Errors go to onError. On an expired session markSessionExpired runs and neither
     * callback is called.
     */
    fun loadLatestUserForAccountCancellation(
        onResult: (UserMeEntityDto) -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                val response = meRepository.userMe()
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    markSessionExpired(
                        "me_cancel_account_profile_${response.code.orEmpty().ifBlank { "login_required" }}",
                    )
                    return@launch
                }
                // Fails only when the code is not "10000" and the success flag is not true,
                // because either one alone counts as success.
                if (response.code != "10000" && response.success != true) {
                    onError(
                        response.message?.takeIf { value -> value.isNotBlank() }
                            ?: response.msg?.takeIf { value -> value.isNotBlank() }
                            ?: "用户信息加载失败",
                    )
                    return@launch
                }
                // A successful reply without an entity is still reported as a load failure.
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
                // An HTTP 401 found by AuthFailureDetector expires the session. Every other error
                // becomes a readable network message for onError.
                if (AuthFailureDetector.isUnauthorized(error)) {
                    markSessionExpired("me_cancel_account_profile_http_401")
                    return@launch
                }
                onError(NetworkErrorMessages.forThrowable(getApplication(), error))
            }
        }
    }

    // Reloads the "me" overview, account security, voiceprint state and badge counts
    // and publishes them to the UI state. A non-null expectedAccessToken skips the
    // refresh when the current session belongs to a different token.
    private fun launchRefresh(expectedAccessToken: String?) {
        // Cancelling the previous job first means only the newest refresh can write results. The
        // cancelled job stops at its next suspension point or at its next
        // ensureCurrentRefreshSession check.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Every later ensureCurrentRefreshSession call in this job compares against the token
            // read here.
            val credentials = sessionRepository.currentCredentials()
            val accessToken = credentials?.accessToken
            if (expectedAccessToken != null && accessToken != expectedAccessToken) return@launch
            // A null or blank token still requests the overview, but as a signed-out load:
            // per-user requests are skipped and per-user fields end up empty.
            val loggedIn = !accessToken.isNullOrBlank()
            if (!loggedIn) {
                notificationBadgeStore.clearVisibleUnread()
            }
            // This first write shows loading at once. A signed-out run zeroes the badge and
            // voiceprint fields, while a signed-in run keeps the shown values until results
            // arrive.
            _state.update {
                it.copy(
                    loading = true,
                    loggedIn = loggedIn,
                    errorMessage = null,
                    userInfoLoadFailurePrompt = false,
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
                // Runs after each network await. A token change during the await throws
                // CancellationException, which the catch below rethrows, so no stale data is
                // written.
                ensureCurrentRefreshSession(accessToken)
                // A login-required code expires the session only when a token was present. Without
                // a token it just settles the signed-out state.
                if (AuthFailureDetector.isLoginRequiredCode(mine.code)) {
                    if (loggedIn) {
                        markSessionExpired("me_mine_overview_${mine.code?.ifBlank { "login_required" } ?: "login_required"}")
                    } else {
                        _state.update {
                            it.copy(
                                loading = false,
                                loggedIn = false,
                                user = null,
                                overview = null,
                                oauthIdentities = emptyList(),
                                notificationUnreadCount = 0,
                                recycleBinCount = null,
                                voiceprintLoading = false,
                                voiceprintSubmitting = false,
                                voiceprintDeleting = false,
                                voiceprintStatusEnabled = false,
                                selfVoiceprints = emptyList(),
                                smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                                smsNotificationPhoneAvailable = true,
                                smsNotificationLoading = false,
                            )
                        }
                    }
                } else if (mine.isBizSuccess()) {
                    // payload() may be null. In that case the count patches below build on an
                    // empty MineOverviewDto.
                    val overview = mine.payload()
                    // The follow-up loads run one after another, and only in a signed-in run. The
                    // security, identity and lexicon loaders catch their own errors and yield null
                    // or empty, so a failure there does not fail the refresh.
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
                    val personalLexiconCount = if (loggedIn) {
                        // A live count wins over the overview's own count, which is clamped into
                        // Int range by toDisplayInt. The recycle bin count below follows the same
                        // rule.
                        loadPersonalLexiconCountOrNull() ?: overview?.lexicon?.count?.toDisplayInt()
                    } else {
                        null
                    }
                    val recycleBinCount = if (loggedIn) {
                        loadRecycleBinCountOrNull() ?: overview?.recycleBin?.count?.toDisplayInt()
                    } else {
                        null
                    }
                    // Live counts are patched into the overview. A null overview becomes an empty
                    // MineOverviewDto only when a count exists; for example, a null overview with
                    // a recycle bin count of 3 becomes an overview holding just that entry.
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
                        // Combines the fresh user, the user already shown and the security data;
                        // see mergedUser for the field rules.
                        overviewForDisplay.mergedUser(_state.value.user, securityMaterials)
                    } else {
                        null
                    }
                    val smsNotificationStatus = if (loggedIn) {
                        loadSmsNotificationStatusOrNull()
                    } else {
                        null
                    }
                    // When the display policy asks for placeholders, the overview's identity tags
                    // become placeholderIndustries and placeholderRoles stays empty. Otherwise
                    // both lists are empty.
                    val identityChips = if (shouldShowIndustryRolePlaceholders(mergedUser, overviewForDisplay)) {
                        overviewForDisplay.identityPlaceholderChips()
                    } else {
                        emptyList<String>() to emptyList()
                    }
                    // A signed-out run uses an empty Success. SessionExpired means
                    // markSessionExpired has already reset the state, so the refresh stops without
                    // writing.
                    val voiceprintRefreshResult = if (loggedIn) {
                        loadSelfVoiceprintsForRefresh(accessToken)
                    } else {
                        VoiceprintRefreshLoadResult.Success(emptyList())
                    }
                    if (voiceprintRefreshResult == VoiceprintRefreshLoadResult.SessionExpired) {
                        return@launch
                    }
                    // A failed voiceprint load keeps the list already shown instead of blanking
                    // it.
                    val latestVoiceprints = when (voiceprintRefreshResult) {
                        is VoiceprintRefreshLoadResult.Success -> voiceprintRefreshResult.records
                        VoiceprintRefreshLoadResult.Failed -> _state.value.selfVoiceprints
                        VoiceprintRefreshLoadResult.SessionExpired -> return@launch
                    }
                    // The voiceprint load suspended, so the session is checked again before the
                    // user id is read and results are written.
                    ensureCurrentRefreshSession(accessToken)
                    val gatewayUserId = sessionRepository.currentUserIdForGatewayHeader()
                    // The key prefers the gateway user id. Only when the policy yields no key for
                    // that id does it fall back to the merged user's uid, then to its id.
                    val preferenceUserKey = MeVoiceprintStatusDefaultPolicy.gatewayPreferenceUserKey(gatewayUserId)
                        ?: MeVoiceprintStatusDefaultPolicy.preferenceUserKey(
                            mergedUser?.uid,
                            mergedUser?.id,
                        )
                    // The policy receives the server flags, the first active SELF profile's
                    // status, the stored value and profileLoadSucceeded. That last value is true
                    // only when the list came from a Success result, not when the old list was
                    // kept.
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
                    // The resolved value is written back only when the policy says so. A
                    // signed-out run never writes.
                    if (loggedIn && resolvedVoiceprintStatus.shouldPersist) {
                        persistVoiceprintStatusEnabled(preferenceUserKey, resolvedVoiceprintStatus.enabled)
                    }
                    // The final write of a successful refresh. It includes every loaded field,
                    // plus the badge count read from the store at this moment.
                    _state.update {
                        it.copy(
                            loading = false,
                            loggedIn = loggedIn,
                            user = mergedUser,
                            overview = overviewForDisplay,
                            oauthIdentities = oauthIdentities,
                            placeholderRoles = identityChips.first,
                            placeholderIndustries = identityChips.second,
                            notificationUnreadCount = if (loggedIn) notificationBadgeStore.currentVisibleUnreadCount else 0,
                            recycleBinCount = recycleBinCount,
                            voiceprintLoading = false,
                            voiceprintStatusEnabled = resolvedVoiceprintStatus.enabled,
                            selfVoiceprints = latestVoiceprints,
                            smsNotificationAuthStatus = smsNotificationStatus?.status() ?: SmsNotificationAuthStatus.UNKNOWN,
                            smsNotificationPhoneAvailable = smsNotificationStatus?.phoneAvailable ?: true,
                            smsNotificationLoading = false,
                            errorMessage = null,
                            userInfoLoadFailurePrompt = false,
                        )
                    }
                    // Recorded after the state write. From here on, setVoiceprintStatusEnabled
                    // accepts toggles for this token.
                    voiceprintPreferenceUserKey = preferenceUserKey
                    voiceprintStateSessionToken = accessToken
                } else {
                    // The overview reply was a business failure. The data already shown is kept
                    // and the load-failure prompt is set; a signed-in run also tries to restore
                    // the switch from storage.
                    if (loggedIn) {
                        applyVoiceprintFallbackForFailedRefresh(accessToken)
                    }
                    _state.update {
                        it.copy(
                            loading = false,
                            loggedIn = loggedIn,
                            errorMessage = null,
                            userInfoLoadFailurePrompt = true,
                            voiceprintLoading = false,
                            smsNotificationLoading = false,
                        )
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancellation, including the session-change signal from
                // ensureCurrentRefreshSession, ends the job quietly instead of reaching the
                // generic handler below.
                throw error
            } catch (error: Exception) {
                // If the session changed while the request was failing, this throws, so the error
                // is not shown to another account.
                ensureCurrentRefreshSession(accessToken)
                // An HTTP 401 expires a signed-in session. In a signed-out run it only shows the
                // network message.
                if (AuthFailureDetector.isUnauthorized(error)) {
                    if (loggedIn) {
                        markSessionExpired("me_mine_overview_http_401")
                    } else {
                        _state.update {
                            it.copy(
                                loading = false,
                                loggedIn = false,
                                errorMessage = NetworkErrorMessages.forThrowable(
                                    getApplication(),
                                    error,
                                ),
                            )
                        }
                    }
                    return@launch
                }
                if (loggedIn) {
                    applyVoiceprintFallbackForFailedRefresh(accessToken)
                }
                _state.update {
                    it.copy(
                        loading = false,
                        errorMessage = null,
                        userInfoLoadFailurePrompt = true,
                        voiceprintLoading = false,
                        smsNotificationLoading = false,
                    )
                }
            }
        }
    }

    /**
     * Throws CancellationException when the job is no longer active or when the stored token
     * differs from the one the refresh began with. A refresh that began with a null token passes
     * only while the token is still null.
     */
    private suspend fun ensureCurrentRefreshSession(expectedAccessToken: String?) {
        currentCoroutineContext().ensureActive()
        if (sessionRepository.currentCredentials()?.accessToken != expectedAccessToken) {
            throw CancellationException("Me session changed during refresh")
        }
    }

    /**
     * After a failed overview load, restores the switch from the stored preference at most once
     * per token. It returns early if the state already belongs to this token, and leaves the state
     * alone when failedRefreshFallback yields null. The key comes from the gateway user id only.
     */
    private suspend fun applyVoiceprintFallbackForFailedRefresh(expectedAccessToken: String?) {
        // A null or blank token means there is no signed-in state to restore.
        val normalizedAccessToken = expectedAccessToken?.takeIf { it.isNotBlank() } ?: return
        ensureCurrentRefreshSession(normalizedAccessToken)
        if (voiceprintStateSessionToken == normalizedAccessToken) {
            return
        }

        val currentUserId = sessionRepository.currentUserIdForGatewayHeader()
        val preferenceUserKey = MeVoiceprintStatusDefaultPolicy.gatewayPreferenceUserKey(currentUserId)
        // Checked again because reading the gateway user id may have suspended.
        ensureCurrentRefreshSession(normalizedAccessToken)
        val fallbackState = MeVoiceprintStatusDefaultPolicy.failedRefreshFallback(
            sessionToken = normalizedAccessToken,
            preferenceUserKey = preferenceUserKey,
            stored = storedVoiceprintStatusEnabled(preferenceUserKey),
        ) ?: return

        // The policy result sets both the key and the token. A later failed refresh for the same
        // token therefore returns at the early check above.
        voiceprintPreferenceUserKey = fallbackState.preferenceUserKey
        voiceprintStateSessionToken = fallbackState.stateSessionToken
        _state.update { s -> s.copy(voiceprintStatusEnabled = fallbackState.enabled) }
    }

    /**
     * Public setters for counts computed elsewhere. Each state helper clamps negative counts to 0.
     */
    fun updateRecycleBinCount(count: Int) {
        updateRecycleBinCountState(count)
    }

    fun updateFavoriteCount(count: Int) {
        updateFavoriteCountState(count)
    }

    fun updatePersonalLexiconCount(count: Int) {
        updatePersonalLexiconCountState(count)
    }

    /**
     * Without a stored token the count is cleared. With one, a null result leaves the shown count
     * untouched.
     */
    fun refreshRecycleBinCount() {
        viewModelScope.launch {
            if (!sessionRepository.hasStoredToken()) {
                _state.update { it.copy(recycleBinCount = null) }
                return@launch
            }
            val count = loadRecycleBinCountOrNull() ?: return@launch
            updateRecycleBinCountState(count)
        }
    }

    /**
     * Applies an industry and role chosen elsewhere, without a request. A null or non-positive
     * industry id is ignored, blank names become null, and the user, the identity summary and the
     * placeholders are updated together.
     */
    fun applyIndustryProfileUpdate(
        industryId: Int?,
        bizRoleId: Int?,
        industryName: String?,
        roleName: String?,
    ) {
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
            // If no user is loaded, updatedUser stays null and only the overview identity changes.
            // The industry code is carried over from the old user because the inputs have none.
            val updatedUser = currentUser
                ?.copy(
                    industry = UserMeIndustryDto(
                        industryCode = currentUser.industry?.industryCode,
                        industryId = validIndustryId,
                        industryName = selectedIndustryName ?: currentUser.industry?.industryName,
                    ),
                    bizRole = if (validBizRoleId != null || selectedRoleName != null) {
                        // A new role keeps the old role code, and falls back to the old name when
                        // none is given. If neither an id nor a name was supplied, the old role is
                        // kept unchanged.
                        BizRoleDto(
                            bizRoleId = validBizRoleId,
                            bizRoleCode = currentUser.bizRole?.bizRoleCode,
                            bizRoleName = selectedRoleName ?: currentUser.bizRole?.bizRoleName,
                        )
                    } else {
                        currentUser.bizRole
                    },
                )
            // With no overview yet, a new one is built around the updated user so that the
            // identity summary can be stored.
            val baseOverview = state.overview ?: MineOverviewDto(user = updatedUser)
            // The placeholder chips are cleared because a real selection now exists.
            state.copy(
                user = updatedUser,
                overview = baseOverview.copy(identity = identitySummary),
                placeholderRoles = emptyList(),
                placeholderIndustries = emptyList(),
            )
        }
    }

    /**
     * Unlike the favourite and lexicon helpers, this one sets the top-level recycleBinCount and
     * only patches an existing overview; it never creates one. A negative count such as -2 shows
     * as 0.
     */
    private fun updateRecycleBinCountState(count: Int) {
        val safeCount = count.coerceAtLeast(0)
        _state.update { state ->
            state.copy(
                recycleBinCount = safeCount,
                overview = state.overview?.withRecycleBinCount(safeCount),
            )
        }
    }

    /**
     * Builds an overview around the current user when none is loaded, then sets the favourite
     * count. The lexicon helper below does the same for its entry.
     */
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

    /**
     * A thrown error or a non-success code yields an empty list. A login-required code also
     * expires the session first.
     */
    private suspend fun loadOAuthIdentitiesOrEmpty(): List<OAuthIdentityDto> {
        return runCatching {
            val r = meRepository.oauthIdentities()
            if (AuthFailureDetector.isLoginRequiredCode(r.code)) {
                markSessionExpired("me_oauth_identities_${r.code.orEmpty().ifBlank { "login_required" }}")
                emptyList()
            } else if (r.code == "10000" || r.success == true) {
                r.entity.orEmpty()
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Returns the payload only on a business success and null otherwise. On null, mergedUser falls
     * back to the overview's own security block.
     */
    private suspend fun loadAccountSecurityOrNull(): MineAccountSecurityDto? {
        return runCatching {
            val response = meRepository.mineAccountSecurity()
            if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                markSessionExpired("me_account_security_${response.code.orEmpty().ifBlank { "login_required" }}")
                null
            } else if (response.isBizSuccess()) {
                response.payload()
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Delegates to the repository. Unlike the loaders around it, this adds no catch and no session
     * handling.
     */
    private suspend fun loadRecycleBinCountOrNull(): Int? {
        return meRepository.recycleBinCountOrNull()
    }

    /**
     * Requests one unfiltered entry from page 1 only to read the total. A failed result, a null
     * total or a thrown error gives null, and a negative total clamps to 0.
     */
    private suspend fun loadPersonalLexiconCountOrNull(): Int? {
        return runCatching {
            val r = personalLexiconRepository.fetchEntries(
                keyword = null,
                sourceType = null,
                pageNum = 1,
                pageSize = 1,
                defaultFailure = getApplication<Application>().getString(R.string.personal_lexicon_load_failed),
            )
            r.takeIf { it.success }?.value?.total?.coerceAtLeast(0)
        }.getOrNull()
    }

    /**
     * Three outcomes: null when the session expired (the state is already cleared), an empty list
     * on a business failure or error, otherwise the SELF profiles. Callers stop on null. An empty
     * list can come from a failure as well as from having no voiceprints.
     */
    private suspend fun loadSelfVoiceprintsOrEmpty(): List<VoiceprintProfileDto>? {
        return try {
            val page = meRepository.selfVoiceprints()
            if (AuthFailureDetector.isLoginRequiredCode(page.code)) {
                markSessionExpired("me_voiceprint_list_${page.code.orEmpty().ifBlank { "login_required" }}")
                null
            } else if (!page.isBizSuccess()) {
                emptyList()
            } else {
                page.payload()?.records.orEmpty().filter { it.profileType.equals("SELF", ignoreCase = true) }
            }
        } catch (ce: CancellationException) {
            // Cancellation must reach the caller instead of being turned into an empty list.
            throw ce
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The refresh variant keeps failure distinct: Failed lets the caller keep the shown list and
     * SessionExpired stops the refresh. The success path and the error path both re-check the
     * token first.
     */
    private suspend fun loadSelfVoiceprintsForRefresh(expectedAccessToken: String): VoiceprintRefreshLoadResult {
        return try {
            val response = meRepository.selfVoiceprints()
            ensureCurrentRefreshSession(expectedAccessToken)
            when {
                AuthFailureDetector.isLoginRequiredCode(response.code) -> {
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

    /**
     * Reloads only the voiceprint list. Without a stored token it empties the list and clears the
     * busy flags. A null load result leaves the state that markSessionExpired wrote.
     */
    fun refreshVoiceprints(showLoading: Boolean = false) {
        viewModelScope.launch {
            if (!sessionRepository.hasStoredToken()) {
                _state.update {
                    it.copy(
                        loading = false,
                        voiceprintSubmitting = false,
                        voiceprintDeleting = false,
                        selfVoiceprints = emptyList(),
                    )
                }
                return@launch
            }
            // loading is set only on request, but any non-null result clears it.
            if (showLoading) {
                _state.update { it.copy(loading = true) }
            }
            val profiles = loadSelfVoiceprintsOrEmpty()
            if (profiles != null) {
                _state.update { it.copy(loading = false, selfVoiceprints = profiles) }
            }
        }
    }

    /**
     * Toggles voiceprint use. It is ignored when signed out, while voiceprints load or change, or
     * before a refresh has bound the state to a token. With no voiceprint it only stores the
     * choice. Otherwise it changes the switch at once, sends the change, and rolls back on
     * failure.
     */
    fun setVoiceprintStatusEnabled(enabled: Boolean) {
        val current = _state.value
        if (
            !current.loggedIn ||
            current.voiceprintLoading ||
            current.voiceprintSubmitting ||
            current.voiceprintDeleting
        ) return
        // The token and key are captured now. A reply that arrives after a session change is then
        // dropped, and the value is stored under the user it was set for.
        val expectedAccessToken = voiceprintStateSessionToken?.takeIf { it.isNotBlank() } ?: return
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
        val previousEnabled = current.voiceprintStatusEnabled
        // Cancelling the refresh stops it from overwriting the value just set with an older server
        // state.
        refreshJob?.cancel()
        _state.update {
            it.copy(
                statusMessage = null,
                errorMessage = null,
                voiceprintStatusEnabled = enabled,
            )
        }
        viewModelScope.launch {
            try {
                val response = meRepository.updateSelfVoiceprintEnabled(enabled)
                // Throws CancellationException if either the live token or the voiceprint state
                // token changed, so the reply is not applied to another session.
                ensureCurrentVoiceprintSession(expectedAccessToken)
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    markSessionExpired("me_voiceprint_status_${(response.code ?: "").ifBlank { "login_required" }}")
                    return@launch
                }
                if (!response.isBizSuccess()) {
                    rollbackVoiceprintStatus(previousEnabled, response.bizMessage("声纹设置保存失败"))
                    return@launch
                }
                val profile = response.payload()
                // When enabledFromStatus maps the returned status to a value, that value replaces
                // the requested one; a null mapping keeps the request. The result is what gets
                // stored and shown.
                val normalizedEnabled = MeVoiceprintStatusDefaultPolicy.enabledFromStatus(profile?.status) ?: enabled
                persistVoiceprintStatusEnabled(expectedPreferenceUserKey, normalizedEnabled)
                // The overview summary, the switch and the first SELF entry are all set to the
                // same value. The returned profile is merged into the list first.
                _state.update { old ->
                    old.copy(
                        overview = old.overview?.withVoiceprintEnabled(normalizedEnabled),
                        voiceprintStatusEnabled = normalizedEnabled,
                        selfVoiceprints = (
                            profile?.let { old.selfVoiceprints.withUpdatedSelfVoiceprint(it) }
                                ?: old.selfVoiceprints
                            ).withSelfVoiceprintStatusEnabled(normalizedEnabled),
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A failure after a session change is dropped instead of being rolled back into
                // the new session's state.
                if (!isCurrentVoiceprintSession(expectedAccessToken)) return@launch
                rollbackVoiceprintStatus(
                    previousEnabled,
                    NetworkErrorMessages.forThrowable(getApplication<Application>(), error),
                )
            }
        }
    }

    /**
     * Restores the switch value captured before the change and shows the message as errorMessage.
     */
    private fun rollbackVoiceprintStatus(previous: Boolean, message: String) {
        _state.update {
            it.copy(
                errorMessage = message,
                voiceprintStatusEnabled = previous,
            )
        }
    }

    /**
     * Requires an active coroutine, and requires both the live token and
     * voiceprintStateSessionToken to still equal the captured token.
     */
    private suspend fun ensureCurrentVoiceprintSession(expectedAccessToken: String) {
        coroutineContext.ensureActive()
        if (!isCurrentVoiceprintSession(expectedAccessToken)) {
            throw CancellationException("Me voiceprint session changed")
        }
    }

    private suspend fun isCurrentVoiceprintSession(expectedAccessToken: String): Boolean {
        if (sessionRepository.currentCredentials()?.accessToken != expectedAccessToken) return false
        return voiceprintStateSessionToken == expectedAccessToken
    }

    /** 录入自己的声纹样本。 */
    fun enrollSelfVoiceprint(
        sampleFile: File,
        displayName: String?,
        existingProfileId: String?,
        onComplete: (Boolean) -> Unit
    ) {
        // A second enrolment while one is submitting is ignored, and onComplete is not called.
        if (_state.value.voiceprintSubmitting) return
        // Name order: the trimmed input, then the display nickname, then a fixed default when both
        // are blank.
        val resolvedDisplayName = displayName
            ?.trim()
            ?.ifBlank { null }
            ?: displayNickname().trim().ifBlank { "我的声纹" }
        // The millisecond timestamp gives each upload its own file name.
        val uploadFileName = "voiceprint_${System.currentTimeMillis()}.m4a"
        viewModelScope.launch {
            _state.update { it.copy(voiceprintSubmitting = true, statusMessage = null, errorMessage = null) }
            try {
                // The audio upload runs on the IO dispatcher. The string it returns is sent to
                // enrollSelfVoiceprint as the sample, and a failed upload throws into the catch
                // below.
                val sample = withContext(Dispatchers.IO) {
                    VoiceprintUploader(this@MeViewModel, sampleFile, uploadFileName).upload()
                }
                val response = meRepository.enrollSelfVoiceprint(
                    resolvedDisplayName,
                    sample,
                    existingProfileId
                )
                // voiceprintSubmitting is not reset here because clearLoggedOutSessionState,
                // called from markSessionExpired, already sets it false.
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    markSessionExpired("me_voiceprint_enroll_${response.code.orEmpty().ifBlank { "login_required" }}")
                    onComplete(false)
                    return@launch
                }
                if (!response.isBizSuccess()) {
                    // Business failures are shown through statusMessage, using the server text or
                    // a fixed fallback.
                    _state.update { it.copy(voiceprintSubmitting = false, statusMessage = response.bizMessage("声纹采集失败，请重新录制")) }
                    onComplete(false)
                    return@launch
                }
                // The list is reloaded from the server instead of being taken from the enrol
                // reply. A null result means the session expired during that load.
                val voiceprints = loadSelfVoiceprintsOrEmpty()
                if (voiceprints == null) {
                    onComplete(false)
                    return@launch
                }
                _state.update {
                    it.copy(
                        voiceprintSubmitting = false,
                        voiceprintLoading = false,
                        statusMessage = "声纹录入成功，后续生成结果会优先识别并展示你的发言。",
                        selfVoiceprints = voiceprints
                    )
                }
                onComplete(true)
                // A full refresh follows so the overview's voiceprint summary and the switch are
                // resolved again.
                refresh()
            } catch (_: Exception) {
                // Any exception, including a failed upload rethrown by getOrThrow, ends here with
                // a fixed message and onComplete(false).
                _state.update { it.copy(voiceprintSubmitting = false, statusMessage = "声纹采集失败，请重新录制") }
                onComplete(false)
            } finally {
                // The recorded sample is only needed for the upload; remove it on every path.
                withContext(Dispatchers.IO) {
                    runCatching { sampleFile.delete() }
                }
            }
        }
    }

    /** 更新当前用户自录声纹显示名称。 */
    fun updateSelfVoiceprintDisplayName(
        displayName: String,
        onComplete: (Boolean) -> Unit,
    ) {
        // A blank name is rejected at once with onComplete(false), as are calls made while signed
        // out or while another voiceprint change runs.
        val pure = displayName.trim().takeIf { it.isNotEmpty() }
        val currentState = _state.value
        if (pure == null || !currentState.loggedIn || currentState.voiceprintSubmitting || currentState.voiceprintDeleting) {
            onComplete(false)
            return
        }
        viewModelScope.launch {
            _state.update {
                it.copy(
                    voiceprintSubmitting = true,
                    statusMessage = null,
                    errorMessage = null,
                )
            }
            try {
                val envelope = meRepository.updateSelfVoiceprintDisplayName(pure)
                if (AuthFailureDetector.isLoginRequiredCode(envelope.code)) {
                    markSessionExpired("me_voiceprint_update_${envelope.code.orEmpty().ifBlank { "login_required" }}")
                    onComplete(false)
                    return@launch
                }
                if (!envelope.isBizSuccess()) {
                    _state.update {
                        it.copy(
                            voiceprintSubmitting = false,
                            statusMessage = envelope.bizMessage("声纹名称修改失败"),
                        )
                    }
                    onComplete(false)
                    return@launch
                }
                // A null result means the session expired while reloading the list.
                val refreshedProfiles = loadSelfVoiceprintsOrEmpty()
                if (refreshedProfiles == null) {
                    onComplete(false)
                    return@launch
                }
                _state.update {
                    it.copy(
                        voiceprintLoading = false,
                        voiceprintSubmitting = false,
                        statusMessage = "声纹名称已更新",
                        selfVoiceprints = refreshedProfiles,
                    )
                }
                onComplete(true)
                // Reloads the overview and switch once the new name is shown.
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        voiceprintSubmitting = false,
                        statusMessage = NetworkErrorMessages.forThrowable(
                            getApplication(),
                            e,
                        ),
                    )
                }
                onComplete(false)
            }
        }
    }

    /** 清除当前用户自录声纹。 */
    fun deleteSelfVoiceprint() {
        val currentState = _state.value
        // Only voiceprintDeleting guards re-entry here.
        if (currentState.voiceprintDeleting) return
        viewModelScope.launch {
            _state.update { it.copy(voiceprintDeleting = true, statusMessage = null, errorMessage = null) }
            try {
                // Uses the id of the selfVoiceprint in state when it is non-blank. The fallback
                // below prefers an active SELF profile, then any SELF profile.
                val profileId = _state.value.selfVoiceprint?.profileId?.trim().orEmpty()
                    .ifBlank {
                        // No profile id in state: reload the list and pick the active self profile.
                        val refreshedProfiles = loadSelfVoiceprintsOrEmpty() ?: return@launch
                        val targetProfile = refreshedProfiles.firstOrNull { profile -> profile.isActiveSelfProfile() }
                            ?: refreshedProfiles.firstOrNull { profile ->
                                profile.profileType.equals("SELF", ignoreCase = true)
                            }
                        targetProfile?.profileId?.trim().orEmpty()
                            .ifBlank {
                                // No id was found even after the reload: the busy flag is cleared
                                // and the reloaded list is shown with a hint.
                                _state.update {
                                    it.copy(
                                        voiceprintLoading = false,
                                        voiceprintDeleting = false,
                                        selfVoiceprints = refreshedProfiles,
                                        statusMessage = "未找到声纹，请刷新后再试。",
                                    )
                                }
                                return@launch
                            }
                    }
                val envelope = meRepository.deleteVoiceprint(profileId)
                if (AuthFailureDetector.isLoginRequiredCode(envelope.code)) {
                    markSessionExpired("me_voiceprint_delete_${envelope.code.orEmpty().ifBlank { "login_required" }}")
                    return@launch
                }
                if (!envelope.isBizSuccess()) {
                    _state.update {
                        it.copy(
                            voiceprintDeleting = false,
                            statusMessage = envelope.bizMessage("声纹清除失败"),
                        )
                    }
                    return@launch
                }
                // After a successful delete the list is reloaded. A null result stops here because
                // the expiry path has already reset the flags.
                val refreshedProfiles = loadSelfVoiceprintsOrEmpty() ?: return@launch
                _state.update {
                    it.copy(
                        voiceprintLoading = false,
                        voiceprintDeleting = false,
                        statusMessage = "声纹已清除",
                        selfVoiceprints = refreshedProfiles,
                    )
                }
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        voiceprintDeleting = false,
                        statusMessage = NetworkErrorMessages.forThrowable(
                            getApplication(),
                            e,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Central handler for a login-required reply. It drops the voiceprint binding and the
     * nickname, clears the stored session, the analytics id and the badge, then resets the state
     * with a fixed expiry message. The state is reset whatever clearSession returns.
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
     * Resets every account field, busy flag and pending OAuth confirmation to signed-out values,
     * while leaving cache info and the other non-account fields alone. statusMessage is set to the
     * argument, so passing the current message keeps it.
     */
    internal fun clearLoggedOutSessionState(statusMessage: String?) {
        nicknameOverride = null
        voiceprintStateSessionToken = null
        voiceprintPreferenceUserKey = null
        _state.update {
            it.copy(
                loggedIn = false,
                loading = false,
                errorMessage = null,
                statusMessage = statusMessage,
                savingProfile = false,
                user = null,
                overview = null,
                oauthIdentities = emptyList(),
                placeholderIndustries = emptyList(),
                placeholderRoles = emptyList(),
                phoneBinding = false,
                weChatBinding = false,
                dingTalkBinding = false,
                feishuBinding = false,
                notificationUnreadCount = 0,
                recycleBinCount = null,
                voiceprintStatusEnabled = false,
                voiceprintLoading = false,
                voiceprintSubmitting = false,
                voiceprintDeleting = false,
                selfVoiceprints = emptyList(),
                smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                smsNotificationPhoneAvailable = true,
                smsNotificationLoading = false,
                pendingOAuthConfirm = null,
            )
        }
    }

    /**
     * Both badge calls only delegate. The new count reaches the state through the badge collector
     * started in init.
     */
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

    /**
     * When signed out, this shows UNKNOWN with the phone marked available. A null load (failure or
     * expiry) shows the same values.
     */
    fun refreshSmsNotificationStatus() {
        viewModelScope.launch {
            val hasSession = sessionRepository.hasStoredToken()
            if (!hasSession) {
                _state.update {
                    it.copy(
                        smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                        smsNotificationPhoneAvailable = true,
                        smsNotificationLoading = false,
                    )
                }
                return@launch
            }
            _state.update { it.copy(smsNotificationLoading = true) }
            val dto = loadSmsNotificationStatusOrNull()
            _state.update {
                it.copy(
                    smsNotificationAuthStatus = dto?.status() ?: SmsNotificationAuthStatus.UNKNOWN,
                    smsNotificationPhoneAvailable = dto?.phoneAvailable ?: true,
                    smsNotificationLoading = false,
                )
            }
        }
    }

    fun setSmsNotificationAllowed(allowed: Boolean) {
        // smsNotificationLoading serves as the re-entry guard for this toggle as well as the
        // loading indicator.
        if (_state.value.smsNotificationLoading) return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    errorMessage = null,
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
                // After a successful change the status is read again. If that read fails, the
                // requested state is assumed and the previous phone availability is kept.
                val dto = loadSmsNotificationStatusOrNull()
                _state.update {
                    it.copy(
                        statusMessage = if (allowed) "业务短信通知已开启" else "业务短信通知已关闭",
                        smsNotificationAuthStatus = dto?.status()
                            ?: if (allowed) SmsNotificationAuthStatus.ALLOWED else SmsNotificationAuthStatus.REVOKED,
                        smsNotificationPhoneAvailable = dto?.phoneAvailable ?: it.smsNotificationPhoneAvailable,
                        smsNotificationLoading = false,
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication<Application>(), e),
                        smsNotificationLoading = false,
                    )
                }
            }
        }
    }

    /**
     * Any thrown error yields null. Success accepts code "10000", code "200" or the success flag,
     * and a login-required code expires the session.
     */
    private suspend fun loadSmsNotificationStatusOrNull(): SmsNotificationAuthStatusDto? {
        return try {
            val env = meRepository.smsNotificationAuthStatus()
            when {
                AuthFailureDetector.isLoginRequiredCode(env.code) -> {
                    markSessionExpired("me_sms_notification_status_${env.code.orEmpty().ifBlank { "login_required" }}")
                    null
                }
                env.code == "10000" || env.code == "200" || env.success == true -> env.payload()
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Order: the override, then the trimmed username, then a fixed placeholder. Blank values count
     * as absent.
     */
    fun displayNickname(): String {
        val user = _state.value.user
        return nicknameOverride?.trim()?.takeIf { it.isNotEmpty() }
            ?: user?.username?.trim()?.takeIf { it.isNotEmpty() }
            ?: "昵称"
    }

    fun setupHomepageName(homepageName: String, onResult: (HomepageSetupResult) -> Unit) {
        val trimmed = homepageName.trim()
        // Only blank input is checked locally, and it is reported as a Length error. All other
        // checks are left to the server.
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
            _state.update { it.copy(savingProfile = true, statusMessage = null, errorMessage = null) }
            try {
                val env = meRepository.setupHomepage(
                    ShareHomepageSetupRequestDto(trimmed)
                )
                // An expired session still reports a failure through onResult, after the state has
                // been cleared.
                if (AuthFailureDetector.isLoginRequiredCode(env.code)) {
                    markSessionExpired("me_homepage_setup_${env.code.orEmpty().ifBlank { "login_required" }}")
                    onResult(HomepageSetupResult.Failure(HomepageSetupError.Unknown, "登录已过期，请重新登录"))
                    return@launch
                }
                if (!env.isBizSuccess()) {
                    // homepageSetupError maps the server message to an error kind by keyword
                    // matching.
                    val msg = env.bizMessage("创建我的主页失败")
                    _state.update { it.copy(savingProfile = false) }
                    onResult(HomepageSetupResult.Failure(homepageSetupError(msg), msg))
                    return@launch
                }
                val payload: ShareHomepageSetupEntityDto? = env.payload()
                // A blank or missing returned name falls back to the submitted one. The domain
                // stays null when it is absent.
                val openedName = payload?.homepageName?.trim()?.takeIf { it.isNotEmpty() } ?: trimmed
                val openedDomain = payload?.homepageDomain?.trim()?.takeIf { it.isNotEmpty() }
                // Only an overview that is already loaded is patched. Without one, the homepage
                // shows up after the refresh that follows.
                _state.update { current ->
                    val nextOverview = current.overview?.copy(
                        homepage = MineHomepageSummaryDto(
                            created = true,
                            homepageName = openedName,
                            homepageDomain = openedDomain,
                            homepageNameRemainingModifyCount = payload?.homepageNameRemainingModifyCount,
                        ),
                    )
                    current.copy(
                        savingProfile = false,
                        errorMessage = null,
                        overview = nextOverview,
                    )
                }
                onResult(HomepageSetupResult.Success(openedName, openedDomain))
                refresh()
            } catch (e: Exception) {
                val msg = NetworkErrorMessages.forThrowable(getApplication(), e)
                _state.update { it.copy(savingProfile = false) }
                onResult(HomepageSetupResult.Failure(HomepageSetupError.Unknown, msg))
            }
        }
    }

    /**
     * Empty names are ignored without feedback. On success nicknameOverride keeps the new name,
     * and the user becomes the returned entity or the current user with the new name.
     */
    fun updateNickname(newName: String) {
        val trimmed = newName.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            _state.update { it.copy(savingProfile = true, statusMessage = null) }
            try {
                val resp = meRepository.updateMineProfile(MineProfileUpdateRequestDto(username = trimmed))
                if (AuthFailureDetector.isLoginRequiredCode(resp.code)) {
                    val ctx = resp.code ?: ""
                    markSessionExpired("me_update_profile_username_${ctx.ifBlank { "login_required" }}")
                    return@launch
                }
                val ok = resp.code == "10000" || (resp.success == true)
                if (!ok) {
                    _state.update {
                        it.copy(
                            savingProfile = false,
                            statusMessage = resp.message?.takeIf { m -> m.isNotBlank() }
                                ?: resp.msg?.takeIf { m -> m.isNotBlank() }
                                ?: "修改失败",
                        )
                    }
                    return@launch
                }
                nicknameOverride = trimmed
                _state.update {
                    val nextUser = resp.entity ?: it.user?.copy(
                        username = trimmed,
                    )
                    it.copy(
                        savingProfile = false,
                        user = nextUser,
                        statusMessage = null,
                    )
                }
            } catch (e: Exception) {
                // This path shows the raw exception message rather than a NetworkErrorMessages
                // text.
                _state.update {
                    it.copy(
                        savingProfile = false,
                        statusMessage = e.message ?: "修改失败",
                    )
                }
            }
        }
    }

    /**
     * Returns cached options at once when present. Otherwise it loads them, drops entries without
     * an industry name, caches a non-empty result and calls onLoaded. onLoaded is not called on
     * any failure or when nothing is left, and savingProfile serves as the busy flag.
     */
    fun loadIndustryRoleOptions(onLoaded: (List<IndustryRoleOptionItemDto>) -> Unit) {
        if (cachedIndustryRoleOptions.isNotEmpty()) {
            onLoaded(cachedIndustryRoleOptions)
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(savingProfile = true, statusMessage = null) }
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
                            savingProfile = false,
                            statusMessage = resp.message?.takeIf { m -> m.isNotBlank() }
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
                            savingProfile = false,
                            statusMessage = "暂无可选行业和角色",
                        )
                    }
                    return@launch
                }
                cachedIndustryRoleOptions = items
                _state.update { it.copy(savingProfile = false) }
                onLoaded(items)
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        savingProfile = false,
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    /**
     * Requires a positive industry id. The role may be null, in which case occupationId is sent as
     * null. On success the returned entity replaces the user, or else the local user gets the
     * chosen industry and role.
     */
    fun updateIndustryRole(industry: IndustryRoleOptionItemDto, role: BizRoleDto?) {
        val industryId = industry.industryId
        if (industryId == null || industryId <= 0) {
            _state.update { it.copy(statusMessage = "请选择行业") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, errorMessage = null) }
            try {
                val response = meRepository.updateMineProfile(
                    MineProfileUpdateRequestDto(
                        industryId = industryId,
                        occupationId = role?.bizRoleId,
                    ),
                )
                // 登录失效时交由会话过期流程处理
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    markSessionExpired("me_update_profile_identity_${(response.code ?: "").ifBlank { "login_required" }}")
                    return@launch
                }
                if (response.code != "10000" && response.success != true) {
                    _state.update {
                        it.copy(
                            loading = false,
                            statusMessage = response.message?.takeIf { m -> m.isNotBlank() }
                                ?: response.msg?.takeIf { m -> m.isNotBlank() }
                                ?: "保存失败",
                        )
                    }
                    return@launch
                }
                _state.update { st ->
                    val summary = selectedIdentitySummary(industry, role)
                    st.copy(
                        loading = false,
                        statusMessage = null,
                        user = response.entity ?: st.user?.copy(
                            industry = UserMeIndustryDto(
                                industryCode = industry.industryCode,
                                industryId = industry.industryId,
                                industryName = industry.industryName,
                            ),
                            bizRole = role,
                        ),
                        overview = st.overview?.copy(identity = summary),
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    /**
     * The normalised number must match PHONE_CN before any request. onResult gets null on success
     * or a message otherwise.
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
     * Both local checks write statusMessage and return before phoneBinding is set. A success
     * triggers a refresh so the bound phone appears.
     */
    fun bindPhone(phone: String, smsCode: String) {
        val normalized = normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!PHONE_CN.matches(normalized)) {
            _state.update {
                it.copy(statusMessage = "请输入正确的中国手机号")
            }
            return
        }
        if (code.isBlank()) {
            _state.update {
                it.copy(statusMessage = "请输入验证码")
            }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(errorMessage = null, phoneBinding = true) }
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
                            phoneBinding = false,
                            statusMessage = simpleBizMessage(response, "绑定失败"),
                        )
                    }
                    return@launch
                }
                _state.update {
                    it.copy(
                        phoneBinding = false,
                        statusMessage = "手机号已绑定",
                    )
                }
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        phoneBinding = false,
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    /**
     * A non-blank one-click token is required, and a blank outId is sent as null. Failures here go
     * to errorMessage, while the SMS binding paths use statusMessage.
     */
    fun bindPhoneWithOneClick(accessToken: String, outId: String?) {
        val token = accessToken.trim()
        if (token.isBlank()) {
            _state.update { it.copy(errorMessage = "一键绑定凭证无效，请重试") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, statusMessage = null) }
            try {
                val response = meRepository.oneClickBindPhone(
                    OneClickPhoneBindRequestDto(
                        accessToken = token,
                        outId = outId?.trim()?.ifEmpty { null },
                    ),
                )
                if (response.code != "10000" && response.success != true) {
                    _state.update {
                        it.copy(
                            loading = false,
                            errorMessage = simpleBizMessage(response, "一键绑定失败"),
                        )
                    }
                    return@launch
                }
                _state.update { it.copy(loading = false, statusMessage = "手机号已绑定") }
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
            // When onError is supplied it receives the message; otherwise the message is written
            // to errorMessage. onResult(null) follows on every failure.
            onError?.invoke("请输入正确的当前手机号") ?: _state.update { it.copy(errorMessage = "请输入正确的当前手机号") }
            onResult(null)
            return
        }
        if (code.isBlank()) {
            onError?.invoke("请输入当前手机号验证码") ?: _state.update { it.copy(errorMessage = "请输入当前手机号验证码") }
            onResult(null)
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, statusMessage = null) }
            try {
                val response = meRepository.verifyIdentity(
                    IdentityVerifyRequestDto(phone = p, smsCode = code),
                )
                val verifyToken = response.entity?.verifyToken?.trim().orEmpty()
                // The parts are grouped as (code fails and flag fails) or token blank. For
                // example, code "10000" with an empty token is rejected, because a success without
                // a verify token is useless.
                if (response.code != "10000" && response.success != true || verifyToken.isBlank()) {
                    val msg = response.message?.takeIf { it.isNotBlank() }
                        ?: response.msg?.takeIf { it.isNotBlank() }
                        ?: "身份验证失败"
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

  /**
   * Re-verifies the user through the chosen third-party login before account cancellation. The
   * platform's binding flag serves as the busy guard, and onResult receives the verify token or
   * null.
   */
  fun verifyOAuthForAccountCancel(
    activity: Activity,
    platform: OAuthPlatform,
    onError: ((String?) -> Unit)? = null,
    onResult: (String?) -> Unit,
  ) {
    if (isOAuthBinding(platform)) {
      onResult(null)
      return
    }
    viewModelScope.launch {
      // clearPending drops any pending rebind confirmation before the authorisation page opens.
      setOAuthBinding(platform = platform, binding = true, clearPending = true)
      try {
        val credential = requestOAuthCredential(activity, platform, rebind = false, accountCancel = true)
        if (credential == null) {
          // On failure the launcher branch may already have reset the flag and set a message, so
          // the flag is reset here only if it is still set.
          if (isOAuthBinding(platform)) {
            setOAuthBinding(platform = platform, binding = false)
          }
          onResult(null)
          return@launch
        }
        val response = meRepository.verifyOAuthIdentity(
          OAuthIdentityVerifyRequestDto(
            platform = platform.apiValue,
            credential = credential,
            scene = "ACCOUNT_CANCEL",
          ),
        )
        val verifyToken = response.entity?.verifyToken?.trim().orEmpty()
        if (!(response.code == "10000" || response.success == true) || verifyToken.isBlank()) {
          val msg = response.message?.takeIf { it.isNotBlank() }
            ?: response.msg?.takeIf { it.isNotBlank() }
            ?: "当前${platform.displayName}账号验证失败"
          setOAuthBinding(platform = platform, binding = false)
          if (onError != null) {
            onError(msg)
          } else {
            _state.update { it.copy(errorMessage = msg) }
          }
          onResult(null)
        } else {
          setOAuthBinding(platform = platform, binding = false)
          onResult(verifyToken)
        }
      } catch (e: Exception) {
        // A 401 expires the session without calling onResult or onError.
        if (AuthFailureDetector.isUnauthorized(e)) {
          setOAuthBinding(platform = platform, binding = false)
          markSessionExpired("me_cancel_account_oauth_http_401")
          return@launch
        }
        val msg = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
        setOAuthBinding(platform = platform, binding = false)
        if (onError != null) {
          onError(msg)
        } else {
          _state.update { it.copy(errorMessage = msg) }
        }
        onResult(null)
      }
    }
  }

  /**
   * Needs a verify token from verifyIdentity or verifyOAuthForAccountCancel. A login-required code
   * or a 401 is reported as Success once the session-expiry handling has run.
   */
  fun cancelAccount(verifyToken: String, onResult: (AccountCancelOutcome) -> Unit) {
    val token = verifyToken.trim()
    if (token.isBlank()) {
      onResult(AccountCancelOutcome.Failed("请先完成身份验证"))
      return
    }
    if (_state.value.accountCancelling) {
      onResult(AccountCancelOutcome.Failed("正在注销账号，请稍候。"))
      return
    }
    viewModelScope.launch {
      _state.update { it.copy(accountCancelling = true, statusMessage = null, errorMessage = null) }
      try {
        val response = meRepository.cancelAccount(
          AccountCancelRequestDto(verifyToken = token),
        )
        if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
          markSessionExpired("me_cancel_account_${response.code.orEmpty().ifBlank { "login_required" }}")
          onResult(AccountCancelOutcome.Success)
          return@launch
        }
        if (!(response.code == "10000" || response.success == true)) {
          val msg = simpleBizMessage(response, "账号注销失败")
          // The failure message goes to the caller, not into the screen state.
          _state.update { it.copy(accountCancelling = false, errorMessage = null) }
          onResult(AccountCancelOutcome.Failed(msg))
          return@launch
        }

        // clearSession may refuse. The caller then gets SessionClearBlocked and the signed-in
        // state stays.
        val cleared = sessionRepository.clearSession("me_cancel_account")
        if (!cleared) {
          _state.update { it.copy(accountCancelling = false) }
          onResult(AccountCancelOutcome.SessionClearBlocked)
          return@launch
        }
        nicknameOverride = null
        BeanAnalytics.clearUserId()
        notificationBadgeStore.clearVisibleUnread()
        // Every per-user field is reset, and loggedIn = false marks the signed-out state.
        _state.update {
          it.copy(
            accountCancelling = false,
            loading = false,
            loggingOut = false,
            statusMessage = null,
            user = null,
            overview = null,
            errorMessage = null,
            oauthIdentities = emptyList(),
            weChatBinding = false,
            dingTalkBinding = false,
            feishuBinding = false,
            notificationUnreadCount = 0,
            selfVoiceprints = emptyList(),
            smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
            loggedIn = false,
          )
        }
        onResult(AccountCancelOutcome.Success)
      } catch (e: Exception) {
        if (AuthFailureDetector.isUnauthorized(e)) {
          markSessionExpired("me_cancel_account_http_401")
          onResult(AccountCancelOutcome.Success)
          return@launch
        }
        val msg = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
        _state.update { it.copy(accountCancelling = false, errorMessage = null) }
        onResult(AccountCancelOutcome.Failed(msg))
      }
    }
  }

    /**
     * Checks run in this order: verify token, new number, code. Each failure sets statusMessage
     * and returns before any request.
     */
    fun rebindPhone(
        phone: String,
        smsCode: String,
        verifyToken: String,
    ) {
        val p = normalizeChinesePhone(phone)
        val c = smsCode.trim()
        val t = verifyToken.trim()
        if (t.isBlank()) {
            _state.update { it.copy(statusMessage = "请先验证当前手机号") }
            return
        }
        if (!PHONE_CN.matches(p)) {
            _state.update { it.copy(statusMessage = "请输入正确的新手机号") }
            return
        }
        if (c.isBlank()) {
            _state.update { it.copy(statusMessage = "请输入新手机号验证码") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(phoneBinding = true, errorMessage = null) }
            try {
                val res = meRepository.rebindPhone(PhoneRebindRequestDto(phone = p, smsCode = c, verifyToken = t))
                if (res.code != "10000" && res.success != true) {
                    _state.update {
                        it.copy(
                            phoneBinding = false,
                            statusMessage = simpleBizMessage(res, "手机号换绑失败"),
                        )
                    }
                    return@launch
                }
                _state.update { it.copy(phoneBinding = false, statusMessage = "手机号已换绑") }
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        phoneBinding = false,
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e),
                    )
                }
            }
        }
    }

    /**
     * Each public bind and rebind entry passes its fixed platform to the shared flow.
     */
    fun bindWeChat(activity: Activity) = bindOAuth(activity, OAuthPlatform.WECHAT)

    fun rebindWeChat(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.WECHAT, verifyToken)

    fun bindDingTalk(activity: Activity) = bindOAuth(activity, OAuthPlatform.DINGTALK)

    fun rebindDingTalk(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.DINGTALK, verifyToken)

    fun bindFeishu(activity: Activity) = bindOAuth(activity, OAuthPlatform.FEISHU)

    fun rebindFeishu(activity: Activity, verifyToken: String) =
        rebindOAuth(activity, OAuthPlatform.FEISHU, verifyToken)

    /**
     * The binding flag marks the platform as busy during the request. The identity id is resolved
     * from the argument, then the shown list, then a fresh list; a success triggers a refresh.
     */
    fun unbindOAuth(platform: OAuthPlatform, identityId: Long?) {
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            setOAuthBinding(platform, binding = true)
            try {
                val resolvedIdentityId = resolveOAuthIdentityId(platform, identityId)
                if (resolvedIdentityId == null) {
                    setOAuthBinding(platform, binding = false, "身份不存在或已解绑，请刷新后重试")
                    return@launch
                }
                val res = meRepository.unbindOAuth(OAuthUnbindRequestDto(identityId = resolvedIdentityId))
                if (res.code != "10000" && res.success != true) {
                    setOAuthBinding(platform, binding = false, simpleBizMessage(res, "${platform.displayName}解绑失败"))
                    return@launch
                }
                setOAuthBinding(platform, binding = false, "${platform.displayName}已解绑")
                refresh()
            } catch (e: Exception) {
                setOAuthBinding(
                    platform,
                    binding = false,
                    NetworkErrorMessages.forThrowable(getApplication(), e),
                )
            }
        }
    }

    /** 未传 identityId 时先读内存快照，再请求身份列表，避免点击瞬间列表尚未就绪误提示「无绑定」。 */
    private suspend fun resolveOAuthIdentityId(platform: OAuthPlatform, identityId: Long?): Long? {
        identityId?.let { return it }
        currentOAuthIdentityId(platform)?.let { return it }
        val response = meRepository.oauthIdentities()
        if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
            markSessionExpired("me_oauth_identities_${response.code.orEmpty().ifBlank { "login_required" }}")
            return null
        }
        // A non-success reply counts as no identities. A non-empty list is written into state so
        // that later lookups find it in the snapshot.
        val ids = if (response.code == "10000" || response.success == true) response.entity.orEmpty() else emptyList()
        if (ids.isNotEmpty()) {
            _state.update { it.copy(oauthIdentities = ids) }
        }
        return ids.firstOrNull { it.platform?.equals(platform.apiValue, ignoreCase = true) == true }?.identityId
    }

    /**
     * Matches the platform's apiValue against the shown identities, ignoring case. The first match
     * wins.
     */
    private fun currentOAuthIdentityId(platform: OAuthPlatform): Long? =
        _state.value.oauthIdentities.find { it.platform?.equals(platform.apiValue, ignoreCase = true) == true }?.identityId

    /** 个人中心相关接口的统一入口。 */
    /**
     * 处理“load Login Devices”相关流程。
     *
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun loadLoginDevices(onResult: (devices: List<LoginDeviceDto>, message: String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = meRepository.loginDevices()
                // Success means code "10000" or the flag. On failure the list is empty and the
                // message is the server's or a fixed fallback.
                val success = response.code == "10000" || response.success == true
                if (success) {
                    onResult(response.entity.orEmpty(), null)
                } else {
                    onResult(emptyList(), response.message?.takeIf { it.isNotBlank() } ?: response.msg?.takeIf { it.isNotBlank() } ?: "登录设备加载失败")
                }
            } catch (e: Exception) {
                onResult(emptyList(), NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * 处理“update Login Device”相关流程。
     *
     * @param device 当前操作对应的数据模型，用来决定要展示或提交哪条内容。
     * @param offline 控制开关时需要写入服务端的目标状态。
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun updateLoginDevice(device: LoginDeviceDto, offline: Boolean, onResult: (message: String?) -> Unit) {
        // A device without a record id cannot be addressed, so the caller gets a message instead
        // of a request being sent.
        val deviceRecordId = device.loginRecordId
        if (deviceRecordId != null) {
            viewModelScope.launch {
                LoginDeviceUpdateAction(deviceRecordId, offline, this@MeViewModel, onResult).update()
            }
        } else {
            onResult("设备记录不存在，请刷新后重试")
        }
    }

    /**
     * 处理“load Customer Service Contact”相关流程。
     *
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun loadCustomerServiceContact(onResult: (contact: CustomerServiceContactDto?, message: String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = meRepository.customerServiceContact()
                val success = response.code == "10000" || response.success == true
                if (success) {
                    onResult(response.entity, null)
                } else {
                    onResult(null, response.message?.takeIf { it.isNotBlank() } ?: response.msg?.takeIf { it.isNotBlank() } ?: "客服信息加载失败")
                }
            } catch (e: Exception) {
                onResult(null, NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * Validation order: content present, trimmed content at most 500 characters, contact present,
     * contact parseable, no submit already running. Each failure except the last sets
     * statusMessage, and every one calls onResult(false).
     */
    fun submitFeedback(
        content: String,
        contactWay: String,
        entryType: String,
        sourcePage: String,
        scene: String,
        requirePhone: Boolean = false,
        extraJsonValues: Map<String, Any> = emptyMap(),
        onResult: (Boolean) -> Unit
    ) {
        val cleanContent = content.trim()
        val cleanContact = contactWay.trim()
        // With requirePhone, only a number that FeedbackPhoneValidator accepts is used, as both
        // contactWay and contactPhone. Otherwise parseFeedbackContact decides.
        val contact = if (requirePhone) {
            val phone = FeedbackPhoneValidator.normalize(cleanContact).takeIf { FeedbackPhoneValidator.isValid(cleanContact) }
            phone?.let { FeedbackContact(contactWay = it, contactEmail = null, contactPhone = it) }
        } else {
            parseFeedbackContact(cleanContact)
        }
        if (cleanContent.isBlank()) {
            _state.update { it.copy(statusMessage = getApplication<Application>().getString(R.string.me_feedback_content_required)) }
            onResult(false)
            return
        }
        if (cleanContent.length > MAX_FEEDBACK_CONTENT_LENGTH) {
            _state.update { it.copy(statusMessage = getApplication<Application>().getString(R.string.me_feedback_content_too_long)) }
            onResult(false)
            return
        }
        if (cleanContact.isBlank()) {
            _state.update { it.copy(statusMessage = getApplication<Application>().getString(R.string.me_feedback_contact_required)) }
            onResult(false)
            return
        }
        if (contact == null) {
            _state.update { it.copy(statusMessage = getApplication<Application>().getString(R.string.me_feedback_phone_invalid)) }
            onResult(false)
            return
        }
        if (_state.value.feedbackSubmitting) {
            onResult(false)
            return
        }

        viewModelScope.launch {
            _state.update {
                it.copy(
                    errorMessage = null,
                    feedbackSubmitting = true
                )
            }
            try {
                // A new client context supplies the device model and the request id that is sent
                // as clientTraceId.
                val clientContext = ClientContextProvider(getApplication<Application>()).newContext()
                // extraJsonValues are added last, so a caller key named scene, loggedIn or
                // deviceModel replaces the built-in value.
                val deviceFields = buildMap {
                    put("scene", scene)
                    put("loggedIn", _state.value.loggedIn)
                    put("deviceModel", clientContext.deviceModel)
                    putAll(extraJsonValues)
                }
                val res = meRepository.submitFeedback(
                    UserFeedbackRequestDto(
                        content = cleanContent,
                        contactWay = contact.contactWay,
                        entryType = entryType,
                        sourcePage = sourcePage,
                        clientTraceId = clientContext.requestId,
                        extraJson = deviceFields,
                        contactEmail = contact.contactEmail,
                        contactPhone = contact.contactPhone
                    )
                )
                if (AuthFailureDetector.isLoginRequiredCode(res.code)) {
                    markSessionExpired("me_feedback_${res.code.orEmpty().ifBlank { "login_required" }}")
                    onResult(false)
                    return@launch
                }
                val ok = res.code == "10000" || res.success == true
                // Both outcomes prefer the server's own messages, so the status text may come from
                // the server even on success.
                _state.update { current ->
                    current.copy(
                        loading = false,
                        statusMessage = if (ok) feedbackMessage(res, getApplication<Application>().getString(R.string.me_feedback_success_default)) else feedbackMessage(res, getApplication<Application>().getString(R.string.me_feedback_submit_failed)),
                        feedbackSubmitting = false
                    )
                }
                onResult(ok)
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        statusMessage = NetworkErrorMessages.forThrowable(getApplication<Application>(), e),
                        feedbackSubmitting = false
                    )
                }
                onResult(false)
            }
        }
    }

    /**
     * The second step after a needConfirm reply. It resends the stored bindAttemptToken with
     * confirmRebind true, through rebindOAuth when the confirmation carries a verify token and
     * through bindOAuth otherwise.
     */
    fun confirmOAuthBinding(confirm: PendingOAuthConfirm) {
        if (confirm.bindAttemptToken.isBlank()) {
            _state.update { current ->
                current.copy(statusMessage = "二次确认已失效，请重新发起授权")
            }
            return
        }
        if (isOAuthBinding(confirm.platform)) return
        viewModelScope.launch {
            // clearPending removes the confirmation being answered, so it is not offered again.
            setOAuthBinding(confirm.platform, binding = true, clearPending = true)
            try {
                val cleanVerifyToken = confirm.verifyToken?.trim().orEmpty()
                val res = if (cleanVerifyToken.isBlank()) {
                    meRepository.bindOAuth(
                        OAuthBindingRequestDto(
                            bindAttemptToken = confirm.bindAttemptToken,
                            confirmRebind = true
                        )
                    )
                } else {
                    meRepository.rebindOAuth(
                        OAuthBindingRequestDto(
                            bindAttemptToken = confirm.bindAttemptToken,
                            confirmRebind = true,
                            verifyToken = cleanVerifyToken
                        )
                    )
                }
                handleOAuthResponse(
                    platform = confirm.platform,
                    res = res,
                    successMessage = "${confirm.platform.displayName}已${if (cleanVerifyToken.isBlank()) "绑定" else "换绑"}",
                    failureMessage = "${confirm.platform.displayName}${if (cleanVerifyToken.isBlank()) "绑定" else "换绑"}失败",
                    verifyTokenForConfirm = confirm.verifyToken
                )
            } catch (e: Exception) {
                setOAuthBinding(
                    platform = confirm.platform,
                    binding = false,
                    statusMessage = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
                )
            }
        }
    }

    /**
     * 第三方账号绑定逻辑：
     * - 根据平台拉起对应授权页获得 authCode。
     */
    private fun bindOAuth(activity: Activity, platform: OAuthPlatform) {
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            // Positional arguments: binding true, no status message, no pending confirm,
            // clearPending true.
            setOAuthBinding(platform, true, null, null, true)
            try {
                // A null credential means the user cancelled or the launcher failed. The failure
                // branch has already reset the flag, so it is reset here only if still set.
                val credentialValue = requestOAuthCredential(activity, platform, rebind = false)
                    ?: run {
                        if (isOAuthBinding(platform)) setOAuthBinding(platform, false)
                        return@launch
                    }
                val body = OAuthBindingRequestDto(platform = platform.apiValue, credential = credentialValue)
                val res = meRepository.bindOAuth(body)
                handleOAuthResponse(
                    platform = platform,
                    res = res,
                    successMessage = "${platform.displayName}已绑定",
                    failureMessage = "${platform.displayName}绑定失败",
                    verifyTokenForConfirm = null
                )
            } catch (e: Exception) {
                setOAuthBinding(
                    platform = platform,
                    binding = false,
                    statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e)
                )
            }
        }
    }

    /**
     * 第三方账号重绑逻辑：
     * - 需要当前手机号 verifyToken（再核验）。
     */
    private fun rebindOAuth(activity: Activity, platform: OAuthPlatform, verifyToken: String) {
        // The verify token is checked before the busy flag. A blank token sets errorMessage and
        // starts nothing.
        val vt = verifyToken.trim()
        if (vt.isBlank()) {
            _state.update { it.copy(errorMessage = "请先验证当前手机号") }
            return
        }
        if (isOAuthBinding(platform)) return
        viewModelScope.launch {
            setOAuthBinding(platform, true, null, null, true)
            try {
                val credentialValue = requestOAuthCredential(activity, platform, rebind = true)
                    ?: run {
                        if (isOAuthBinding(platform)) setOAuthBinding(platform, false)
                        return@launch
                    }
                val body = OAuthBindingRequestDto(
                    platform = platform.apiValue,
                    credential = credentialValue,
                    verifyToken = vt
                )
                val res = meRepository.rebindOAuth(body)
                handleOAuthResponse(
                    platform = platform,
                    res = res,
                    successMessage = "${platform.displayName}已换绑",
                    failureMessage = "${platform.displayName}换绑失败",
                    verifyTokenForConfirm = vt
                )
            } catch (e: Exception) {
                setOAuthBinding(
                    platform = platform,
                    binding = false,
                    statusMessage = NetworkErrorMessages.forThrowable(getApplication(), e)
                )
            }
        }
    }

    /**
     * 按平台拉起授权页获取凭证；用户取消或授权失败时返回 null。
     */
    private suspend fun requestOAuthCredential(
        activity: Activity,
        platform: OAuthPlatform,
        rebind: Boolean,
        accountCancel: Boolean = false
    ): OAuthCredentialDto? {
        return when (platform) {
            OAuthPlatform.WECHAT -> {
                // accountCancel takes priority over rebind when both are true.
                val purpose = when {
                    accountCancel -> WeChatAuthPurpose.ACCOUNT_CANCEL
                    rebind -> WeChatAuthPurpose.REBIND
                    else -> WeChatAuthPurpose.BIND
                }
                when (val credential = weChatAuthLauncher.requestCode(activity, purpose)) {
                    is WeChatAuthResult.Success -> OAuthCredentialDto(
                        code = credential.code,
                        state = credential.state
                    )
                    // Cancellation returns null without touching the state, leaving the caller to
                    // clear the binding flag.
                    WeChatAuthResult.Cancelled -> null
                    is WeChatAuthResult.Failure -> {
                        setOAuthBinding(platform, binding = false, statusMessage = credential.message)
                        null
                    }
                }
            }
            OAuthPlatform.DINGTALK -> {
                val purpose = when {
                    accountCancel -> DingTalkAuthPurpose.ACCOUNT_CANCEL
                    rebind -> DingTalkAuthPurpose.REBIND
                    else -> DingTalkAuthPurpose.BIND
                }
                when (val credential = dingTalkAuthLauncher.requestCode(activity, purpose)) {
                    is DingTalkAuthResult.Success -> dingTalkCredential(credential.code, credential.state)
                    DingTalkAuthResult.Cancelled -> null
                    is DingTalkAuthResult.Failure -> {
                        setOAuthBinding(platform, binding = false, statusMessage = credential.message)
                        null
                    }
                }
            }
            OAuthPlatform.FEISHU -> {
                val purpose = when {
                    accountCancel -> FeishuAuthPurpose.ACCOUNT_CANCEL
                    rebind -> FeishuAuthPurpose.REBIND
                    else -> FeishuAuthPurpose.BIND
                }
                when (val credential = feishuAuthLauncher.requestCode(activity, purpose)) {
                    is FeishuAuthResult.Success -> OAuthCredentialDto(code = credential.code)
                    FeishuAuthResult.Cancelled -> null
                    is FeishuAuthResult.Failure -> {
                        setOAuthBinding(platform, binding = false, statusMessage = credential.message)
                        null
                    }
                }
            }
        }
    }

    /**
     * DingTalk gets the code in both code and authCode, plus the state.
     */
    private fun dingTalkCredential(code: String, state: String?): OAuthCredentialDto =
        OAuthCredentialDto(code = code, authCode = code, state = state)

    /**
     * Three outcomes: a failure shows the server message or the fallback; needConfirm with a token
     * stores a PendingOAuthConfirm; anything else shows the success message and refreshes. The
     * binding flag is cleared on every path.
     */
    private fun handleOAuthResponse(
        platform: OAuthPlatform,
        res: WeChatBindResponse,
        successMessage: String,
        failureMessage: String,
        verifyTokenForConfirm: String?
    ) {
        val isSuccess = res.code == "10000" || res.success == true
        if (!isSuccess) {
            val confirmMessage = res.message?.takeIf { it.isNotBlank() }
                ?: res.msg?.takeIf { it.isNotBlank() }
                ?: failureMessage
            setOAuthBinding(platform, binding = false, statusMessage = confirmMessage)
            return
        }
        val entity = res.entity
        if (entity?.needConfirm == true) {
            val bindAttemptToken = entity.bindAttemptToken?.trim().orEmpty()
            // A needConfirm reply without a token cannot be confirmed later, so it ends as a
            // failure message.
            if (bindAttemptToken.isBlank()) {
                val fallbackMessage = entity.conflictHint?.takeIf { it.isNotBlank() }
                    ?: entity.message?.takeIf { it.isNotBlank() }
                    ?: "二次确认已失效，请重新发起授权"
                setOAuthBinding(platform, binding = false, statusMessage = fallbackMessage)
                return
            }
            val suggestedMessage = entity.conflictHint?.takeIf { it.isNotBlank() }
                ?: entity.message?.takeIf { it.isNotBlank() }
                ?: "该${platform.displayName}已绑定其他账号，确认后将换绑到当前账号"
            // statusMessage defaults to null here, so the confirm path also clears any status
            // message.
            setOAuthBinding(
                platform,
                binding = false,
                pendingConfirm = PendingOAuthConfirm(
                    platform = platform,
                    message = suggestedMessage,
                    verifyToken = verifyTokenForConfirm,
                    bindAttemptToken = bindAttemptToken
                )
            )
            return
        }
        setOAuthBinding(platform, binding = false, statusMessage = successMessage)
        refresh()
    }

    private fun isOAuthBinding(platform: OAuthPlatform): Boolean {
        return when (platform) {
            OAuthPlatform.WECHAT -> _state.value.weChatBinding
            OAuthPlatform.DINGTALK -> _state.value.dingTalkBinding
            OAuthPlatform.FEISHU -> _state.value.feishuBinding
        }
    }

    /**
     * Every call clears errorMessage, replaces statusMessage (null by default) and sets only the
     * given platform's flag.
     */
    private fun setOAuthBinding(
        platform: OAuthPlatform,
        binding: Boolean,
        statusMessage: String? = null,
        pendingConfirm: PendingOAuthConfirm? = null,
        clearPending: Boolean = false
    ) {
        _state.update { s ->
            // A new confirmation replaces the pending one; without one the current pending confirmation is kept
            val pending = when {
                clearPending -> null
                pendingConfirm == null -> s.pendingOAuthConfirm
                else -> pendingConfirm
            }
            when (platform) {
                OAuthPlatform.WECHAT -> s.copy(
                    errorMessage = null,
                    statusMessage = statusMessage,
                    weChatBinding = binding,
                    pendingOAuthConfirm = pending
                )
                OAuthPlatform.DINGTALK -> s.copy(
                    errorMessage = null,
                    statusMessage = statusMessage,
                    dingTalkBinding = binding,
                    pendingOAuthConfirm = pending
                )
                OAuthPlatform.FEISHU -> s.copy(
                    errorMessage = null,
                    statusMessage = statusMessage,
                    feishuBinding = binding,
                    pendingOAuthConfirm = pending
                )
            }
        }
    }

    /**
     * Two stages: build and upload the file through AvatarUploadAction, then save the returned URL
     * as the user's avatar. A failure in either stage clears savingProfile and shows a message.
     */
    fun updateAvatarFromUri(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(savingProfile = true, errorMessage = null) }
            val app = getApplication<Application>()
            val uploadName = "avatar_${System.currentTimeMillis()}.jpeg"
            // Bitmap decoding, file writing and the upload run on the IO dispatcher. State writes
            // happen back on viewModelScope's dispatcher.
            val uploadFileResult = withContext(Dispatchers.IO) {
                AvatarUploadAction(this@MeViewModel, app, uri, uploadName).upload()
            }
            uploadFileResult.onFailure { err ->
                _state.update {
                    it.copy(
                        savingProfile = false,
                        statusMessage = err.message ?: "上传失败"
                    )
                }
                // onFailure is inline, so this return@launch ends the coroutine and not just the
                // lambda.
                return@launch
            }
            // Cannot throw here, because the failure case has already returned.
            val uploadedAvatar = uploadFileResult.getOrThrow()
            try {
                val res = meRepository.updateUserMe(
                    UserMeUpdateRequestDto(avatarUrl = uploadedAvatar)
                )
                if (AuthFailureDetector.isLoginRequiredCode(res.code)) {
                    markSessionExpired("me_update_user_me_avatar_${res.code.orEmpty().ifBlank { "login_required" }}")
                    return@launch
                }
                val isSuccess = res.code == "10000" || res.success == true
                if (!isSuccess) {
                    _state.update {
                        it.copy(
                            savingProfile = false,
                            statusMessage = res.message?.takeIf { msg -> msg.isNotBlank() }
                                ?: res.msg?.takeIf { msg -> msg.isNotBlank() }
                                ?: "头像更新失败"
                        )
                    }
                    return@launch
                }
                _state.update { s ->
                    val nextUser = res.entity ?: s.user?.copy(avatarUrl = uploadedAvatar)
                    // The overview's user is replaced only when a new user exists; otherwise the
                    // old one stays.
                    val nextOverview = s.overview?.let { overview -> overview.copy(user = nextUser ?: overview.user) }
                    s.copy(
                        savingProfile = false,
                        statusMessage = null,
                        user = nextUser,
                        overview = nextOverview
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        savingProfile = false,
                        statusMessage = e.message ?: "头像更新失败"
                    )
                }
            }
        }
    }

    /**
     * Decodes in two passes, bounds first and then a subsampled bitmap, scales the longer edge to
     * at most 512 px, and writes a quality-85 JPEG to the cache directory. Unreadable input throws
     * IllegalArgumentException, and a failed decode or compression throws IllegalStateException;
     * AvatarUploadAction turns both into a failed Result.
     */
    internal fun createAvatarUploadFile(app: Application, uri: Uri, uploadName: String): File {
        val resolver = app.contentResolver
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. The stream is
        // opened again for the real decode because the first one has been consumed.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: throw IllegalArgumentException("无法读取图片"))
            .use { BitmapFactory.decodeStream(it, null, bounds) }
        val width = bounds.outWidth
        val height = bounds.outHeight
        // Non-positive sizes mean the stream could not be decoded as an image.
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException("无法读取图片")
        }
        val sampleSize = avatarSampleSize(width, height)
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val sampled = (resolver.openInputStream(uri) ?: throw IllegalArgumentException("无法读取图片"))
            .use { BitmapFactory.decodeStream(it, null, decodeOptions) }
            ?: throw IllegalStateException("无法读取图片")
        val scaled = scaleAvatarBitmap(sampled)
        // The file name includes the upload name, which carries a timestamp, so separate uploads
        // write separate files.
        val outFile = File(app.cacheDir, "avatar_upload_$uploadName")
        FileOutputStream(outFile).use { out ->
            val ok = scaled.compress(Bitmap.CompressFormat.JPEG, AVATAR_JPEG_QUALITY, out)
            if (!ok) {
                throw IllegalStateException("头像压缩失败")
            }
        }
        // scaleAvatarBitmap returns its input when no scaling is needed. Recycling the scaled
        // bitmap only when it is a separate object avoids recycling the same bitmap twice.
        if (scaled !== sampled) {
            scaled.recycle()
        }
        sampled.recycle()
        return outFile
    }

    /**
     * Chooses the power of two for inSampleSize, measured on half the source size: it doubles
     * while both halved edges divided by the sample are at least 512. Example: 4000x3000 halves to
     * 2000x1500; sample 2 gives 1000x750, and sample 4 gives 500x375, which ends the loop. So
     * sample 4 decodes a 1000x750 bitmap.
     */
    private fun avatarSampleSize(width: Int, height: Int): Int {
        var sample = 1
        var w = width / 2
        var h = height / 2
        while (w / sample >= AVATAR_MAX_EDGE_PX && h / sample >= AVATAR_MAX_EDGE_PX) {
            sample *= 2
        }
        return sample.coerceAtLeast(1)
    }

    /**
     * Example: a 1000x750 bitmap gives scale 0.512 and a 512x384 result. Each edge is at least 1,
     * so a very thin image still yields a valid bitmap.
     */
    private fun scaleAvatarBitmap(bm: Bitmap): Bitmap {
        val max = maxOf(bm.width, bm.height)
        if (max <= AVATAR_MAX_EDGE_PX) return bm
        val scale = AVATAR_MAX_EDGE_PX.toFloat() / max
        val nw = (bm.width * scale).roundToInt().coerceAtLeast(1)
        val nh = (bm.height * scale).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bm, nw, nh, true)
    }

    /**
     * Returns null when the policy yields no user. Identity summary fields replace industry and
     * role. Security fields replace phone and binding data one field at a time: phoneBound false
     * forces phone to null, and a blank masked phone keeps the previous one.
     */
    private fun MineOverviewDto?.mergedUser(
        previousUser: UserMeEntityDto?,
        accountSecurityOverride: MineAccountSecurityDto? = null,
    ): UserMeEntityDto? {
        val preserved = MeIndustryRoleDisplayPolicy.mergeMissingIndustryRole(
            refreshedUser = this?.user,
            previousUser = previousUser,
        ) ?: return null
        val identity = this?.identity
        val accountSecurity = accountSecurityOverride ?: this?.accountSecurity
        val loginChannelIdentityUser = preserved.copy(
            industry = identity?.toIndustryDto() ?: preserved.industry,
            bizRole = identity?.toBizRoleDto() ?: preserved.bizRole,
            phone = when {
                accountSecurity?.phoneBound == false -> null
                else -> accountSecurity?.maskedPhone?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: preserved.phone
            },
            wechatBound = accountSecurity?.wechatBound ?: preserved.wechatBound,
            wechatNickname = accountSecurity?.wechatDisplay ?: preserved.wechatNickname,
            dingtalkBound = accountSecurity?.dingtalkBound ?: preserved.dingtalkBound,
            dingtalkNickname = accountSecurity?.dingtalkDisplay ?: preserved.dingtalkNickname,
            feishuBound = accountSecurity?.feishuBound ?: preserved.feishuBound,
            feishuNickname = accountSecurity?.feishuDisplay ?: preserved.feishuNickname,
        )
        return loginChannelIdentityUser
    }

    /**
     * Returns null only when the id is missing or non-positive and the name is blank. Otherwise
     * the id passes through as given; for example, id 0 with name "X" gives id 0 and name "X".
     */
    private fun MineIdentitySummaryDto.toIndustryDto(): UserMeIndustryDto? {
        val id = industryOptionId
        val name = industryName?.trim().orEmpty()
        if (id == null || id <= 0) {
            if (name.isEmpty()) return null
        }
        return UserMeIndustryDto(
            industryCode = null,
            industryId = id,
            industryName = name.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * The same rule applies to the role. For example, id 5 with a blank name gives a role with id
     * 5 and a null name.
     */
    private fun MineIdentitySummaryDto.toBizRoleDto(): BizRoleDto? {
        val id = occupationOptionId
        val name = occupationName?.trim().orEmpty()
        if (id == null || id <= 0) {
            if (name.isEmpty()) return null
        }
        return BizRoleDto(
            bizRoleId = id,
            bizRoleCode = null,
            bizRoleName = name.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * Trimmed, non-blank tags form the second list, which callers use as industries. The first
     * list, used as roles, is always empty.
     */
    private fun MineOverviewDto?.identityPlaceholderChips(): Pair<List<String>, List<String>> {
        val tags = this?.identity?.tags.orEmpty()
            .mapNotNull { tag -> tag.trim().takeIf { it.isNotEmpty() } }
        return emptyList<String>() to tags
    }

    // The third summary field is cleared whenever the count is replaced.
    private fun MineOverviewDto.withRecycleBinCount(count: Int): MineOverviewDto {
        // created keeps the existing entry's value when there is one. Only a missing entry infers
        // it from count > 0, so a new entry with count 0 has created false.
        val current = recycleBin ?: MineEntrySummaryDto()
        return copy(
            recycleBin = current.copy(
                created = recycleBin?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    /**
     * Follows the same rules as withRecycleBinCount, applied to the favourite entry.
     */
    private fun MineOverviewDto.withFavoriteCount(count: Int): MineOverviewDto {
        val current = favorite ?: MineEntrySummaryDto()
        return copy(
            favorite = current.copy(
                created = favorite?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    /**
     * Follows the same rules as withRecycleBinCount, applied to the lexicon entry.
     */
    private fun MineOverviewDto.withPersonalLexiconCount(count: Int): MineOverviewDto {
        val current = lexicon ?: MineEntrySummaryDto()
        return copy(
            lexicon = current.copy(
                created = lexicon?.created ?: (count > 0),
                count = count.toLong(),
                null,
            ),
        )
    }

    /**
     * Passes an option and a role to the overload below, field by field.
     */
    private fun selectedIdentitySummary(
        industry: IndustryRoleOptionItemDto,
        role: BizRoleDto?,
    ): MineIdentitySummaryDto = selectedIdentitySummary(
        industryId = industry.industryId,
        industryName = industry.industryName,
        bizRoleId = role?.bizRoleId,
        roleName = role?.bizRoleName,
    )

    /**
     * Trimmed names replace blank ones with null. The display text and its single tag come from
     * IndustryProfileUpdateResults, and the description is copied from the current overview
     * identity.
     */
    private fun selectedIdentitySummary(
        industryId: Int?,
        industryName: String?,
        bizRoleId: Int?,
        roleName: String?,
    ): MineIdentitySummaryDto {
        val ind = industryName?.trim()?.takeIf { it.isNotEmpty() }
        val role = roleName?.trim()?.takeIf { it.isNotEmpty() }
        val selectedDisplay = IndustryProfileUpdateResults.displayText(ind, role)
        return MineIdentitySummaryDto(
            created = true,
            industryOptionId = industryId,
            industryName = ind,
            occupationOptionId = bizRoleId,
            occupationName = role,
            displayText = selectedDisplay,
            tags = selectedDisplay?.let { listOf(it) },
            description = _state.value.overview?.identity?.description,
        )
    }

    /**
     * Clamps a Long count into 0..Int.MAX_VALUE; for example, -1 becomes 0 and 3000000000 becomes
     * 2147483647.
     */
    private fun Long.toDisplayInt(): Int = coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()

    private fun loadVoiceprintStatusEnabled(
        overview: MineOverviewDto?,
        selfProfiles: List<VoiceprintProfileDto>,
        preferenceUserKey: String?,
    ): Boolean {
        val storedValue = preferenceUserKey
            ?.let(::voiceprintStatusEnabledKey)
            ?.takeIf(voiceprintPrefs::contains)
            ?.let { voiceprintPrefs.getBoolean(it, false) }
        return MeVoiceprintStatusDefaultPolicy.resolve(
            serverEnabled = overview?.voiceprint?.enabled,
            serverStatus = overview?.voiceprint?.status,
            profileStatus = selfProfiles.firstOrNull { it.isActiveSelfProfile() }?.status,
            hasVoiceprint = selfProfiles.any { it.isActiveSelfProfile() },
            stored = storedValue,
        )
    }

    /**
     * Gathers the refresh policy's inputs: the overview's server flags, the first active SELF
     * profile's status, whether any active SELF profile exists, and the stored preference.
     */
    private fun resolveVoiceprintStatusForRefresh(
        overview: MineOverviewDto?,
        selfProfiles: List<VoiceprintProfileDto>,
        preferenceUserKey: String?,
        profileLoadSucceeded: Boolean,
    ): MeVoiceprintStatusDefaultPolicy.RefreshResolution =
        MeVoiceprintStatusDefaultPolicy.resolveForRefresh(
            serverEnabled = overview?.voiceprint?.enabled,
            serverStatus = overview?.voiceprint?.status,
            profileStatus = selfProfiles.firstOrNull { it.isActiveSelfProfile() }?.status,
            hasVoiceprint = selfProfiles.any { it.isActiveSelfProfile() },
            stored = storedVoiceprintStatusEnabled(preferenceUserKey),
            profileLoadSucceeded = profileLoadSucceeded,
        )

    /**
     * contains is checked first so that a missing key yields null instead of the false default.
     * This lets callers tell "never stored" apart from a stored false.
     */
    private fun storedVoiceprintStatusEnabled(preferenceUserKey: String?): Boolean? =
        preferenceUserKey
            ?.let(::voiceprintStatusEnabledKey)
            ?.takeIf(voiceprintPrefs::contains)
            ?.let { voiceprintPrefs.getBoolean(it, false) }

    /**
     * Without a key nothing is written. apply saves the value in the background.
     */
    private fun persistVoiceprintStatusEnabled(preferenceUserKey: String?, enabled: Boolean) {
        val key = preferenceUserKey?.let(::voiceprintStatusEnabledKey) ?: return
        voiceprintPrefs.edit().putBoolean(key, enabled).apply()
    }

    /**
     * Sets both the status text and the enabled flag of the voiceprint summary, creating the entry
     * when it is missing.
     */
    private fun MineOverviewDto.withVoiceprintEnabled(enabled: Boolean): MineOverviewDto =
        copy(
            voiceprint = (voiceprint ?: MineEntrySummaryDto()).copy(
                status = if (enabled) "ACTIVE" else "INACTIVE",
                enabled = enabled,
            ),
        )

    /**
     * Per-user key; for example, user key "u1" gives voiceprint_status_enabled_u1.
     */
    private fun voiceprintStatusEnabledKey(userKey: String): String = "voiceprint_status_enabled_$userKey"

    private fun shouldShowIndustryRolePlaceholders(user: UserMeEntityDto?, overview: MineOverviewDto?): Boolean =
        MeIndustryRoleDisplayPolicy.shouldShowPlaceholders(user, overview)

    /**
     * Order: message, then msg, then the fallback, skipping blank strings. It is internal because
     * LoginDeviceUpdateAction uses it.
     */
    internal fun simpleBizMessage(res: SimpleBizResponse, fallback: String): String =
        res.message?.takeIf { it.isNotBlank() } ?: res.msg?.takeIf { it.isNotBlank() } ?: fallback

    /**
     * Lower-cases the trimmed message and checks the keyword groups in order: occupied, then
     * length, then format. The first group with a hit decides, so a message holding both a
     * duplicate keyword and a length keyword is Occupied.
     */
    private fun homepageSetupError(message: String): HomepageSetupError {
        val normalized = message.trim().lowercase()
        return when {
            normalized.contains("占用") ||
                normalized.contains("已存在") ||
                normalized.contains("冲突") ||
                normalized.contains("重复") ||
                normalized.contains("duplicate") ||
                normalized.contains("uk_homepage_name") ||
                normalized.contains("unique") -> HomepageSetupError.Occupied
            normalized.contains("长度") ||
                normalized.contains("length") ||
                normalized.contains("too long") ||
                normalized.contains("too short") -> HomepageSetupError.Length
            normalized.contains("格式") ||
                normalized.contains("字符") ||
                normalized.contains("非法") ||
                normalized.contains("支持") ||
                normalized.contains("format") ||
                normalized.contains("invalid") ||
                normalized.contains("reserved") ||
                normalized.contains("保留") -> HomepageSetupError.Format
            else -> HomepageSetupError.Unknown
        }
    }

    // Prefers the entity message, then the response message, then msg; blank values are skipped.
    private fun feedbackMessage(res: UserFeedbackResponse, fallback: String): String {
        return res.entity?.message?.takeIf { it.isNotBlank() }
            ?: res.message?.takeIf { it.isNotBlank() }
            ?: res.msg?.takeIf { it.isNotBlank() }
            ?: fallback
    }

    // Returns null for blank input or a phone-like value that is not a valid mainland number.
    private fun parseFeedbackContact(contactWay: String): FeedbackContact? {
        val trimmed = contactWay.trim()
        if (trimmed.isBlank()) return null
        // Phone-like input must match PHONE_CN after normalising. Any other text is accepted as it
        // is and becomes contactEmail only when it matches EMAIL; for example, "abc" gives
        // contactWay "abc" with no email and no phone.
        if (looksLikePhoneContact(trimmed)) {
            val phone = normalizeChinesePhone(trimmed)
            if (!PHONE_CN.matches(phone)) return null
            return FeedbackContact(phone, null, phone)
        }

        val email = trimmed.takeIf { EMAIL.matches(it) }
        return FeedbackContact(trimmed, email, null)
    }

    /**
     * Ignoring whitespace, the text must have at least one digit and contain only digits and + - (
     * ). For example, "+86 (139) 1234-5678" qualifies and "wx123" does not.
     */
    private fun looksLikePhoneContact(contactWay: String): Boolean {
        val compact = contactWay.filterNot { it.isWhitespace() }
        return compact.any(Char::isDigit) &&
            compact.all { it.isDigit() || it == '+' || it == '-' || it == '(' || it == ')' }
    }

    // Keeps only digits and strips a leading "86" country code from 13-digit numbers.
    private fun normalizeChinesePhone(phone: String): String {
        // Example: "+86 139 1234 5678" becomes "8613912345678", which has 13 digits, so it returns
        // "13912345678". A 12-digit "861391234567" is returned unchanged.
        val digits = phone.filter(Char::isDigit)
        return if (digits.length == 13 && digits.startsWith("86")) {
            digits.drop(2)
        } else {
            digits
        }
    }

    private companion object {
        const val VOICEPRINT_PREFS_NAME = "me_voiceprint_preferences"
        const val VOICEPRINT_FAILURE_MESSAGE = "声纹采集失败，请重新录制"
        const val VOICEPRINT_STATUS_UPDATE_FAILURE_MESSAGE = "声纹设置保存失败"
        const val VOICEPRINT_STATUS_ENABLED_KEY_PREFIX = "voiceprint_status_enabled"
        const val ACCOUNT_CANCEL_SCENE = "ACCOUNT_CANCEL"
        /**
         * Limits both the sampling loop and the final longest avatar edge.
         */
        const val AVATAR_MAX_EDGE_PX = 512
        const val AVATAR_JPEG_QUALITY = 85
        const val VOICEPRINT_CONTENT_TYPE = "audio/mp4"
        const val MAX_FEEDBACK_CONTENT_LENGTH = 500
        /**
         * Requires a local part, an @, a domain containing a dot, and a final part of at least two
         * letters.
         */
        val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        /**
         * Accepts exactly 11 digits, starting with 1 and with a second digit from 3 to 9.
         */
        val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }
}
