/*
 * Holds the notification center's list in one StateFlow and fills it from NotificationApiService
 * one page at a time, with a single pageJob so a newer page request cancels the one in flight.
 * Mark-read, detail and clear each run in their own coroutine, report back through callbacks and
 * patch the same state. Every response first passes handleLoginRequired, which ends the session
 * and resets the state, and is then checked for success. Failures go through fail, which stops
 * every progress flag and sets errorMessage until consumeErrorMessage clears it. Unread counts are
 * recounted from the items, and the badge store is refreshed after reads and clears.
 */
package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.remote.dto.NotificationItemDto
import com.bean.client.data.remote.dto.NotificationMarkReadRequestDto
import com.bean.client.data.remote.dto.NotificationsPageRequestDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.me.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The notification center list: pages of PAGE_SIZE, mark read on open, detail by id and clear all.
 * Every request needs a stored login session; a login-required code ends the session.
 */
@HiltViewModel
class NotificationCenterViewModel @Inject constructor(
    application: Application,
    @Suppress("unused") private val authApi: AuthApiService,
    private val notificationApi: NotificationApiService,
    private val sessionRepository: SessionRepository,
    private val notificationBadgeStore: NotificationUnreadBadgeStore,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(NotificationCenterUiState())
    val state: StateFlow<NotificationCenterUiState> = _state.asStateFlow()
    /**
     * Last page merged into items; loadMore asks for the one after it, and a successful clear sets
     * it back to 0.
     */
    private var loadedPage = 0
    /**
     * The running page load; loadPage cancels it before starting another, so a refresh supersedes
     * a pending load-more.
     */
    private var pageJob: Job? = null

    init {
        // The first page loads as soon as the view model is created.
        loadPage(page = 1)
    }

    fun markNotificationCenterViewed() {
        viewModelScope.launch { notificationBadgeStore.markViewed() }
    }

    fun refresh() {
        // With items on screen only the refresh indicator shows; with none, the full loading state
        // does.
        _state.update { it.copy(refreshing = it.items.isNotEmpty(), loading = it.items.isEmpty()) }
        loadPage(page = 1)
    }

    fun loadMore() {
        val current = _state.value
        // Skips while a page is loading, once the end is reached, during a clear, or while the
        // list is still empty.
        if (pageJob?.isActive == true || current.endReached || current.clearing || current.items.isEmpty()) return
        _state.update { it.copy(loadingMore = true) }
        loadPage(page = loadedPage + 1)
    }

    fun consumeErrorMessage() {
        _state.update { it.copy(errorMessage = null) }
    }

    private fun loadPage(page: Int) {
        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            // Without a stored token the list is reset to empty and ended, and loadedPage is left
            // as it was.
            if (!sessionRepository.hasStoredToken()) {
                _state.value = NotificationCenterUiState(loading = false, endReached = true)
                return@launch
            }
            // runCatching would also catch the CancellationException of a superseded job;
            // onFailure rethrows it, so a cancelled load shows no error.
            runCatching {
                notificationApi.notificationsPage(NotificationsPageRequestDto(page = page, pageSize = PAGE_SIZE))
            }.onSuccess { response ->
                if (handleLoginRequired(response.code, "notification_page")) return@launch
                val pageItems = response.entity?.items
                // && binds before ||, so a reply is good if code is 10000 or success is true, yet
                // fails whenever items is null; code 10001 with success true and a list passes.
                if (response.code != SUCCESS_CODE && response.success != true || pageItems == null) {
                    fail(response.message ?: response.msg, R.string.notification_load_failed)
                    return@launch
                }
                loadedPage = page
                _state.update { current ->
                    // A later page drops items already listed, since new notifications shift pages.
                    val items = if (page == 1) {
                        pageItems
                    } else {
                        // Items without an id never enter listedIds, so such items from a later
                        // page are always appended.
                        val listedIds = current.items.mapNotNull { it.notificationId }.toSet()
                        current.items + pageItems.filter { it.notificationId !in listedIds }
                    }
                    val total = response.entity?.total
                    // The list ends on a short page or once total is reached: with PAGE_SIZE 20, a
                    // page of 12 items ends it, and so does a full third page when total is 60 and
                    // 60 items are listed.
                    current.copy(
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        items = items,
                        endReached = pageItems.size < PAGE_SIZE || (total != null && items.size >= total),
                        unreadCount = items.count { it.isUnread() },
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                fail(NetworkErrorMessages.forThrowable(getApplication(), error), R.string.notification_load_failed)
            }
        }
    }

    fun markNotificationRead(item: NotificationItemDto, onDone: (NotificationItemDto) -> Unit) {
        // The trimmed id is used for the emptiness check and the request; the list match below
        // compares the untrimmed ids.
        val id = item.notificationId?.trim().orEmpty()
        // Read items and items without an id open at once, with no request.
        if (id.isEmpty() || !item.isUnread()) {
            onDone(item)
            return
        }
        viewModelScope.launch {
            val response = runCatching { notificationApi.notificationRead(NotificationMarkReadRequestDto(id)) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            // On a login-required code onDone is not called, so the target does not open.
            if (response != null && handleLoginRequired(response.code, "notification_read")) return@launch
            if (response == null || response.code != SUCCESS_CODE && response.success != true) {
                // The target still opens; the item stays unread.
                fail(response?.message ?: response?.msg, R.string.notification_read_failed)
                onDone(item)
                return@launch
            }
            // Without an entity in the reply the item is marked read locally.
            val updated = response.entity ?: item.copy(readStatus = "READ")
            _state.update { current ->
                val items = current.items.map { if (it.notificationId == item.notificationId) updated else it }
                current.copy(items = items, unreadCount = items.count { it.isUnread() })
            }
            notificationBadgeStore.refresh()
            onDone(updated)
        }
    }

    fun loadNotificationDetail(notificationId: String, onLoaded: (NotificationItemDto?) -> Unit) {
        viewModelScope.launch {
            val response = runCatching { notificationApi.notificationDetail(notificationId) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            if (response != null && handleLoginRequired(response.code, "notification_detail")) return@launch
            // The detail is kept only from a successful reply; any failure, including a thrown
            // error, passes null to onLoaded after the error is set.
            val detail = response?.entity?.takeIf { response.code == SUCCESS_CODE || response.success == true }
            if (detail == null) {
                fail(response?.message ?: response?.msg, R.string.notification_detail_failed)
            }
            onLoaded(detail)
        }
    }

    fun clearNotifications(onCleared: () -> Unit) {
        // The clearing flag turns repeated taps into no-ops until fail or a successful clear
        // resets it.
        if (_state.value.clearing) return
        _state.update { it.copy(clearing = true) }
        viewModelScope.launch {
            val response = runCatching { notificationApi.notificationClear() }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            if (response != null && handleLoginRequired(response.code, "notification_clear")) return@launch
            if (response == null || response.code != SUCCESS_CODE && response.success != true) {
                fail(response?.message ?: response?.msg, R.string.notification_clear_failed)
                return@launch
            }
            // Cancels a page load still in flight so its result cannot refill the list that was
            // just emptied.
            pageJob?.cancel()
            loadedPage = 0
            // The server's remaining unread count is used when given, otherwise 0.
            _state.update {
                it.copy(
                    loading = false,
                    refreshing = false,
                    loadingMore = false,
                    clearing = false,
                    endReached = true,
                    items = emptyList(),
                    unreadCount = response.entity?.unreadCount ?: 0,
                )
            }
            notificationBadgeStore.refresh()
            onCleared()
        }
    }

    private fun fail(message: String?, fallback: Int) {
        // A null or blank server message falls back to the given string resource.
        val text = message?.takeIf { it.isNotBlank() } ?: getApplication<Application>().getString(fallback)
        _state.update {
            it.copy(loading = false, refreshing = false, loadingMore = false, clearing = false, errorMessage = text)
        }
    }

    private suspend fun handleLoginRequired(code: String?, caller: String): Boolean {
        if (!AuthFailureDetector.isLoginRequiredCode(code)) return false
        // The caller tag joins the call site and the code, for example notification_page_ followed
        // by the code.
        sessionRepository.clearSession(caller = "${caller}_${code.orEmpty()}")
        notificationBadgeStore.clearVisibleUnread()
        // The whole state is replaced, dropping the listed items, and carries a fixed
        // expired-login message.
        _state.value = NotificationCenterUiState(loading = false, endReached = true, errorMessage = "登录已过期，请重新登录")
        return true
    }

    private companion object {
        /**
         * Sent with every page request and compared with each page's size to detect the last page.
         */
        const val PAGE_SIZE = 20
        /**
         * The code that marks a good reply, accepted alongside success == true.
         */
        const val SUCCESS_CODE = "10000"
    }
}
