/*
 * Exposes whether recording is active and lets callers register for recording starts.
 */
package com.bean.client.recording.api

interface RecordingActiveState {
    val isRecordingActive: Boolean
    fun registerOnRecordingStarted(listener: () -> Unit): () -> Unit
}
