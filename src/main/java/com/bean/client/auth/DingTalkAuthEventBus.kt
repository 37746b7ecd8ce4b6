/*
 * Hot broadcast of DingTalk auth responses. A response reaches only the collectors active when it
 * is published, and none are replayed to later subscribers.
 */
package com.bean.client.auth

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal object DingTalkAuthEventBus {
    private val mutableResponses = MutableSharedFlow<DingTalkAuthResponse>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val responses: SharedFlow<DingTalkAuthResponse> = mutableResponses.asSharedFlow()

    fun publish(response: DingTalkAuthResponse) {
        // Never suspends. When there are no collectors, the response is simply discarded.
        mutableResponses.tryEmit(response)
    }
}
