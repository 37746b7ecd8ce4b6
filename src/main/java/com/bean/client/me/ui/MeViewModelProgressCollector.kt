package com.bean.client.me.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MeViewModelProgressCollector(
    private val model: MeViewModel,
) : FlowCollector<Int> {
    /**
     * Each value replaces only the unread count field and leaves the rest of the state as it is.
     */
    override suspend fun emit(value: Int) {
        model._state.update { it.copy(notificationUnreadCount = value) }
    }
}
