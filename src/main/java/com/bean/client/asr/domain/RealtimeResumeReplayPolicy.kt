/*
 * Decides what happens to missing audio frames after a resume. An oversized gap defers recovery to
 * finish. Otherwise the code replays explicit or durable sequences before live audio, or continues
 * live when nothing qualifies.
 */
package com.bean.client.asr.domain

internal object RealtimeResumeReplayPolicy {
    fun plan(
        decision: ResumeDecision,
        explicitMissingSequences: List<Long>,
        durableReplaySequences: List<Long>,
        missingFrameCount: Int,
        maxReplaySequences: Int,
    ): RealtimeResumeReplayPlan {
        val replayBeforeContinue = mustReplayBeforeLive(decision)
        // This check runs first, so an oversized gap defers even when replay sequences exist; for
        // example, 500 missing with a maximum of 200 defers.
        if (missingFrameCount > maxReplaySequences) {
            return RealtimeResumeReplayPlan(
                action = RealtimeResumeReplayAction.DEFER_TO_FINISH,
                callbackSequences = explicitMissingSequences,
                skipReason = "missing_range_too_large",
            )
        }

        // Explicitly missing frames are replayed only when the server requires replay before live audio;
        // otherwise fall back to the durable replay set.
        val replaySequences = when {
            explicitMissingSequences.isNotEmpty() && replayBeforeContinue -> explicitMissingSequences
            durableReplaySequences.isNotEmpty() -> durableReplaySequences
            else -> emptyList()
        }
        // Empty only when nothing qualifies, such as explicit gaps without a replay-before-live
        // requirement and no durable set.
        if (replaySequences.isEmpty()) {
            return RealtimeResumeReplayPlan(
                action = RealtimeResumeReplayAction.CONTINUE_LIVE,
                callbackSequences = explicitMissingSequences,
                markReplayUnavailableForFinish = explicitMissingSequences.isNotEmpty() &&
                    !replayBeforeContinue,
                skipReason = if (explicitMissingSequences.isNotEmpty()) {
                    "resume_live_first"
                } else {
                    "no_replay_needed"
                },
            )
        }
        return RealtimeResumeReplayPlan(
            action = RealtimeResumeReplayAction.REPLAY,
            replaySequences = replaySequences,
            callbackSequences = replaySequences,
            awaitingReplayBeforeLive = true,
        )
    }

    /**
     * Either flag on the decision forces replay ahead of live audio.
     */
    fun mustReplayBeforeLive(decision: ResumeDecision): Boolean =
        decision.replayFromDurable || decision.replayBeforeContinue
}
