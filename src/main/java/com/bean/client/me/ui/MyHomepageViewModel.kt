/*
 * Drives a personal homepage screen: it loads the signed-in user's homepage detail and share
 * records into one StateFlow, renames the homepage, and runs per-record actions such as closing or
 * reopening a link, changing its password mode, regenerating it, and fetching its password for
 * copying. Each network call runs in viewModelScope, wraps the repository call in runCatching, and
 * turns thrown errors into text through NetworkErrorMessages. Each result is checked with
 * handleLoginRequired before its success flag; a login-required code clears the session and
 * replaces the whole state. Record actions share mutatingShareCode as a one-at-a-time guard and,
 * on success, start a quiet refresh so the list matches the server. A per-user SharedPreferences
 * flag marks that the homepage name edit was used, and each successful refresh copies it into the
 * state.
 */
package com.bean.client.me.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.data.MyHomepageRepository
import com.bean.client.me.domain.MyHomepageRepositoryResult
import com.bean.client.me.domain.ShareRecord
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies the application Context, which is used both for error-message lookup and for the
 * SharedPreferences file, so holding it does not tie this ViewModel to an activity.
 */
@HiltViewModel
class MyHomepageViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val myHomepageRepository: MyHomepageRepository,
    private val sessionRepository: SessionRepository
) : ViewModel() {
    /**
     * All screen state lives in this one flow; most writes use update on a copy, while the
     * signed-out and login-required paths assign a brand-new state instead.
     */
    private val _state = MutableStateFlow(MyHomepageUiState())
    val state: StateFlow<MyHomepageUiState> = _state.asStateFlow()

    /**
     * The first load shows the full loading indicator; later calls default to showLoading = false,
     * which sets the refreshing flag instead.
     */
    init {
        refresh(showLoading = true)
    }

    /**
     * The UI clears a shown error here, so the same message is not shown again when the state is
     * collected again.
     */
    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    /**
     * Only the filter value is stored; records itself is left untouched.
     */
    fun setFilter(filter: MyHomepageShareFilter) {
        _state.update { it.copy(filter = filter) }
    }

    /**
     * showLoading picks which flag is raised: true sets loading, and false sets refreshing. Both
     * flags are lowered on every outcome, either by a copy or by replacing the whole state.
     */
    fun refresh(showLoading: Boolean = false) {
        viewModelScope.launch {
            // Without a stored token, the whole state is replaced, so any earlier detail and
            // records are dropped, not just flagged.
            if (!sessionRepository.hasStoredToken()) {
                _state.value = MyHomepageUiState(loading = false, errorMessage = "请先登录后查看我的主页")
                return@launch
            }
            _state.update {
                it.copy(
                    loading = showLoading,
                    refreshing = !showLoading,
                    errorMessage = null
                )
            }
            runCatching {
                myHomepageRepository.homepageDetail(defaultFailure = "我的主页加载失败")
            }.onFailure { error ->
                val message = NetworkErrorMessages.forThrowable(appContext, error)
                _state.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        errorMessage = message
                    )
                }
            }.onSuccess { result ->
                if (handleLoginRequired(result.code, "my_homepage_detail")) {
                    return@launch
                }
                if (!result.success) {
                    _state.update {
                        it.copy(
                            loading = false,
                            refreshing = false,
                            errorMessage = result.message ?: "我的主页加载失败"
                        )
                    }
                    // Ends only the onSuccess lambda; because nothing follows it in the coroutine,
                    // this has the same effect as leaving the launch block.
                    return@onSuccess
                }
                val detail = result.value
                // The flag is read on every successful load because its key depends on the current
                // user id, so a different user gets their own value.
                val consumedEdit = isHomepageEditConsumedLocally()
                // records starts as the detail's share records, or an empty list when the server
                // sent no detail.
                _state.update { current ->
                    current.copy(
                        loading = false,
                        refreshing = false,
                        detail = detail,
                        records = detail?.shareRecords.orEmpty(),
                        homepageEditConsumedLocally = consumedEdit,
                        errorMessage = null
                    )
                }
            }
        }
    }

    /**
     * The caller hears the outcome only through onResult. After a successful rename, the state is
     * patched from the server reply and a quiet refresh follows.
     */
    fun updateHomepageName(homepageName: String, onResult: (HomepageSetupResult) -> Unit) {
        val trimmed = homepageName.trim()
        // A name that is blank after trimming is reported as a Length failure without any network
        // call. For example, "   " trims to an empty string and ends here.
        if (trimmed.isBlank()) {
            onResult(
                HomepageSetupResult.Failure(
                    error = HomepageSetupError.Length,
                    message = "文字长度超出限制"
                )
            )
            return
        }
        // A second rename while one is running returns here without calling onResult, so that
        // caller gets no callback.
        if (_state.value.updatingHomepage) return
        viewModelScope.launch {
            _state.update { it.copy(updatingHomepage = true, errorMessage = null, statusMessage = null) }
            runCatching {
                myHomepageRepository.setupHomepage(
                    homepageName = trimmed,
                    defaultFailure = "修改我的主页失败"
                )
            }.onFailure { error ->
                val message = NetworkErrorMessages.forThrowable(appContext, error)
                _state.update { it.copy(updatingHomepage = false) }
                onResult(HomepageSetupResult.Failure(HomepageSetupError.Unknown, message))
            }.onSuccess { result ->
                val authRequired = handleLoginRequired(result.code, "my_homepage_update")
                if (authRequired) {
                    onResult(
                        HomepageSetupResult.Failure(
                            error = HomepageSetupError.Unknown,
                            message = "登录已过期，请重新登录"
                        )
                    )
                    return@onSuccess
                }
                if (!result.success) {
                    val message = result.message ?: "修改我的主页失败"
                    _state.update { it.copy(updatingHomepage = false) }
                    onResult(
                        HomepageSetupResult.Failure(
                            error = homepageSetupError(message),
                            message = message
                        )
                    )
                    return@onSuccess
                }
                // A missing or blank server name falls back to the user's trimmed input. A blank
                // domain becomes null, not an empty string.
                val serverName = result.value?.homepageName?.trim().orEmpty().ifBlank { trimmed }
                val serverDomain = result.value?.homepageDomain?.trim().orEmpty().ifBlank { null }
                // apply updates the in-memory preferences at once, so the refresh launched at the
                // end of this block already reads true.
                markHomepageEditConsumedLocally()
                // The detail is patched only if one is loaded; a null detail stays null. Missing
                // server fields default to false for canModify, true for modified, 1 for the
                // modify count and 0 for the remaining count.
                _state.update { current ->
                    current.copy(
                        detail = current.detail?.copy(
                            created = true,
                            homepageName = serverName,
                            homepageDomain = serverDomain,
                            canModifyHomepageName = result.value?.canModifyHomepageName == true,
                            homepageNameModified = result.value?.homepageNameModified != false,
                            homepageNameModifyCount = result.value?.homepageNameModifyCount ?: 1,
                            homepageNameRemainingModifyCount = result.value?.homepageNameRemainingModifyCount ?: 0
                        ),
                        updatingHomepage = false,
                        homepageEditConsumedLocally = true,
                        errorMessage = null
                    )
                }
                onResult(
                    HomepageSetupResult.Success(
                        homepageName = serverName,
                        homepageDomain = serverDomain
                    )
                )
                // The quiet refresh replaces the locally patched detail with what the server now
                // holds.
                refresh(showLoading = false)
            }
        }
    }

    /**
     * closeLink and reopenLink differ only in the link status constant and the message texts.
     */
    fun closeLink(record: ShareRecord) {
        mutateRecord(record, successMessage = "链接已关闭", defaultFailure = "关闭链接失败") {
            myHomepageRepository.updateRecordSettings(
                shareCode = requireShareCode(record),
                linkStatus = LINK_STATUS_CLOSED,
                defaultFailure = "关闭链接失败"
            )
        }
    }

    fun reopenLink(record: ShareRecord) {
        mutateRecord(record, successMessage = "链接已重新开启", defaultFailure = "重新开启失败") {
            myHomepageRepository.updateRecordSettings(
                shareCode = requireShareCode(record),
                linkStatus = LINK_STATUS_ACTIVE,
                defaultFailure = "重新开启失败"
            )
        }
    }

    /**
     * The mode picks only the success text. An unknown mode is still sent as given, with a generic
     * text. A blank password is sent as null.
     */
    fun setPasswordMode(record: ShareRecord, mode: String, passwordValue: String? = null) {
        val label = when (mode) {
            PASSWORD_MODE_NONE -> "密码已关闭"
            PASSWORD_MODE_ONE_TIME -> "一次性密码已更新"
            PASSWORD_MODE_PERSISTENT -> "长期密码已更新"
            else -> "密码设置已更新"
        }
        // mutateRecord rejects the same empty share code before launching, so requireShareCode's
        // check passes when this lambda runs.
        mutateRecord(record, successMessage = label, defaultFailure = "密码设置失败") {
            myHomepageRepository.updateRecordSettings(
                shareCode = requireShareCode(record),
                passwordMode = mode,
                passwordValue = passwordValue?.trim()?.takeIf { it.isNotEmpty() },
                defaultFailure = "密码设置失败"
            )
        }
    }

    fun regenerateLink(record: ShareRecord) {
        mutateRecord(record, successMessage = "新链接已生成", defaultFailure = "重新生成链接失败") {
            myHomepageRepository.regenerateRecordLink(
                shareCode = requireShareCode(record),
                defaultFailure = "重新生成链接失败"
            )
        }
    }

    /**
     * Uses the same busy guard as mutateRecord. Instead of refreshing, it patches the matching
     * record locally and hands the mode, status and password to onResult.
     */
    fun ensurePasswordForCopy(
        record: ShareRecord,
        onResult: (MyHomepagePasswordEnsureResult) -> Unit
    ) {
        // Because both paths check mutatingShareCode, only one record operation runs at a time.
        if (_state.value.mutatingShareCode != null) {
            onResult(MyHomepagePasswordEnsureResult.Failure("操作进行中，请稍后再试"))
            return
        }
        val shareCode = record.shareCode?.trim().orEmpty()
        if (shareCode.isEmpty()) {
            onResult(MyHomepagePasswordEnsureResult.Failure("分享记录缺少 shareCode"))
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(mutatingShareCode = shareCode, errorMessage = null) }
            runCatching {
                myHomepageRepository.ensureRecordPassword(
                    shareCode = shareCode,
                    defaultFailure = "分享密码获取失败，请稍后重试"
                )
            }.onFailure { error ->
                val message = NetworkErrorMessages.forThrowable(appContext, error)
                _state.update { it.copy(mutatingShareCode = null, errorMessage = message) }
                onResult(MyHomepagePasswordEnsureResult.Failure(message))
            }.onSuccess { result ->
                if (handleLoginRequired(result.code, "my_homepage_password_ensure")) {
                    onResult(MyHomepagePasswordEnsureResult.Failure("登录已过期，请重新登录"))
                    return@onSuccess
                }
                if (!result.success) {
                    val message = result.message ?: "分享密码获取失败，请稍后重试"
                    _state.update { it.copy(mutatingShareCode = null, errorMessage = message) }
                    onResult(MyHomepagePasswordEnsureResult.Failure(message))
                    return@onSuccess
                }
                val payload = result.value
                // passwordMode is preferred and passwordType is the fallback. If both are missing,
                // normalizedPasswordMode yields NONE.
                val modeRaw = payload?.passwordMode ?: payload?.passwordType
                val normalizedMode = normalizedPasswordMode(modeRaw)
                val statusRaw = payload?.passwordStatus
                // Status and password are trimmed and uppercased, and blank values become null.
                // For example, " abc1 " becomes "ABC1".
                val normalizedStatus = statusRaw?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
                val passwordRaw = payload?.password?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
                // Either signal is enough. For example, mode "one_time" with status "not_enabled"
                // still counts as no password.
                val noPassword = normalizedMode == PASSWORD_MODE_NONE ||
                    normalizedStatus == PASSWORD_STATUS_NOT_ENABLED

                // Share codes are compared after trimming, so a stored " X1 " matches "X1". When
                // the server omitted a password, the record keeps its existing one.
                fun patchRecord(record: ShareRecord): ShareRecord {
                    if (record.shareCode?.trim() != shareCode) return record
                    return if (noPassword) {
                        record.copy(passwordMode = PASSWORD_MODE_NONE, currentPassword = null)
                    } else {
                        record.copy(
                            passwordMode = normalizedMode,
                            currentPassword = passwordRaw ?: record.currentPassword
                        )
                    }
                }

                // The state holds the records twice, in detail.shareRecords and in records, so
                // both are patched to keep them in step.
                _state.update { current ->
                    current.copy(
                        mutatingShareCode = null,
                        detail = current.detail?.copy(
                            shareRecords = current.detail.shareRecords.map(::patchRecord)
                        ),
                        records = current.records.map(::patchRecord)
                    )
                }
                // When noPassword holds, the reported mode is NONE and the password is null, even
                // if the server sent another mode.
                onResult(
                    MyHomepagePasswordEnsureResult.Success(
                        passwordMode = if (noPassword) PASSWORD_MODE_NONE else normalizedMode,
                        passwordStatus = normalizedStatus,
                        password = if (noPassword) null else passwordRaw
                    )
                )
            }
        }
    }

    /**
     * Callers pass the server call as operation. Any result type T works, because only code,
     * success and message are read from the result.
     */
    private fun <T> mutateRecord(
        record: ShareRecord,
        successMessage: String,
        defaultFailure: String,
        operation: suspend () -> MyHomepageRepositoryResult<T>
    ) {
        // A second action while one is running is dropped without any message.
        if (_state.value.mutatingShareCode != null) return
        val shareCode = record.shareCode?.trim().orEmpty()
        if (shareCode.isEmpty()) {
            // An empty share code is reported through errorMessage, because this function has no
            // callback.
            _state.update { it.copy(errorMessage = "分享记录缺少 shareCode") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(mutatingShareCode = shareCode, errorMessage = null) }
            runCatching { operation() }
                .onFailure { error ->
                    val message = NetworkErrorMessages.forThrowable(appContext, error)
                    _state.update {
                        it.copy(
                            mutatingShareCode = null,
                            errorMessage = message
                        )
                    }
                }
                .onSuccess { result ->
                    val authRequired = handleLoginRequired(result.code, "my_homepage_mutation")
                    if (authRequired) {
                        return@onSuccess
                    }
                    if (!result.success) {
                        val message = result.message ?: defaultFailure
                        _state.update {
                            it.copy(
                                mutatingShareCode = null,
                                errorMessage = message
                            )
                        }
                        return@onSuccess
                    }
                    _state.update {
                        it.copy(
                            mutatingShareCode = null,
                            statusMessage = successMessage
                        )
                    }
                    // statusMessage survives the refresh, because refresh copies the state and
                    // changes only the loading, refreshing and error fields.
                    refresh(showLoading = false)
                }
        }
    }

    /**
     * check throws IllegalStateException. When that happens inside an operation lambda,
     * runCatching in mutateRecord turns it into an error message.
     */
    private fun requireShareCode(record: ShareRecord): String {
        val shareCode = record.shareCode?.trim().orEmpty()
        check(shareCode.isNotEmpty()) { "shareCode is empty" }
        return shareCode
    }

    /**
     * For example, " one_time " becomes "ONE_TIME", and null or blank input becomes "NONE".
     */
    private fun normalizedPasswordMode(value: String?): String {
        val normalized = value?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        return normalized ?: PASSWORD_MODE_NONE
    }

    /**
     * Classifies a failure by substrings of the server message, and the first matching branch
     * wins. A message with both a conflict keyword and a length keyword yields Occupied. Only the
     * English "unsupported" and "invalid" checks ignore case.
     */
    private fun homepageSetupError(message: String): HomepageSetupError {
        val normalized = message.trim()
        return when {
            normalized.contains("占用") || normalized.contains("冲突") -> HomepageSetupError.Occupied
            normalized.contains("长度") || normalized.contains("4-20") || normalized.contains("too long") -> HomepageSetupError.Length
            normalized.contains("格式") || normalized.contains("保留") ||
                normalized.contains("unsupported", ignoreCase = true) ||
                normalized.contains("invalid", ignoreCase = true) -> HomepageSetupError.Format
            else -> HomepageSetupError.Unknown
        }
    }

    /**
     * The public constants are the status and mode values sent to or compared with the server. The
     * two private ones name the local edit-flag storage.
     */
    companion object {
        const val LINK_STATUS_ACTIVE = "ACTIVE"
        const val LINK_STATUS_CLOSED = "CLOSED"
        const val PASSWORD_MODE_NONE = "NONE"
        const val PASSWORD_MODE_ONE_TIME = "ONE_TIME"
        const val PASSWORD_MODE_PERSISTENT = "PERSISTENT"
        const val PASSWORD_STATUS_NOT_ENABLED = "NOT_ENABLED"
        private const val HOMEPAGE_PREFS_NAME = "my_homepage_preferences"
        private const val HOMEPAGE_EDIT_USED_KEY_PREFIX = "homepage_name_edit_used"
    }

    /**
     * The clearSession tag joins the caller and the code, e.g. "my_homepage_detail" and "X" give
     * "my_homepage_detail_X"; a null code leaves a trailing underscore. On a match, the whole
     * state is replaced.
     */
    private suspend fun handleLoginRequired(code: String?, caller: String): Boolean {
        if (!AuthFailureDetector.isLoginRequiredCode(code)) return false
        sessionRepository.clearSession(caller = "${caller}_${code.orEmpty()}")
        _state.value = MyHomepageUiState(loading = false, errorMessage = "登录已过期，请重新登录")
        return true
    }

    /**
     * Opened once per ViewModel in MODE_PRIVATE and shared by the flag read and write below.
     */
    private val homepagePrefs: SharedPreferences =
        appContext.getSharedPreferences(HOMEPAGE_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * An unset key reads as false, so each user starts with the edit not yet used.
     */
    private suspend fun isHomepageEditConsumedLocally(): Boolean {
        return homepagePrefs.getBoolean(homepageEditFlagKey(), false)
    }

    /**
     * apply writes to disk in the background but changes the in-memory value at once.
     */
    private suspend fun markHomepageEditConsumedLocally() {
        homepagePrefs.edit()
            .putBoolean(homepageEditFlagKey(), true)
            .apply()
    }

    // The flag is stored per user; "current" is used when no user id is known.
    private suspend fun homepageEditFlagKey(): String {
        // For example, user id " 42 " gives "homepage_name_edit_used_42", and a blank id gives
        // "homepage_name_edit_used_current".
        val userId = sessionRepository.currentUserIdForGatewayHeader()?.trim()?.ifEmpty { null } ?: "current"
        return "${HOMEPAGE_EDIT_USED_KEY_PREFIX}_$userId"
    }
}
