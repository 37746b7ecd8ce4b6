package com.bean.client.me.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.UserMeUpdateRequestDto
import com.bean.client.data.remote.dto.WeChatBindResponse
import com.bean.client.me.data.MeRepository
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val meRepository = MeRepository(application)
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state.asStateFlow()

    private fun handleOAuthResponse(
        platform: OAuthPlatform,
        res: WeChatBindResponse,
        successMessage: String,
        failureMessage: String,
        verifyTokenForConfirm: String?
    ) {
        // Either the "10000" code or a true success flag counts as success.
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
            // Without a bind attempt token the rebind cannot be confirmed, so only a message is
            // shown and no pending confirmation is stored.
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
            setOAuthBinding(
                platform,
                binding = false,
                pendingConfirm = PendingOAuthConfirm(
                    platform = platform,
                    conflictMessage = suggestedMessage,
                    verifyToken = verifyTokenForConfirm,
                    bindAttemptToken = bindAttemptToken
                )
            )
            return
        }
        // On success any existing pending confirmation is kept, because clearPending stays false.
        // refresh() then reloads the user.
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

    private fun setOAuthBinding(
        platform: OAuthPlatform,
        binding: Boolean,
        statusMessage: String? = null,
        pendingConfirm: PendingOAuthConfirm? = null,
        clearPending: Boolean = false
    ) {
        // Every call clears error and replaces message with statusMessage, so a null statusMessage
        // clears the message.
        _state.update { s ->
            // A new confirmation replaces the pending one; without one the current pending confirmation is kept
            val pending = when {
                clearPending -> null
                pendingConfirm == null -> s.pendingOAuthConfirm
                else -> pendingConfirm
            }
            when (platform) {
                OAuthPlatform.WECHAT -> s.copy(
                    error = null,
                    message = statusMessage,
                    weChatBinding = binding,
                    pendingOAuthConfirm = pending
                )
                OAuthPlatform.DINGTALK -> s.copy(
                    error = null,
                    message = statusMessage,
                    dingTalkBinding = binding,
                    pendingOAuthConfirm = pending
                )
                OAuthPlatform.FEISHU -> s.copy(
                    error = null,
                    message = statusMessage,
                    feishuBinding = binding,
                    pendingOAuthConfirm = pending
                )
            }
        }
    }

    fun updateAvatarFromUri(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(isUploadingAvatar = true, error = null) }
            val app = getApplication<Application>()
            // The millisecond timestamp makes each upload's cache file name distinct.
            val uploadName = "avatar_${System.currentTimeMillis()}.jpeg"
            // Decoding, scaling and writing the file all run off the main thread.
            val uploadFileResult = withContext(Dispatchers.IO) {
                runCatching { createAvatarUploadFile(app, uri, uploadName).absolutePath }
            }
            uploadFileResult.onFailure { err ->
                _state.update {
                    it.copy(
                        isUploadingAvatar = false,
                        message = err.message ?: "上传失败"
                    )
                }
                return@launch
            }
            // The failure case has already returned, so this never throws.
            val uploadedAvatar = uploadFileResult.getOrThrow()
            try {
                val res = meRepository.updateUserMe(
                    UserMeUpdateRequestDto(avatar = uploadedAvatar)
                )
                // An expired login is checked before success, so it ends the session instead of
                // showing a failure message. A blank code falls back to the "login_required" tag.
                if (AuthFailureDetector.isLoginRequiredCode(res.code)) {
                    markSessionExpired("me_update_user_me_avatar_${res.code.orEmpty().ifBlank { "login_required" }}")
                    return@launch
                }
                val isSuccess = res.code == "10000" || res.success == true
                if (!isSuccess) {
                    _state.update {
                        it.copy(
                            isUploadingAvatar = false,
                            message = res.message?.takeIf { msg -> msg.isNotBlank() }
                                ?: res.msg?.takeIf { msg -> msg.isNotBlank() }
                                ?: "头像更新失败"
                        )
                    }
                    return@launch
                }
                _state.update { s ->
                    val nextUser = res.entity ?: s.user?.copy(avatar = uploadedAvatar)
                    val nextOverview = s.overview?.let { overview -> overview.copy(user = nextUser ?: overview.user) }
                    s.copy(
                        isUploadingAvatar = false,
                        message = null,
                        user = nextUser,
                        overview = nextOverview
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isUploadingAvatar = false,
                        message = e.message ?: "头像更新失败"
                    )
                }
            }
        }
    }

    private fun createAvatarUploadFile(app: Application, uri: Uri, uploadName: String): File {
        val resolver = app.contentResolver
        // This pass reads only the dimensions without allocating pixels. That stream is used up,
        // so the real decode at 194 opens the Uri a second time.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: throw IllegalArgumentException("无法读取图片"))
            .use { BitmapFactory.decodeStream(it, null, bounds) }
        val width = bounds.outWidth
        val height = bounds.outHeight
        // A failed bounds decode leaves outWidth and outHeight non-positive, so this is the only
        // check that the Uri holds a decodable image.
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
        val outFile = File(app.cacheDir, "avatar_upload_$uploadName")
        FileOutputStream(outFile).use { out ->
            val ok = scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            if (!ok) {
                throw IllegalStateException("头像压缩失败")
            }
        }
        // scaleAvatarBitmap may return the same instance it was given, so it is recycled only
        // once.
        if (scaled !== sampled) {
            scaled.recycle()
        }
        sampled.recycle()
        return outFile
    }

    private fun avatarSampleSize(width: Int, height: Int): Int {
        var sample = 1
        val targetBox = 512
        // Example: 4000x3000 gives w=2000, h=1500, so sample goes 1, 2, 4 and stops at 500/750.
        // The decode is then 1000x750. Each sampled side stays at about 512 or more, and images
        // under about 1024 on a side keep sample 1.
        var w = width / 2
        var h = height / 2
        while (w / sample >= targetBox && h / sample >= targetBox) {
            sample *= 2
        }
        return sample.coerceAtLeast(1)
    }
}
