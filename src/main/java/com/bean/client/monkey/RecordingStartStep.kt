/*
 * Opens a realtime recording on the server using the first available session type and stores the
 * returned record, session and resume identifiers in the shared state. It then configures the ASR
 * stream controller with the stream token, endpoint and acknowledgment positions from the same
 * response. It returns a short summary showing only the last eight characters of each identifier
 * and whether an endpoint was given.
 */
package com.bean.client.monkey

import android.os.Build
import com.bean.client.asr.domain.AsrStreamController
import com.bean.client.monkey.RealtimeRecordingE2eProbe.RealtimeE2eState
import com.bean.client.records.domain.RealtimeCapturePayloadFormat
import com.bean.client.records.domain.RealtimeRecordingStartRequest
import java.util.UUID

internal class RecordingStartStep(
    private val probe: RealtimeRecordingE2eProbe,
    private val state: RealtimeE2eState,
    private val stream: AsrStreamController,
) {
    suspend operator fun invoke(): String {
        val repository = probe.recordingRepository
        // getOrThrow rethrows a failed fetch; an empty list fails with "session types empty"
        // rather than falling back to a default.
        val sessionType = checkNotNull(repository.fetchSessionTypes().getOrThrow().firstOrNull()) { "session types empty" }
        val start =
            repository.startRealtimeRecording(
                RealtimeRecordingStartRequest(
                    sessionTypeId = sessionType.id,
                    deviceId = "android-e2e-${Build.MODEL}",
                    traceId = "android-e2e-${UUID.randomUUID()}",
                    appVersion = "1.0.0",
                    payloadFormat = RealtimeCapturePayloadFormat.PCM_S16LE,
                ),
            ).getOrThrow()
        state.recordId = start.recordId
        state.sessionId = start.sessionId
        state.resumeToken = start.resumeToken
        // Copies the start response into the stream controller; deviceId matches the one sent
        // in the start request.
        stream.updateRealtimeSession(
            recordId = start.recordId,
            sessionId = start.sessionId,
            streamToken = start.streamToken,
            resumeToken = start.resumeToken,
            streamEndpoint = start.streamEndpoint,
            contiguousAckSequence = start.contiguousAckSequence,
            lastDurableSequence = start.lastDurableSequence,
            resumeOnly = false,
            deviceId = "android-e2e-${Build.MODEL}",
        )
        // takeLast(8) keeps shorter ids whole, so a 5-character id is printed unchanged.
        return "record=${start.recordId.takeLast(8)} session=${start.sessionId.takeLast(8)} endpointPresent=${start.streamEndpoint.isNotBlank()}。"
    }
}
