package com.bean.client.me.ui

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.AccountCancelRequestDto
import com.bean.client.data.remote.dto.OAuthIdentityVerifyRequestDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatus
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MeViewModel(
  application: Application,
) : AndroidViewModel(application) {
  private lateinit var meRepository: MeRepository
  private lateinit var sessionRepository: SessionRepository
  private lateinit var notificationBadgeStore: NotificationUnreadBadgeStore

  private lateinit var _state: MutableStateFlow<MeUiState>

  private var nicknameOverride: String? = null

  fun verifyOAuthForAccountCancel(
    activity: Activity,
    platform: OAuthPlatform,
    onError: ((String?) -> Unit)? = null,
    onResult: (String?) -> Unit,
  ) {
    // While a binding flow for this platform is running, a second request returns null at once
    // instead of starting another.
    if (isOAuthBinding(platform)) {
      onResult(null)
      return
    }
    viewModelScope.launch {
      setOAuthBinding(platform = platform, enabled = true, clearConfirm = true)
      try {
        val credential = requestOAuthCredential(activity, platform, rebind = false, accountCancel = true)
        if (credential == null) {
          // The flag is reset only if it is still set, since it may have been cleared while the
          // credential was being requested.
          if (isOAuthBinding(platform)) {
            setOAuthBinding(platform = platform, enabled = false)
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
        // Success needs code "10000" or success == true, and also a non-blank token; a missing
        // entity yields an empty token and fails.
        if (!(response.code == "10000" || response.success == true) || verifyToken.isBlank()) {
          val msg = response.message?.takeIf { it.isNotBlank() }
            ?: response.msg?.takeIf { it.isNotBlank() }
            ?: "当前${platform.displayName}账号验证失败"
          setOAuthBinding(platform = platform, enabled = false)
          // Errors go to onError when one is given; otherwise they are shown through the screen
          // state.
          if (onError != null) {
            onError(msg)
          } else {
            _state.update { it.copy(error = msg) }
          }
          onResult(null)
        } else {
          setOAuthBinding(platform = platform, enabled = false)
          onResult(verifyToken)
        }
      } catch (e: Exception) {
        // A 401 marks the session expired and returns without calling onResult or onError, so the
        // caller gets no callback on this path.
        if (AuthFailureDetector.isUnauthorized(e)) {
          setOAuthBinding(platform = platform, enabled = false)
          markSessionExpired("me_cancel_account_oauth_http_401")
          return@launch
        }
        val msg = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
        setOAuthBinding(platform = platform, enabled = false)
        if (onError != null) {
          onError(msg)
        } else {
          _state.update { it.copy(error = msg) }
        }
        onResult(null)
      }
    }
  }

  fun cancelAccount(verifyToken: String, onResult: (AccountCancelOutcome) -> Unit) {
    val token = verifyToken.trim()
    if (token.isBlank()) {
      onResult(AccountCancelOutcome.Failed("请先完成身份验证"))
      return
    }
    // A cancel already in flight rejects new requests with a failure instead of sending a second
    // one.
    if (_state.value.accountCancelling) {
      onResult(AccountCancelOutcome.Failed("正在注销账号，请稍候。"))
      return
    }
    viewModelScope.launch {
      _state.update { it.copy(accountCancelling = true, notice = null, error = null) }
      try {
        val response = meRepository.cancelAccount(
          AccountCancelRequestDto(verifyToken = token),
        )
        // A login-required code means the session is already gone server-side, so it is marked
        // expired and reported as Success, the same as a completed cancel.
        if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
          markSessionExpired("me_cancel_account_${response.code.orEmpty().ifBlank { "login_required" }}")
          onResult(AccountCancelOutcome.Success)
          return@launch
        }
        if (!(response.code == "10000" || response.success == true)) {
          val msg = simpleBizMessage(response, "账号注销失败")
          // The failure message goes to the caller, not into the screen state.
          _state.update { it.copy(accountCancelling = false, error = null) }
          onResult(AccountCancelOutcome.Failed(msg))
          return@launch
        }

        // Local user data is wiped only after the session is cleared; if clearing is refused, the
        // profile stays and the caller gets SessionClearBlocked.
        val cleared = sessionRepository.clearSession("me_cancel_account")
        if (!cleared) {
          _state.update { it.copy(accountCancelling = false) }
          onResult(AccountCancelOutcome.SessionClearBlocked)
          return@launch
        }
        nicknameOverride = null
        BeanAnalytics.clearUserId()
        notificationBadgeStore.clearVisibleUnread()
        // Every per-user field is reset, and loggedOut = true marks the signed-out state.
        _state.update {
          it.copy(
            accountCancelling = false,
            loading = false,
            refreshing = false,
            loggingOut = false,
            notice = null,
            profile = null,
            membership = null,
            error = null,
            orders = emptyList(),
            membershipRecords = emptyList(),
            heartbeatRecords = emptyList(),
            ordersLoading = false,
            membershipRecordsLoading = false,
            heartbeatRecordsLoading = false,
            needPackEnabled = false,
            oauthBinding = false,
            unreadCount = 0,
            oauthUnlinking = null,
            needPackLoaded = false,
            smsNotificationAuthStatus = SmsNotificationAuthStatus.UNKNOWN,
            loggedOut = true,
          )
        }
        onResult(AccountCancelOutcome.Success)
      } catch (e: Exception) {
        // An HTTP 401 is handled like a login-required code: the session is marked expired and the
        // outcome is Success.
        if (AuthFailureDetector.isUnauthorized(e)) {
          markSessionExpired("me_cancel_account_http_401")
          onResult(AccountCancelOutcome.Success)
          return@launch
        }
        val msg = NetworkErrorMessages.forThrowable(getApplication<Application>(), e)
        _state.update { it.copy(accountCancelling = false, error = null) }
        onResult(AccountCancelOutcome.Failed(msg))
      }
    }
  }

}
