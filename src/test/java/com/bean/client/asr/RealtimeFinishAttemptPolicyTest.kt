/*
 * Tests two realtime-recording policies. RealtimeFinishAttemptPolicy.plan takes whether the stream
 * is connected, the attempts so far and the budget, and returns an action with the next reconnect
 * attempt number. RealtimeResumeModePolicy.plan takes a RealtimeResumeModeContext and returns a
 * resume mode plus the sequence where the client's new epoch starts.
 */
package com.bean.client.asr

import com.bean.client.asr.domain.RealtimeFinishAttemptAction
import com.bean.client.asr.domain.RealtimeFinishAttemptPolicy
import com.bean.client.asr.domain.RealtimeResumeModeContext
import com.bean.client.asr.domain.RealtimeResumeModePolicy
import org.junit.Assert.assertEquals
import org.junit.Test
import tellavia.realtime.v1.ResumeMode

/** Finishing a realtime recording: send at once, resume first within the reconnect budget, and how the resume continues. */
class RealtimeFinishAttemptPolicyTest {
    @Test
    fun aConnectedStreamSendsAtOnceAndAReconnectUsesTheBudgetUpToItsLast() {
        // A connected stream sends at once, even when the attempts already equal the budget of 3.
        assertEquals(RealtimeFinishAttemptAction.SEND_NOW, RealtimeFinishAttemptPolicy.plan(true, 3, 3).action)
        // Disconnected with 2 of 3 attempts used: it resumes before finishing, and the next
        // attempt is number 3, the last one the budget allows.
        val last = RealtimeFinishAttemptPolicy.plan(false, 2, 3)
        assertEquals(RealtimeFinishAttemptAction.RESUME_BEFORE_FINISH to 3, last.action to last.nextReconnectAttempt)
        // At 3 of 3 there is no attempt left, so finishing fails.
        assertEquals(RealtimeFinishAttemptAction.FAIL, RealtimeFinishAttemptPolicy.plan(false, 3, 3).action)
    }

    @Test
    fun aResumeFallsBackToFullAudioOnlyWhenReplayIsLostAndTheLocalAudioIsWhole() {
        // This helper holds the second and fourth context flags false. It varies completeness, the
        // range list, whether the local audio is whole and the last sent sequence, which defaults
        // to 41.
        fun plan(complete: Boolean, ranges: List<LongRange>, whole: Boolean, last: Long = 41L) =
            RealtimeResumeModePolicy.plan(RealtimeResumeModeContext(complete, false, ranges, false, whole, last))
        // Complete, with a non-empty range list and whole local audio: only this combination falls
        // back to sending the full audio.
        assertEquals(ResumeMode.RESUME_MODE_FULL_AUDIO_FALLBACK, plan(true, listOf(3L..5L), true).mode)
        // Any one condition missing continues in a new epoch right after the last sent frame.
        for (p in listOf(plan(false, listOf(3L..5L), true), plan(true, emptyList(), true), plan(true, listOf(3L..5L), false))) {
            // The new epoch starts one past the last sent sequence: 41 + 1 = 42.
            assertEquals(ResumeMode.RESUME_MODE_CONTINUE_NEW_EPOCH to 42L, p.mode to p.clientEpochStartSequence)
        }
        // With the last sequence at -1, the start is 1 rather than -1 + 1 = 0, so the lowest start
        // checked is 1.
        assertEquals(1L, plan(true, emptyList(), true, last = -1L).clientEpochStartSequence)
    }
}
