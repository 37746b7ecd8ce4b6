package com.bean.client.home.ui

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsCodeScene
import com.bean.client.data.session.SessionRepository
import com.bean.client.home.domain.HomeCard
import com.bean.client.home.domain.HomeCardPayload
import com.bean.client.home.domain.HomePageContent
import com.bean.client.home.domain.HomeRecordsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val recordsRepository: HomeRecordsRepository,
    private val notificationBadgeStore: NotificationUnreadBadgeStore,
    private val sessionRepository: SessionRepository,
    private val authApi: AuthApiService,
    private val userApi: UserApiService,
) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()
    private var refreshJob: Job? = null
    private var lastRefreshElapsedMs: Long? = null
    private var phonePromptCheckJob: Job? = null
    private var phoneBindCountdownJob: Job? = null

    init {
        viewModelScope.launch {
            notificationBadgeStore.visibleUnreadCount.collect { unreadCount ->
                updateVisibleNotificationUnreadCount(unreadCount)
            }
        }
        viewModelScope.launch {
            sessionRepository.accessTokenFlow.collect { accessToken ->
                val hasLoginSession = !accessToken.isNullOrBlank()
                _state.update { current ->
                    if (hasLoginSession) {
                        current.copy(hasLoginSession = true)
                    } else {
                        // Logging out resets the whole phone binding state, including skipped and
                        // completed, so the next login is checked from scratch.
                        current.copy(hasLoginSession = false, phoneBinding = HomePhoneBindingState())
                    }
                }
                if (hasLoginSession) {
                    checkPhoneBindingPrompt()
                } else {
                    // Stops any in-flight prompt check and any running resend countdown that
                    // belong to the old session.
                    phonePromptCheckJob?.cancel()
                    phoneBindCountdownJob?.cancel()
                }
            }
        }
        // The first load is forced, so the refresh policy cannot skip it.
        requestRefresh(manualRefresh = false, isInitialLoad = true, force = true)
    }

    /**
     * Not forced, so HomeRefreshPolicy may skip it within its window.
     */
    fun refresh() = requestRefresh(manualRefresh = false, isInitialLoad = false, force = false)

    fun refreshAfterExternalNavigation() = requestRefresh(manualRefresh = false, isInitialLoad = false, force = true)

    /**
     * Forced and marked manual, so the pull indicator reflects this request.
     */
    fun refreshFromUserPull() = requestRefresh(manualRefresh = true, isInitialLoad = false, force = true)

    private fun requestRefresh(
        manualRefresh: Boolean,
        isInitialLoad: Boolean,
        force: Boolean,
    ) {
        // Monotonic clock, so wall-clock changes cannot shorten or extend the throttle window.
        val now = SystemClock.elapsedRealtime()
        val refreshActive = refreshJob?.isActive == true
        if (
            !HomeRefreshPolicy.shouldStartRefresh(
                nowElapsedMs = now,
                lastRefreshElapsedMs = lastRefreshElapsedMs,
                requestInFlight = refreshActive,
                force = force,
            )
        ) {
            // The refresh is not restarted, but if one is already running and the user pulled, the
            // indicator is switched to the manual style so the pull gesture shows progress.
            if (refreshActive && manualRefresh) {
                _state.update {
                    it.copy(
                        loading = true,
                        manualRefreshLoading = true,
                        initialLoad = false,
                    )
                }
            }
            return
        }

        // Recorded when the refresh starts, not when it ends, so the throttle window counts from
        // the start and also applies after a failed fetch.
        lastRefreshElapsedMs = now
        val job =
            viewModelScope.launch {
                _state.update {
                    it.copy(
                        loading = true,
                        manualRefreshLoading = manualRefresh,
                        initialLoad = isInitialLoad,
                        errorMessage = null,
                    )
                }
                recordsRepository
                    .fetchHomeContent()
                    .onSuccess { content ->
                        _state.update {
                            it.copy(
                                loading = false,
                                manualRefreshLoading = false,
                                initialLoad = false,
                                content = content.withNotificationUnread(notificationBadgeStore.currentVisibleUnreadCount),
                                errorMessage = null,
                            )
                        }
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                loading = false,
                                manualRefreshLoading = false,
                                initialLoad = false,
                                errorMessage = NetworkErrorMessages.forThrowable(appContext, throwable),
                            )
                        }
                    }
            }
        refreshJob = job
        // Only clear the reference if it still points at this job, so a job that finishes late
        // cannot null out a newer refresh that replaced it.
        job.invokeOnCompletion {
            if (refreshJob === job) {
                refreshJob = null
            }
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

    fun phoneBindingPromptShown() {
        _state.update { current ->
            current.copy(phoneBinding = current.phoneBinding.copy(visible = true))
        }
    }

    /**
     * The skipped flag is passed to shouldShowPrompt on later checks in this session. Send and
     * bind flags are cleared along with it.
     */
    fun skipPhoneBindingPrompt() {
        _state.update { current ->
            current.copy(
                phoneBinding =
                    current.phoneBinding.copy(
                        visible = false,
                        skipped = true,
                        sendingCode = false,
                        binding = false,
                    ),
            )
        }
    }

    fun sendPhoneBindingSms(
        phone: String,
        onResult: (String) -> Unit,
    ) {
        // Validation and the request both use the normalized number.
        val normalized = HomePhoneBindingPromptPolicy.normalizeChinesePhone(phone)
        if (!HomePhoneBindingPromptPolicy.isValidChinesePhone(normalized)) {
            onResult("请输入正确手机号")
            return
        }
        val current = _state.value.phoneBinding
        // Ignores repeat taps while a send is running or the resend countdown is above zero.
        if (current.sendingCode || current.countdownSeconds > 0) return

        viewModelScope.launch {
            _state.update { it.copy(phoneBinding = it.phoneBinding.copy(sendingCode = true)) }
            try {
                val response =
                    authApi.sendAuthenticatedSmsCode(
                        SmsCodeRequestDto(
                            phone = normalized,
                            scene = SmsCodeScene.BIND_NEW_PHONE.apiValue,
                        ),
                    )
                if (response.code == "10000" || response.success == true) {
                    onResult("验证码已发送")
                    // The countdown starts only after the server accepts the send, so a failed
                    // send can be retried at once.
                    startPhoneBindCountdown()
                } else {
                    onResult(simpleBizMessage(response.message, response.msg, "验证码发送失败"))
                }
            } catch (throwable: Exception) {
                onResult(NetworkErrorMessages.forThrowable(appContext, throwable))
            } finally {
                // Runs on success, business failure and exception alike, so the send button is
                // always re-enabled.
                _state.update { it.copy(phoneBinding = it.phoneBinding.copy(sendingCode = false)) }
            }
        }
    }

    fun bindPhoneFromPrompt(
        phone: String,
        smsCode: String,
        onResult: (String) -> Unit,
    ) {
        val normalized = HomePhoneBindingPromptPolicy.normalizeChinesePhone(phone)
        val code = smsCode.trim()
        if (!HomePhoneBindingPromptPolicy.isValidChinesePhone(normalized)) {
            onResult("请输入正确手机号")
            return
        }
        if (code.isBlank()) {
            onResult("请输入验证码")
            return
        }
        if (_state.value.phoneBinding.binding) return

        viewModelScope.launch {
            _state.update { it.copy(phoneBinding = it.phoneBinding.copy(binding = true)) }
            try {
                val response =
                    userApi.bindPhone(
                        PhoneBindRequestDto(
                            phone = normalized,
                            smsCode = code,
                        ),
                    )
                if (response.code == "10000" || response.success == true) {
                    onResult("手机号已绑定")
                    _state.update { current ->
                        current.copy(
                            phoneBinding =
                                current.phoneBinding.copy(
                                    visible = false,
                                    completed = true,
                                    binding = false,
                                ),
                        )
                    }
                    // Uses the non-forced path, so the refresh policy may skip it if a refresh ran
                    // recently.
                    refresh()
                } else {
                    onResult(simpleBizMessage(response.message, response.msg, "手机号绑定失败，请稍后重试"))
                }
            } catch (throwable: Exception) {
                onResult(NetworkErrorMessages.forThrowable(appContext, throwable))
            } finally {
                _state.update { it.copy(phoneBinding = it.phoneBinding.copy(binding = false)) }
            }
        }
    }

    private fun checkPhoneBindingPrompt() {
        val current = _state.value.phoneBinding
        // A check already in flight is left to finish; repeated token emissions do not start a
        // second one.
        if (current.checking) return
        phonePromptCheckJob?.cancel()
        phonePromptCheckJob =
            viewModelScope.launch {
                _state.update { it.copy(phoneBinding = it.phoneBinding.copy(checking = true)) }
                // Any failure of the profile call gives null here, and the phone then comes from
                // the session snapshot.
                val response = runCatching { userApi.userMe() }.getOrNull()
                // A response counts as successful when the code is "10000" or the success flag is
                // true. The send and bind calls use the same rule.
                val meSuccess = response?.takeIf { it.code == "10000" || it.success == true }
                val phone = meSuccess?.entity?.phone ?: sessionRepository.currentLoginSnapshotPhone()
                _state.update { state ->
                    val shouldShow =
                        HomePhoneBindingPromptPolicy.shouldShowPrompt(
                            hasLoginSession = state.hasLoginSession,
                            phone = phone,
                            skipped = state.phoneBinding.skipped,
                            completed = state.phoneBinding.completed,
                            visible = state.phoneBinding.visible,
                        )
                    // Visible and completed are only ever switched on here and never cleared, so a
                    // check cannot hide a prompt that is already showing.
                    state.copy(
                        phoneBinding =
                            state.phoneBinding.copy(
                                checking = false,
                                visible = state.phoneBinding.visible || shouldShow,
                                completed = state.phoneBinding.completed || HomePhoneBindingPromptPolicy.hasBoundPhone(phone),
                            ),
                    )
                }
            }
    }

    private fun startPhoneBindCountdown(seconds: Int = 60) {
        // Cancelling first keeps two loops from each subtracting a second every tick.
        phoneBindCountdownJob?.cancel()
        _state.update { it.copy(phoneBinding = it.phoneBinding.copy(countdownSeconds = seconds)) }
        phoneBindCountdownJob =
            viewModelScope.launch {
                // With the default of 60 the loop runs about 60 ticks of one second. It ends once
                // the count reaches zero.
                while (_state.value.phoneBinding.countdownSeconds > 0) {
                    delay(1000)
                    _state.update { current ->
                        current.copy(
                            phoneBinding =
                                current.phoneBinding.copy(
                                    countdownSeconds = (current.phoneBinding.countdownSeconds - 1).coerceAtLeast(0),
                                ),
                        )
                    }
                }
            }
    }

    private fun HomePageContent.withNotificationUnread(unreadCount: Int): HomePageContent {
        return copy(cards = cards.withNotificationUnread(unreadCount))
    }

    private fun updateVisibleNotificationUnreadCount(unreadCount: Int) {
        _state.update { current ->
            current.copy(content = current.content.withNotificationUnread(unreadCount))
        }
    }

    /**
     * Only cards with a Hero payload carry the unread count. Other cards are returned unchanged,
     * and negative counts are clamped to 0.
     */
    private fun List<HomeCard>.withNotificationUnread(unreadCount: Int): List<HomeCard> =
        map { card ->
            val payload = card.payload as? HomeCardPayload.Hero
            if (payload == null) {
                card
            } else {
                card.copy(
                    payload =
                        payload.copy(
                            hero =
                                payload.hero.copy(
                                    unreadNotificationCount = unreadCount.coerceAtLeast(0),
                                ),
                        ),
                )
            }
        }

    private fun simpleBizMessage(
        message: String?,
        msg: String?,
        fallback: String,
    ): String {
        return when {
            // message takes priority over msg. A blank value counts as missing, and the fallback
            // is used when both are blank.
            !message.isNullOrBlank() -> message
            !msg.isNullOrBlank() -> msg
            else -> fallback
        }
    }
}
