/*
 * Declares suspend calls to start, feed frames into and finish a recording, each returning
 * failures in Result.
 */
package com.bean.client.records.domain

interface RealtimeRecordingPort {
    suspend fun startRealtimeRecording(request: RealtimeRecordingStartRequest): Result<RealtimeSession>
    /**
     * A successful upload may carry no acknowledgement snapshot.
     */
    suspend fun uploadRealtimeFrame(request: RealtimeFrameUploadRequest): Result<RealtimeAckSnapshot?>
    suspend fun finishRealtimeRecording(request: RealtimeFinishRequest): Result<FinishRecordingResult>
}
