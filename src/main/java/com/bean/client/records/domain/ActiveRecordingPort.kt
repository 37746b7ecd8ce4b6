package com.bean.client.records.domain

/**
 * Port for querying current active recording.
 */
interface ActiveRecordingPort {
    /**
     * Fetch current active recording.
     *
     * Returns null if there is no active recording.
     */
    suspend fun fetchActiveRecording(): ActiveRecording?

    /**
     * Fetch the active recording used for completion.
     *
     * Defaults to [fetchActiveRecording]; implementations can override the distinction.
     */
    suspend fun fetchActiveRecordingForCompletion(): ActiveRecording? = fetchActiveRecording()

    /** Fetch the id of the current active recording, if any. */
    suspend fun fetchActiveRecordingId(): String?
}
