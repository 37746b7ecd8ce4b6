/*
 * Confirms a recording's speaker candidates by turning each bridge speaker into one confirmation
 * item and passing them with the record id to the detail repository in a single call.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.SpeakerCandidateConfirmation

import kotlin.Unit

internal suspend fun RecordingDetailActivity.confirmSpeakers(
    speakers: List<BridgeSpeaker>,
    rememberVoiceprint: Boolean,
): RecordingApiResult<Unit> {
    return recordingDetailRepository.confirmSpeakerCandidates(
        recordId = recordId,
        items = speakers.map { speaker ->
            SpeakerCandidateConfirmation(
                candidateId = speaker.candidateId,
                speakerCode = speaker.speakerCode,
                displayName = speaker.displayName,
                rememberVoiceprint = rememberVoiceprint,
            )
        },
        rememberVoiceprint = rememberVoiceprint,
    )
}
