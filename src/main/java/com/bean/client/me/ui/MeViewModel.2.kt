package com.bean.client.me.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.dto.IndustryRoleOptionItemDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import com.bean.client.me.data.PersonalLexiconRepository
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.text.Regex

@HiltViewModel
class MeViewModel @Inject constructor(
    application: Application,
    private val meRepository: MeRepository,
    private val weChatAuthLauncher: WeChatAuthLauncher,
    private val dingTalkAuthLauncher: DingTalkAuthLauncher,
    private val feishuAuthLauncher: FeishuAuthLauncher,
    private val sessionRepository: SessionRepository,
    private val notificationBadgeStore: NotificationUnreadBadgeStore,
    private val thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    private val personalLexiconRepository: PersonalLexiconRepository,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()
    private val voiceprintPrefs = application.getSharedPreferences(
        VOICEPRINT_PREFS_NAME,
        Context.MODE_PRIVATE,
    )
    private var cachedIndustryRoleOptions: List<IndustryRoleOptionItemDto> = emptyList()
    private var nicknameOverride: String? = null
    private var pendingRefreshAccessToken: String? = null
    private var refreshJob: Job? = null
    private var voiceprintStateSessionToken: String? = null
    private var voiceprintPreferenceUserKey: String? = null

    init {
        viewModelScope.launch {
            notificationBadgeStore.visibleUnreadCount.collect { unreadCount ->
                _state.update {
                    it.copy(
                        notificationUnreadCount = unreadCount,
                    )
                }
            }
        }
        refreshThirdPartySecureConfig()
        observeSessionChanges()
        refreshCacheSize()
    }

    private fun observeSessionChanges() {
        viewModelScope.launch {
            sessionRepository.accessTokenFlow
                .distinctUntilChanged()
                .collect { accessToken ->
                    if (accessToken.isNullOrBlank()) {
                        clearStateForNewSession()
                        return@collect
                    }

                    _state.update {
                        it.copy(
                            isVoiceprintStatusLoading = true,
                            hasLoadedVoiceprintStatus = false,
                            isVoiceprintRegistered = false,
                            personalLexicon = emptyList(),
                            smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                            isSmsNotificationAuthStatusLoading = true,
                            hasLoadedSmsNotificationAuthStatus = false,
                        )
                    }
                    refresh()
                }
        }
    }

    private fun clearStateForNewSession() {
        voiceprintPreferenceUserKey = null
        _state.update {
            it.copy(
                isLoading = true,
                isUserInfoLoading = true,
                errorMessage = null,
                userInfoLoadFailurePrompt = false,
                nickname = null,
                avatarUrl = null,
                availableIndustryOptions = emptyList(),
                availableRoleOptions = emptyList(),
                thirdPartyBindings = emptyList(),
                phoneNumberDisplay = null,
                isVoiceprintStatusLoading = true,
                hasLoadedVoiceprintStatus = false,
                isVoiceprintRegistered = false,
                hasLoadedSmsNotificationAuthStatus = false,
                personalLexicon = emptyList(),
                smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
                isSmsNotificationAuthStatusLoading = true,
                isVoiceprintEnabled = true,
            )
        }
    }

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

    private fun refreshThirdPartySecureConfig() {
        _state.update {
            it.copy(
                isWeChatOpenPlatformAvailable = thirdPartySecureConfigRepository.cachedConfig().weChat.openPlatformAvailable,
            )
        }
        viewModelScope.launch {
            val config = thirdPartySecureConfigRepository.refresh()
            _state.update { it.copy(isWeChatOpenPlatformAvailable = config.weChat.openPlatformAvailable) }
        }
    }

    fun refreshCacheSize() {
        viewModelScope.launch {
            val appContext = getApplication<Application>()
            val snapshot = AppCacheCleaner.snapshot(appContext)
            _state.update {
                it.copy(
                    appCacheCleanableBytes = snapshot.cleanableBytes,
                    appCacheDisplayText = snapshot.displayText,
                )
            }
        }
    }

    private companion object {
        const val VOICEPRINT_PREFS_NAME = "me_voiceprint_preferences"
        const val VOICEPRINT_FAILURE_MESSAGE = "声纹采集失败，请重新录制"
        const val VOICEPRINT_STATUS_UPDATE_FAILURE_MESSAGE = "声纹设置保存失败"
        const val VOICEPRINT_STATUS_ENABLED_KEY_PREFIX = "voiceprint_status_enabled"
        const val ACCOUNT_CANCEL_SCENE = "ACCOUNT_CANCEL"
        const val AVATAR_MAX_EDGE_PX = 512
        const val AVATAR_JPEG_QUALITY = 85
        const val VOICEPRINT_CONTENT_TYPE = "audio/mp4"
        const val MAX_FEEDBACK_CONTENT_LENGTH = 500
        val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        val PHONE_CN = Regex("^1[3-9]\\d{9}$")
    }
}
