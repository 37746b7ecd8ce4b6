package com.bean.client.me.ui

import com.bean.client.data.remote.dto.VoiceprintProfileDto

private const val SELF_VOICEPRINT_PROFILE_TYPE = "SELF"

/**
 * The type must be SELF in any letter case. A null or blank status still counts as active, so only
 * DELETED excludes a profile.
 */
private fun VoiceprintProfileDto.isActiveSelfProfile(): Boolean =
    profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true) &&
        (status?.trim().orEmpty()).let { state -> !state.equals("DELETED", ignoreCase = true) }

/**
 * Only the first SELF profile is renamed. If there is none, the original list is returned
 * unchanged.
 */
private fun List<VoiceprintProfileDto>.withSelfVoiceprintDisplayName(displayName: String): List<VoiceprintProfileDto> {
    var replaced = false
    return map { profile ->
        if (!replaced && profile.profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true)) {
            replaced = true
            profile.copy(displayName = displayName)
        } else {
            profile
        }
    }.let { updated -> if (replaced) updated else this }
}

/**
 * Only the first SELF profile changes status. If there is none, the original list is returned
 * unchanged.
 */
private fun List<VoiceprintProfileDto>.withSelfVoiceprintStatusEnabled(enabled: Boolean): List<VoiceprintProfileDto> {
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
 * The first entry that matches by trimmed profileId or by SELF type is replaced, and its null
 * fields are filled from the old entry. If nothing matches, the profile is appended.
 */
private fun List<VoiceprintProfileDto>.withUpdatedSelfVoiceprint(updatedProfile: VoiceprintProfileDto): List<VoiceprintProfileDto> {
    val targetProfileId = updatedProfile.profileId?.trim().orEmpty()
    var replaced = false
    return map { profile ->
        val sameProfileId = targetProfileId.isNotEmpty() && profile.profileId?.trim() == targetProfileId
        val sameSelfProfile = profile.profileType.equals(SELF_VOICEPRINT_PROFILE_TYPE, ignoreCase = true)
        if (!replaced && (sameProfileId || sameSelfProfile)) {
            replaced = true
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
