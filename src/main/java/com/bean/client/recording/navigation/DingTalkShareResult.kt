/*
 * Lists the outcomes a DingTalk share can end in, so a when expression over this sealed type can
 * handle every case exhaustively.
 */
package com.bean.client.recording.navigation

/** 分享结果 */
sealed interface DingTalkShareResult {
    data object Sent : DingTalkShareResult
    data object DingTalkNotInstalled : DingTalkShareResult
    data object AppIdMissing : DingTalkShareResult
    data object SendFailed : DingTalkShareResult
    data object Unsupported : DingTalkShareResult
}
