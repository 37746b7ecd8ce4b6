package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.data.MeRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class MeViewModel(application: Application) : AndroidViewModel(application) {
    private val meRepository: MeRepository = MeRepository(application)

    private val _state = MutableStateFlow(MeUiState())

    /** 录入自己的声纹样本。 */
    fun enrollSelfVoiceprint(
        sampleFile: File,
        displayName: String?,
        existingProfileId: String?,
        onComplete: (Boolean) -> Unit
    ) {
        // A second request is dropped while one is still marked as submitting.
        if (_state.value.voiceprintSubmitting) return
        // A blank or missing name falls back to the trimmed nickname, then to a fixed default
        // label.
        val resolvedDisplayName = displayName
            ?.trim()
            ?.ifBlank { null }
            ?: displayNickname().trim().ifBlank { "我的声纹" }
        val uploadFileName = "voiceprint_${System.currentTimeMillis()}.m4a"
        viewModelScope.launch {
            _state.update { it.copy(voiceprintSubmitting = true, voiceprintMessage = null, voiceprintError = null) }
            try {
                val sample = withContext(Dispatchers.IO) {
                    meRepository.uploadVoiceprintSample(sampleFile, uploadFileName)
                }
                val response = meRepository.enrollSelfVoiceprint(
                    resolvedDisplayName,
                    sample,
                    existingProfileId
                )
                // This is checked before business success, so a login failure never shows the
                // generic failure message.
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    // A null or blank code still gives a distinct tag by using "login_required".
                    markSessionExpired("me_voiceprint_enroll_${response.code.orEmpty().ifBlank { "login_required" }}")
                    onComplete(false)
                    return@launch
                }
                if (!response.isBizSuccess) {
                    _state.update { it.copy(voiceprintSubmitting = false, voiceprintMessage = response.bizMessage("声纹采集失败，请重新录制")) }
                    onComplete(false)
                    return@launch
                }
                val voiceprints = loadSelfVoiceprintsOrEmpty()
                // A null list means reloading failed, so the caller is told the enrollment failed.
                if (voiceprints == null) {
                    onComplete(false)
                    return@launch
                }
                _state.update {
                    it.copy(
                        voiceprintSubmitting = false,
                        voiceprintsLoading = false,
                        voiceprintMessage = "声纹录入成功，后续生成结果会优先识别并展示你的发言。",
                        voiceprints = voiceprints
                    )
                }
                onComplete(true)
                // The caller hears success before the wider refresh starts.
                refresh()
            } catch (_: Exception) {
                _state.update { it.copy(voiceprintSubmitting = false, voiceprintMessage = "声纹采集失败，请重新录制") }
                onComplete(false)
            } finally {
                // The recorded sample is only needed for the upload; remove it on every path.
                withContext(Dispatchers.IO) {
                    // runCatching keeps a failed delete from throwing out of finally and replacing
                    // the outcome.
                    runCatching { sampleFile.delete() }
                }
            }
        }
    }

}
