package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.UserFeedbackRequestDto
import com.bean.client.me.R
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(application: Application) : AndroidViewModel(application) {
    private val meRepository = AppContainer.meRepository(application)
    private val _state = MutableStateFlow(MeUiState())
    val state: StateFlow<MeUiState> = _state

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
        // The contact is resolved before any check runs, but content errors are reported first.
        // When a phone is required, only a valid number is kept and it fills both contactWay and
        // contactPhone.
        val contact = if (requirePhone) {
            val phone = FeedbackPhoneValidator.normalize(cleanContact).takeIf { FeedbackPhoneValidator.isValid(cleanContact) }
            phone?.let { FeedbackContact(contactWay = it, contactEmail = null, contactPhone = it) }
        } else {
            parseFeedbackContact(cleanContact)
        }
        if (cleanContent.isBlank()) {
            _state.update { it.copy(message = getApplication<Application>().getString(R.string.me_feedback_content_required)) }
            onResult(false)
            return
        }
        // The limit applies to the trimmed text, so surrounding whitespace never counts toward the
        // 500 characters.
        if (cleanContent.length > FEEDBACK_CONTENT_MAX) {
            _state.update { it.copy(message = getApplication<Application>().getString(R.string.me_feedback_content_too_long)) }
            onResult(false)
            return
        }
        if (cleanContact.isBlank()) {
            _state.update { it.copy(message = getApplication<Application>().getString(R.string.me_feedback_contact_required)) }
            onResult(false)
            return
        }
        // A null contact from either branch shows the phone-invalid message, even when no phone
        // was required.
        if (contact == null) {
            _state.update { it.copy(message = getApplication<Application>().getString(R.string.me_feedback_phone_invalid)) }
            onResult(false)
            return
        }
        // Rejects a second submission while one is in flight, without replacing the current
        // message.
        if (_state.value.feedbackSubmitting) {
            onResult(false)
            return
        }

        viewModelScope.launch {
            _state.update {
                it.copy(
                    error = null,
                    feedbackSubmitting = true
                )
            }
            try {
                val clientContext = ClientContextProvider(getApplication<Application>()).newContext()
                val deviceFields = buildMap {
                    put("scene", scene)
                    put("loggedIn", _state.value.loggedIn)
                    put("deviceModel", clientContext.deviceModel)
                    // Caller values go in last, so a key such as "scene" from extraJsonValues
                    // replaces the built-in one.
                    putAll(extraJsonValues)
                }
                val res = meRepository.submitFeedback(
                    UserFeedbackRequestDto(
                        content = cleanContent,
                        contactWay = contact.contactWay,
                        entryType = entryType,
                        sourcePage = sourcePage,
                        requestId = clientContext.requestId,
                        extJson = deviceFields,
                        contactEmail = contact.contactEmail,
                        contactPhone = contact.contactPhone
                    )
                )
                // Exits before the state update below. With a null or blank code the reason tag
                // reads "me_feedback_login_required".
                if (AuthFailureDetector.isLoginRequiredCode(res.code)) {
                    markSessionExpired("me_feedback_${res.code.orEmpty().ifBlank { "login_required" }}")
                    onResult(false)
                    return@launch
                }
                // Either the "10000" code or an explicit success flag counts as accepted.
                val ok = res.code == "10000" || res.success == true
                _state.update { current ->
                    current.copy(
                        loading = false,
                        message = if (ok) feedbackMessage(res, getApplication<Application>().getString(R.string.me_feedback_success_default)) else feedbackMessage(res, getApplication<Application>().getString(R.string.me_feedback_submit_failed)),
                        feedbackSubmitting = false
                    )
                }
                onResult(ok)
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        message = NetworkErrorMessages.forThrowable(getApplication<Application>(), e),
                        feedbackSubmitting = false
                    )
                }
                onResult(false)
            }
        }
    }

    fun confirmOAuthBinding(confirm: PendingOAuthConfirm) {
        // A blank bind attempt token cannot be confirmed, so no request is sent and the user is
        // asked to restart authorization.
        if (confirm.bindAttemptToken.isBlank()) {
            _state.update { current ->
                current.copy(message = "二次确认已失效，请重新发起授权")
            }
            return
        }
        // Ignores repeat taps while a bind for the same platform is still running.
        if (isOAuthBinding(confirm.platform)) return
        viewModelScope.launch {
            setOAuthBinding(confirm.platform, binding = true, clearPending = true)
            try {
                val cleanVerifyToken = confirm.verifyToken?.trim().orEmpty()
                // A blank or missing verify token means a plain bind. Otherwise the trimmed token
                // is sent as a rebind. Both requests replace any existing binding.
                val res = if (cleanVerifyToken.isBlank()) {
                    meRepository.bindOAuth(
                        OAuthBindingRequestDto(
                            bindAttemptToken = confirm.bindAttemptToken,
                            replaceExisting = true
                        )
                    )
                } else {
                    meRepository.rebindOAuth(
                        OAuthBindingRequestDto(
                            bindAttemptToken = confirm.bindAttemptToken,
                            replaceExisting = true,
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
                // Clears the in-progress flag so the platform can be retried after a network
                // error.
                setOAuthBinding(
                    platform = confirm.platform,
                    binding = false,
                    message = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
                )
            }
        }
    }

    private companion object {
        const val FEEDBACK_CONTENT_MAX = 500
    }
}
