/*
 * Plain immutable value holding four boolean choices, a replay frame kind and a list of replay
 * sequence numbers.
 */
package com.bean.client.monkey

internal data class ResumeAutomationPlan(
    val continueLive: Boolean,
    val blockLive: Boolean,
    val uploadRecoverySegment: Boolean,
    val finishReplayUnavailable: Boolean,
    val replayFrameKind: String,
    val replaySequences: List<Long>
)
