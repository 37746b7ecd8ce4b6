/*
 * Returns true only for sources ready, audio_ack or resume_required; any other string returns
 * false.
 */
package com.bean.client.asr.domain

internal object RealtimeMissingRangeReplayPolicy {
    fun shouldReplayImmediately(source: String): Boolean = when (source) {
        "ready",
        "audio_ack",
        "resume_required",
        -> true

        else -> false
    }
}
