/*
 * Contract for per-record maximum recording durations in milliseconds, resolved, bound, read and
 * cleared by record id.
 */
package com.bean.client.recording.api

/**
 * 录音时长上限存储契约。
 */
interface RecordingDurationLimitStore {
    suspend fun resolveAndBind(
        recordId: String,
        reusedActiveSession: Boolean,
        candidateMaxRecordingMs: Long,
    ): Long

    fun currentMaxRecordingMs(): Long

    fun clear(recordId: String)

    fun maxRecordingMsForExisting(recordId: String): Long
}
