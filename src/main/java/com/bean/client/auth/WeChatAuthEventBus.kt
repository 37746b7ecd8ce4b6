/*
 * Broadcasts WeChat auth responses to in-process collectors.
 */
package com.bean.client.auth

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 应用内传递 [WeChatAuthResponse] 的进程内总线。
 */
object WeChatAuthEventBus {
    /**
     * With no replay and one buffer slot, tryEmit never suspends. A response is lost if no one
     * collects and dropped if the buffer is full.
     */
    private val mutableResponses = MutableSharedFlow<WeChatAuthResponse>(extraBufferCapacity = 1)
    val responses: SharedFlow<WeChatAuthResponse> = mutableResponses.asSharedFlow()

    fun publish(response: WeChatAuthResponse) {
        mutableResponses.tryEmit(response)
    }
}
