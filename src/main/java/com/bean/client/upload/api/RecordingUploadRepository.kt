/*
 * Declares suspend operations that move recorded audio to storage. Most report their outcome
 * through Result. Checkpointing returns nothing. WAV materialization returns a file-or-error pair.
 * Progress callbacks receive uploaded and total byte counts and default to null.
 */
package com.bean.client.upload.api

import com.bean.client.records.domain.UploadedAudioObject

import java.io.File

interface RecordingUploadRepository {

    suspend fun uploadPresignedFile(
        audioFile: File,
        presign: StoragePresign,
        contentType: String,
        onProgress: ((uploadedBytes: Long, totalBytes: Long) -> Unit)? = null,
    ): Result<UploadedAudioObject>

    suspend fun uploadAndComplete(
        recordId: String,
        wavFile: File,
        onProgress: ((uploadedBytes: Long, totalBytes: Long) -> Unit)? = null,
    ): Result<Unit>

    suspend fun uploadPcmFileInSegmentsAndComplete(
        recordId: String,
        pcmFile: File,
        sampleRate: Int,
    ): Result<Unit>
    suspend fun uploadPcmBytesInSegmentsAndComplete(
        recordId: String,
        pcm: ByteArray,
        sampleRate: Int,
    ): Result<Unit>

    suspend fun uploadReadyPcmSegments(
        recordId: String,
        pcmFile: File,
        sampleRate: Int,
        includeTail: Boolean,
    ): Result<Unit>

    suspend fun checkpointSegmentedPcmUpload(
        recordId: String,
        pcmFile: File,
    )

    /**
     * Receives the PCM file store itself and returns RecordingAudioFileResult instead of Result,
     * so a failure arrives as a nullable error resource id rather than an exception.
     */
    suspend fun materializeFinalWav(
        recordId: String,
        usingVolc: Boolean,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore,
    ): RecordingAudioFileResult

    suspend fun writeVoskWav(
        recordId: String,
        pcm: ByteArray,
        sampleRate: Int,
    ): Result<File>

    /**
     * Both recovery calls take no arguments, so an implementation must find pending work on its
     * own.
     */
    suspend fun recoverFullAudioUploads(): Result<Unit>

    suspend fun recoverSegmentedUploads(): Result<Unit>
}
