package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {
    private val meRepository = MeRepository()
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    /** 更新当前用户自录声纹显示名称。 */
    fun updateSelfVoiceprintDisplayName(
        displayName: String,
        onComplete: (Boolean) -> Unit,
    ) {
        // Whitespace-only names become null and are rejected. Only the trimmed text is sent and
        // stored.
        val pure = displayName.trim().takeIf { it.isNotEmpty() }
        val currentState = _state.value
        // This checks a snapshot taken before launching. Rename and delete share these busy flags,
        // so a rename cannot start while either is in flight. Every rejection reports false.
        if (pure == null || !currentState.loggedIn || currentState.voiceprintSubmitting || currentState.voiceprintDeleting) {
            onComplete(false)
            return
        }
        viewModelScope.launch {
            _state.update {
                it.copy(
                    voiceprintSubmitting = true,
                    voiceprintEnrollStatus = null,
                    error = null,
                )
            }
            try {
                val envelope = meRepository.updateSelfVoiceprintDisplayName(pure)
                if (AuthFailureDetector.isLoginRequiredCode(envelope.code)) {
                    // This builds the reason tag: a code "401" gives "me_voiceprint_update_401",
                    // and a null or blank code gives "me_voiceprint_update_login_required".
                    markSessionExpired("me_voiceprint_update_${envelope.code.orEmpty().ifBlank { "login_required" }}")
                    onComplete(false)
                    return@launch
                }
                if (!isBizSuccess(envelope)) {
                    _state.update {
                        it.copy(
                            voiceprintSubmitting = false,
                            voiceprintEnrollStatus = bizMessage(envelope, "声纹名称修改失败"),
                        )
                    }
                    onComplete(false)
                    return@launch
                }
                // A null result means no list was reloaded, which triggers the local rename below.
                val refreshedProfiles = loadSelfVoiceprintsOrEmpty()
                _state.update {
                    // Without a reloaded list, rename the entry in the current list locally.
                    val nextProfiles = refreshedProfiles
                        ?: withSelfVoiceprintDisplayName(it.selfVoiceprints, pure)
                    it.copy(
                        voiceprintLoading = false,
                        voiceprintSubmitting = false,
                        voiceprintEnrollStatus = "声纹名称已更新",
                        selfVoiceprints = nextProfiles,
                    )
                }
                // The caller hears of success before the full refresh(), so it does not wait on
                // that reload.
                onComplete(true)
                refresh()
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        voiceprintSubmitting = false,
                        voiceprintEnrollStatus = NetworkErrorMessages.forThrowable(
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
        // Only an in-flight delete blocks a new one. The login state and voiceprintSubmitting are
        // not checked here.
        if (currentState.voiceprintDeleting) return
        viewModelScope.launch {
            _state.update { it.copy(voiceprintDeleting = true, voiceprintEnrollStatus = null, error = null) }
            try {
                // The id already in state is preferred. It is trimmed so that a blank id falls
                // through to the lookup.
                val profileId = _state.value.selfVoiceprint?.profileId?.trim().orEmpty()
                    .ifBlank {
                        // No profile id in state: reload the list and pick the active self profile.
                        val refreshedProfiles = loadSelfVoiceprintsOrEmpty() ?: return@launch
                        // The active self profile wins, then any profile whose type is "SELF" in
                        // any letter case.
                        val targetProfile = refreshedProfiles.firstOrNull { profile -> profile.isActiveSelfProfile() }
                            ?: refreshedProfiles.firstOrNull { profile ->
                                profile.profileType.equals("SELF", ignoreCase = true)
                            }
                        targetProfile?.profileId?.trim().orEmpty()
                            .ifBlank {
                                // No usable id was found, so the reloaded list is still stored and
                                // the busy flags are cleared.
                                _state.update {
                                    it.copy(
                                        voiceprintLoading = false,
                                        voiceprintDeleting = false,
                                        selfVoiceprints = refreshedProfiles,
                                        voiceprintEnrollStatus = "未找到声纹，请刷新后再试。",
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
                if (!isBizSuccess(envelope)) {
                    _state.update {
                        it.copy(
                            voiceprintDeleting = false,
                            voiceprintEnrollStatus = bizMessage(envelope, "声纹清除失败"),
                        )
                    }
                    return@launch
                }
                // After a successful delete, the whole list is replaced from the server rather
                // than edited locally.
                val refreshedProfiles = loadSelfVoiceprintsOrEmpty() ?: return@launch
                _state.update {
                    it.copy(
                        voiceprintLoading = false,
                        voiceprintDeleting = false,
                        voiceprintEnrollStatus = "声纹已清除",
                        selfVoiceprints = refreshedProfiles,
                    )
                }
                refresh()
            } catch (e: Exception) {
                // This also handles failures from the lookup reload inside the id resolution.
                _state.update {
                    it.copy(
                        voiceprintDeleting = false,
                        voiceprintEnrollStatus = NetworkErrorMessages.forThrowable(
                            getApplication(),
                            e,
                        ),
                    )
                }
            }
        }
    }
}
