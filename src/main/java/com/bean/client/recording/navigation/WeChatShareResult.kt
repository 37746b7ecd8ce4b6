/*
 * Possible outcomes of a WeChat share attempt, one singleton object per case, so a when over them
 * can be exhaustive.
 */
package com.bean.client.recording.navigation

sealed interface WeChatShareResult {
    data object Sent : WeChatShareResult
    data object AppIdMissing : WeChatShareResult
    data object WeChatNotInstalled : WeChatShareResult
    data object Unsupported : WeChatShareResult
    data object SendFailed : WeChatShareResult
}
