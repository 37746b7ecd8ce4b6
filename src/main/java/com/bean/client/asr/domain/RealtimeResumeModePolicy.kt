/*
 * Chooses how a realtime session resumes. It uses a full-audio fallback when recording is
 * complete, finishing cannot rely on replay, and the whole recording is held locally; otherwise it
 * continues in a new epoch after the client's last sequence.
 */
package com.bean.client.asr.domain

import tellavia.realtime.v1.ResumeMode

internal object RealtimeResumeModePolicy {
    fun plan(context: RealtimeResumeModeContext): RealtimeResumeModePlan {
        val replayUnavailable = RealtimeFinishPolicy.hasReplayUnavailable(
            replayUnavailableForFinish = context.replayUnavailableForFinish,
            pendingRecoveryRanges = context.pendingRecoveryRanges,
            hasLocalOnlyBacklog = context.hasLocalOnlyBacklog,
        )
        if (
            context.localRecordingComplete &&
            replayUnavailable &&
            context.hasCompleteLocalAudio
        ) {
            // The fallback resends the whole recording, so the epoch starts at 0 rather than after
            // the last sequence.
            return RealtimeResumeModePlan(
                mode = ResumeMode.RESUME_MODE_FULL_AUDIO_FALLBACK,
                clientEpochStartSequence = 0L,
                hasCompleteLocalAudio = true,
                reason = "complete_local_audio_fallback",
            )
        }
        // Next sequence after the last one, never below 1: a last sequence of 41 gives 42, while
        // -1 or 0 gives 1.
        return RealtimeResumeModePlan(
            mode = ResumeMode.RESUME_MODE_CONTINUE_NEW_EPOCH,
            clientEpochStartSequence = (context.clientLastSequence + 1L).coerceAtLeast(1L),
            hasCompleteLocalAudio = context.hasCompleteLocalAudio,
            reason = "continue_new_epoch",
        )
    }
}
