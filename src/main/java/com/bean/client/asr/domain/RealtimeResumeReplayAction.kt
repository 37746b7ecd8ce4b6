/*
 * Outcomes that RealtimeResumeReplayPolicy.plan chooses between after a resume.
 */
package com.bean.client.asr.domain

internal enum class RealtimeResumeReplayAction {
    CONTINUE_LIVE,
    DEFER_TO_FINISH,
    REPLAY,
}
