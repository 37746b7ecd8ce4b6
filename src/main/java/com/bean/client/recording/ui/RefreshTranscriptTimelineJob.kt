/*
 * Wraps a speaker timeline fetch for one fixed record id as a callable suspend job.
 */
package com.bean.client.recording.ui

internal class RefreshTranscriptTimelineJob(
    private val model: RecordingDetailViewModel,
    private val id: String,
) {
    suspend operator fun invoke() {
        model.fetchSpeakerTimelineInternal(id)
    }
}
