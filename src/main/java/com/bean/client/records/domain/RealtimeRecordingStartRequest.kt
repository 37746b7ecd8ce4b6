/*
 * Holds the parameters for starting a realtime recording; audio defaults to 16000 Hz, mono,
 * 16-bit, 200 ms frames, and the template binding and scope default to null.
 */
package com.bean.client.records.domain

data class RealtimeRecordingStartRequest(
    val sessionTypeId: Int,
    val deviceId: String,
    val traceId: String,
    val appVersion: String,
    val payloadFormat: RealtimeCapturePayloadFormat,
    val sampleRate: Int = 16_000,
    val channels: Int = 1,
    val bitsPerSample: Int = 16,
    val frameDurationMs: Int = 200,
    val templateBinding: RecordingTemplateBinding? = null,
    val businessScope: RecordingBusinessScope? = null
)
