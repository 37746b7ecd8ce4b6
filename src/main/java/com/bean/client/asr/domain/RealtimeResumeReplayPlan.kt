/*
 * What RealtimeResumeReplayPolicy.plan returns: the action, sequences to resend or report, and
 * flags for the caller.
 */
package com.bean.client.asr.domain

internal data class RealtimeResumeReplayPlan(
    val action: RealtimeResumeReplayAction,
    val replaySequences: List<Long> = emptyList(),
    val callbackSequences: List<Long> = emptyList(),
    val awaitingReplayBeforeLive: Boolean = false,
    val markReplayUnavailableForFinish: Boolean = false,
    val skipReason: String = "",
)
