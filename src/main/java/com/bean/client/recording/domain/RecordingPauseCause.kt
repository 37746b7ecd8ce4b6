/*
 * Lists the possible causes of a recording pause: none, user or system.
 */
package com.bean.client.recording.domain

enum class RecordingPauseCause {
    NONE,
    USER,
    SYSTEM,
}
