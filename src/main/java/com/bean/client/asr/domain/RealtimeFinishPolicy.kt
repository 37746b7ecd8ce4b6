/*
 * Holds pure boolean rules used while finishing a realtime session.
 */
package com.bean.client.asr.domain

internal object RealtimeFinishPolicy {
    fun hasReplayUnavailable(
        replayUnavailableForFinish: Boolean,
        pendingRecoveryRanges: List<LongRange>,
        hasLocalOnlyBacklog: Boolean,
    ): Boolean {
        // True if any one source reports gaps, for example a non-empty recovery-range list alone.
        return replayUnavailableForFinish || pendingRecoveryRanges.isNotEmpty() || hasLocalOnlyBacklog
    }

    fun offlineFinished(localRecordingComplete: Boolean, wasConnectedAtFinish: Boolean): Boolean {
        // For example, a complete local recording with no connection at finish gives true, and an
        // open connection always gives false.
        return localRecordingComplete && !wasConnectedAtFinish
    }
}
