/*
 * Suspending contract that sends a payload and reports the outcome as a WeChatShareResult.
 */
package com.bean.client.recording.navigation

interface WeChatTimelineSharer {
    suspend fun share(payload: WeChatTimelineSharePayload): WeChatShareResult
}
