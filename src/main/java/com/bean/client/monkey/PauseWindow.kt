/*
 * Holds one pause and resume span; both flags can only be set inside the class and start false.
 */
package com.bean.client.monkey

internal data class PauseWindow(
    val lastSentSequence: Long,
    val pausedAtMs: Long,
    val resumedAtMs: Long,
) {
    var shouldInjectSilence: Boolean = false
        private set

    var shouldCreateSyntheticGap: Boolean = false
        private set

    /**
     * True only when something was sent and resume is not before pause, e.g. sequence 3, paused
     * 100, resumed 100.
     */
    val resumeFromSameSession: Boolean = lastSentSequence > 0L && resumedAtMs >= pausedAtMs
}
