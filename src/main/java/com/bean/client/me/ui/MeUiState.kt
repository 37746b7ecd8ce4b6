/*
 * Holds, in one immutable value, everything a screen shows about the signed-in user: load and
 * per-action busy flags, error and status messages, the user and overview records, linked
 * identities and binding flags, counts, voiceprint profiles, SMS notification authorization, cache
 * size and a pending OAuth confirmation. The defaults describe a screen still loading with nobody
 * logged in. The chosen self voiceprint is worked out from the profile list on each read instead
 * of being stored.
 */
package com.bean.client.me.ui

import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.OAuthIdentityDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.remote.dto.UserMeEntityDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto

/**
 * recycleBinCount is nullable, so null stays distinct from a count of zero, while
 * notificationUnreadCount starts at 0. cacheSizeBytes and cacheSizeText are separate fields, and
 * nothing here keeps the two in step.
 */
data class MeUiState(
    val loading: Boolean = true,
    val loggedIn: Boolean = false,
    val savingProfile: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null,
    val userInfoLoadFailurePrompt: Boolean = false,
    val user: UserMeEntityDto? = null,
    val overview: MineOverviewDto? = null,
    val oauthIdentities: List<OAuthIdentityDto> = emptyList(),
    val placeholderIndustries: List<String> = emptyList(),
    val placeholderRoles: List<String> = emptyList(),
    val phoneBinding: Boolean = false,
    val weChatBinding: Boolean = false,
    val dingTalkBinding: Boolean = false,
    val feishuBinding: Boolean = false,
    val feedbackSubmitting: Boolean = false,
    val accountCancelling: Boolean = false,
    val notificationUnreadCount: Int = 0,
    val recycleBinCount: Int? = null,
    val voiceprintLoading: Boolean = false,
    val voiceprintSubmitting: Boolean = false,
    val voiceprintDeleting: Boolean = false,
    val voiceprintStatusEnabled: Boolean = false,
    val selfVoiceprints: List<VoiceprintProfileDto> = emptyList(),
    val smsNotificationAuthStatus: SmsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
    val smsNotificationPhoneAvailable: Boolean = true,
    val smsNotificationLoading: Boolean = false,
    val weChatOpenPlatformAvailable: Boolean = false,
    val cacheClearing: Boolean = false,
    val cacheSizeBytes: Long = 0L,
    val cacheSizeText: String = "0 B",
    val loggingOut: Boolean = false,
    val pendingOAuthConfirm: PendingOAuthConfirm? = null
) {
    // Prefers the active self profile, falling back to any profile of type SELF.
    val selfVoiceprint: VoiceprintProfileDto?
        get() = selfVoiceprints.firstOrNull(VoiceprintProfileDto::isActiveSelfProfile)
            ?: selfVoiceprints.firstOrNull { it.profileType.equals("SELF", ignoreCase = true) }
    // Runs both lookups of selfVoiceprint on every read, so an empty list, or one with no active
    // and no SELF profile, gives false.
    val hasSelfVoiceprint: Boolean get() = selfVoiceprint != null
}
