/*
 * Turns recorded PCM audio into WAV files, uploads them to the server and then tells the server
 * the recording is complete, either as one full WAV or as fixed-size WAV segments cut from a
 * growing PCM file. The full-audio path is uploadAndComplete, then uploadAndCompleteBlocking,
 * which uploads through classicRecordingPort and retries completion in completeFullAudioUpload.
 * The segmented path checkpoints the PCM file, uploads the segments that are ready, and finally
 * calls recordsComplete. Progress for both paths is saved as small JSON manifests under the app's
 * files directory, so recoverFullAudioUploads and recoverSegmentedUploads can resume after the
 * process dies. Segmented work is serialized by one Mutex per instance, while full-audio recovery
 * locks a per-record Mutex kept in the companion. Completion work is bracketed by
 * RecordingCompletionGate.begin and end.
 */
package com.bean.client.upload.domain

import android.app.Application
import android.content.Context
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.UploadedAudioObject
import com.bean.client.upload.api.RecordingAudioFileResult
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.api.StoragePresign
import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource
import com.bean.client.upload.infra.RecordingRecoveryCoordinator
import com.bean.client.upload.infra.StorageChecks
import com.bean.client.upload.infra.WavWriter
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.sync.withLock
import kotlin.io.deleteRecursively
import org.json.JSONObject
import com.bean.client.analytics.MeetingTrace
import com.bean.client.analytics.MeetingTraceEvent
import com.bean.client.upload.infra.FinalWavUploadFilePreparer
import android.media.MediaMetadataRetriever
import com.bean.client.records.domain.RecordingAuthContext
import com.bean.client.upload.infra.WavFileInfo
import kotlinx.coroutines.delay
import java.util.Locale
import com.bean.client.core.model.R

/**
 * Implements RecordingUploadRepository on top of the classic recording port, the presigned-upload
 * remote source and the session repository, which supplies the access token used for full-audio
 * calls.
 */
class RecordingUploadCoordinator @Inject constructor(
    @ApplicationContext context: Context,
    private val classicRecordingPort: ClassicRecordingPort,
    private val audioUploadRemote: AudioUploadRemoteDataSource,
    private val sessionRepository: SessionRepository
) : RecordingUploadRepository {
    /**
     * Application context, used for cacheDir (WAV and segment temp files), filesDir (manifests)
     * and for scheduling recovery.
     */
    internal val app = context.applicationContext as Application
    /**
     * Serializes the segmented entry points and segmented recovery within this instance. Kotlin's
     * Mutex is not reentrant, so the *Blocking helpers called under it must never take it again.
     */
    private val segmentedUploadMutex = Mutex()

    /**
     * Writes the whole in-memory PCM buffer as a WAV into the cache directory on the IO
     * dispatcher. Any exception, including the low-disk check, comes back as a failed Result after
     * being logged.
     */
    override suspend fun writeVoskWav(recordId: String, pcm: ByteArray, sampleRate: Int): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The name depends only on recordId, so a second call for the same record
                // overwrites the earlier file.
                val file = File(app.cacheDir, "voice_$recordId.wav")
                // Only the last eight characters of recordId are logged, here and in every other
                // log line of this class.
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=write_vosk_wav_start recordId=${recordId.takeLast(8)} pcmBytes=${pcm.size} sampleRate=$sampleRate"
                )
                // Space is checked against the PCM size before writing, so a full disk fails fast
                // with the message low_disk_for_wav instead of leaving a truncated WAV.
                if (!StorageChecks.hasSpaceForWavMaterialization(app.cacheDir, pcm.size.toLong())) {
                    throw IOException("low_disk_for_wav")
                }
                WavWriter.writePcm16MonoToWav(pcm, file, sampleRate)
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=write_vosk_wav_success recordId=${recordId.takeLast(8)} wavBytes=${file.length()} file=${file.name}"
                )
                file
            }.onFailure {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=write_vosk_wav_failed recordId=${recordId.takeLast(8)} message=${it.message.orEmpty()}",
                    it
                )
            }
        }

    /**
     * Runs MaterializeFinalWavAction on the IO dispatcher, handing it this coordinator and the
     * caller's PCM store; its result is returned as is.
     */
    override suspend fun materializeFinalWav(
        recordId: String,
        usingVolc: Boolean,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore
    ): RecordingAudioFileResult = withContext(Dispatchers.IO) {
        MaterializeFinalWavAction(recordId, usingVolc, sampleRate, this@RecordingUploadCoordinator, pcmFileStore)()
    }

    /**
     * Uploads a finished WAV and completes the record while the completion gate is held. Recovery
     * is scheduled only when a failed Result comes back; an exception thrown out of withContext,
     * such as cancellation, skips scheduling but still releases the gate.
     */
    override suspend fun uploadAndComplete(
        recordId: String,
        wavFile: File,
        onProgress: ((sentBytes: Long, totalBytes: Long) -> Unit)?
    ): Result<Unit> {
        // The gate is entered before any IO, and the finally below guarantees a matching end even
        // when the upload throws.
        RecordingCompletionGate.begin()
        val result = try {
            withContext(Dispatchers.IO) {
                uploadAndCompleteBlocking(recordId, wavFile, onProgress)
            }
        } finally {
            RecordingCompletionGate.end()
        }
        // A failed Result leaves either no manifest or a completePending manifest on disk, which
        // the scheduled recovery can act on later.
        if (result.isFailure) RecordingRecoveryCoordinator.schedule(app)
        return result
    }

    /**
     * Thin wrapper around the remote data source. Exceptions become a failed Result and are logged
     * with the file name only.
     */
    override suspend fun uploadPresignedFile(
        audioFile: File,
        presign: StoragePresign,
        contentType: String,
        onProgress: ((sentBytes: Long, totalBytes: Long) -> Unit)?
    ): Result<UploadedAudioObject> = withContext(Dispatchers.IO) {
        runCatching {
            audioUploadRemote.uploadPresignedFile(audioFile, presign, contentType, onProgress)
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=presigned_upload_failed file=${audioFile.name} message=${error.message.orEmpty()}",
                error
            )
        }
    }

    companion object {
        private const val TAG = "RecordingUploadCoordinator"
        /**
         * Segment length in seconds for the PCM_BYTES_PER_OSS_SEGMENT calculation below.
         */
        private const val OSS_SEGMENT_SECONDS = 300
        private const val SAMPLE_RATE = 16_000
        private const val CHANNELS = 1
        private const val BITS_PER_SAMPLE = 16
        /**
         * Size of a canonical WAV header; a materialized file smaller than this holds no valid
         * header.
         */
        private const val WAV_HEADER_BYTES = 44L
        /**
         * 16000 samples/s × 1 channel × 2 bytes × 300 s = 9,600,000 bytes, i.e. five minutes of 16
         * kHz 16-bit mono PCM.
         */
        private const val PCM_BYTES_PER_OSS_SEGMENT =
            SAMPLE_RATE * CHANNELS * (BITS_PER_SAMPLE / 8) * OSS_SEGMENT_SECONDS
        /**
         * The manifest directory and file-name parts below must match the literal prefixes and
         * suffixes used by the recovery filters further down, or recovery will not see the files.
         */
        private const val SEGMENTED_MANIFEST_DIR = "recording_upload_manifests"
        private const val SEGMENTED_MANIFEST_PREFIX = "segmented_"
        private const val SEGMENTED_MANIFEST_SUFFIX = ".json"
        private const val FULL_AUDIO_MANIFEST_DIR = "recording_full_audio_upload_manifests"
        private const val FULL_AUDIO_MANIFEST_PREFIX = "full_audio_"
        private const val MANIFEST_SUFFIX = ".json"
        /**
         * One Mutex per recordId, shared across every instance in the process, so full-audio
         * recovery for a record cannot run twice at once.
         */
        private val fullAudioUploadLocks = ConcurrentHashMap<String, Mutex>()

        /**
         * computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent callers for the same
         * recordId always receive the same Mutex.
         */
        internal fun fullAudioUploadMutex(recordId: String): Mutex =
            fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
        /**
         * Byte length of one uploaded segment. At 16 kHz 16-bit mono this is 9,600,000 / 32,000 =
         * 300 seconds; at other sample rates the duration differs.
         */
        private const val VOICE_SEGMENT_PCM_BYTES = 9_600_000L
    }

    /**
     * Finishes a segmented upload in a fixed order under the segmented mutex: checkpoint, upload
     * every remaining byte including a partial tail, complete, then clear the manifest. If any
     * step throws, the manifest stays on disk so recoverSegmentedUploads can continue from the
     * last uploaded segment.
     */
    override suspend fun uploadPcmFileInSegmentsAndComplete(
        recordId: String,
        pcmFile: File,
        sampleRate: Int
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            segmentedUploadMutex.withLock {
                runCatching {
                    // Checkpointing first makes sure a manifest points at this PCM file even if no
                    // segment has been uploaded yet.
                    checkpointSegmentedPcmUploadBlocking(recordId, pcmFile)
                    uploadReadyPcmSegmentsBlocking(recordId, pcmFile, sampleRate, includeTail = true)
                    // Completion runs only after every PCM byte is uploaded, because
                    // includeTail=true above drains the file.
                    completeSegmentedUploadBlocking(recordId, pcmFile, sampleRate)
                    // The manifest is removed only after recordsComplete succeeded; on an earlier
                    // failure it remains for recovery.
                    clearSegmentedManifest(recordId)
                    // Cleanup of the segment directory is best effort and never fails the upload.
                    runCatching { pcmFile.parentFile?.deleteRecursively() }
                    Unit
                }.onFailure { error ->
                    RecordingDiagnosticLogger.e(
                        "RecordingUploadCoordinator",
                        "event=segmented_upload_failed recordId=${recordId.takeLast(8)} message=${error.message.orEmpty()}",
                        error
                    )
                }
            }
        }
    }

    /**
     * Spills an in-memory PCM buffer to a temporary file and runs the file-based segmented upload
     * on it. The temporary directory is removed whether or not the upload succeeded.
     */
    override suspend fun uploadPcmBytesInSegmentsAndComplete(
        recordId: String,
        pcm: ByteArray,
        sampleRate: Int
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // createTempFile reserves a unique name; deleting that file and calling mkdirs turns the
        // name into a fresh directory, which the delegated call's parent-directory cleanup can
        // then remove.
        val sourceDir = File.createTempFile("mobile-record-segmented-", "", app.cacheDir).apply { delete(); mkdirs() }
        val sourceFile = File.createTempFile("mobile-record-segmented-source-", ".pcm", sourceDir)
        try {
            sourceFile.outputStream().buffered().use { output -> output.write(pcm) }
            // The mutex is taken inside this call, not here, which avoids locking the
            // non-reentrant Mutex twice.
            uploadPcmFileInSegmentsAndComplete(recordId, sourceFile, sampleRate)
        } finally {
            runCatching { sourceDir.deleteRecursively() }
        }
    }

    /**
     * Records or refreshes the manifest for a PCM file without taking the segmented mutex.
     */
    override suspend fun checkpointSegmentedPcmUpload(recordId: String, pcmFile: File) {
        withContext(Dispatchers.IO) {
            checkpointSegmentedPcmUploadBlocking(recordId, pcmFile)
        }
    }

    /**
     * Uploads only the segments that are ready, under the segmented mutex. With includeTail=false,
     * only full 9,600,000-byte segments are sent, so this can run while the PCM file is still
     * growing.
     */
    override suspend fun uploadReadyPcmSegments(
        recordId: String,
        pcmFile: File,
        sampleRate: Int,
        includeTail: Boolean,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        segmentedUploadMutex.withLock {
            runCatching {
                uploadReadyPcmSegmentsBlocking(recordId, pcmFile, sampleRate, includeTail)
            }.onFailure { error ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=segmented_upload_ready_failed recordId=${recordId.takeLast(8)} includeTail=$includeTail message=${error.message.orEmpty()}",
                    error,
                )
            }
        }
    }

    /**
     * Retries completion for every full-audio manifest left on disk while the completion gate is
     * held. A manifest that is no longer pending is deleted. When the server reports the audio dir
     * as missing, the cached WAV is uploaded again from scratch. Any other failure ends the loop,
     * leaving the later manifests for the next run, and comes back as a failed Result.
     */
    override suspend fun recoverFullAudioUploads(): Result<Unit> = withContext(Dispatchers.IO) {
        RecordingCompletionGate.begin()
        try {
            runCatching {
                // The filter repeats the FULL_AUDIO_MANIFEST_PREFIX and MANIFEST_SUFFIX values, so
                // unrelated files in the directory are ignored.
                val files = fullAudioManifestDir().listFiles()
                    ?.filter { it.isFile && it.name.startsWith("full_audio_") && it.name.endsWith(".json") }
                    .orEmpty()
                for (manifestFile in files) {
                    // Unreadable or malformed manifests are skipped and left on disk.
                    val manifest = readFullAudioManifest(manifestFile) ?: continue
                    val mutex = fullAudioUploadMutex(manifest.recordId)
                    // uploadAndCompleteBlocking, called further down, does not take this Mutex
                    // itself, so calling it while the lock is held does not deadlock.
                    mutex.withLock {
                        // Re-read under the lock in case another upload changed the manifest meanwhile.
                        val currentManifest = readFullAudioManifest(manifest.recordId) ?: return@withLock
                        // A manifest without completePending has nothing left to do, so it is only
                        // deleted.
                        if (!currentManifest.completePending) {
                            clearFullAudioManifest(currentManifest.recordId)
                            return@withLock
                        }
                        val sessionId = currentManifest.recordId
                        val audioDir = currentManifest.audioDir
                        val durationSeconds = currentManifest.durationSeconds
                        val file = currentManifest.wavPath?.let(::File)
                        RecordingDiagnosticLogger.i(
                            "RecordingUploadCoordinator",
                            "event=full_audio_recovery_complete_only_start recordId=${sessionId.takeLast(8)} " +
                                "audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} manifestFile=${manifestFile.name}",
                        )
                        // The access token is looked up per manifest, so each record uses whatever
                        // session is current at that moment.
                        val authContext = currentRecordingAuthContext()
                        val completeResult = completeFullAudioUpload(
                            sessionId,
                            audioDir,
                            durationSeconds,
                            file,
                            authContext,
                        )
                        if (completeResult.isFailure) {
                            // The exception is non-null here because isFailure was checked on the
                            // line above.
                            val throwable = completeResult.exceptionOrNull()!!
                            if (isAudioDirMissingFailure(throwable)) {
                                // The server no longer knows the audio dir; fall back to a fresh upload of the cached file.
                                val cachedFile = currentManifest.wavPath?.let(::File)?.takeIf { it.isFile && it.length() > 0 }
                                RecordingDiagnosticLogger.w(
                                    "RecordingUploadCoordinator",
                                    "event=full_audio_recovery_stale_manifest recordId=${currentManifest.recordId.takeLast(8)} " +
                                        "audioDir=${currentManifest.audioDir} hasCachedAudio=${cachedFile != null} message=${throwable.message.orEmpty()}",
                                    throwable,
                                )
                                // The manifest is deleted before the re-upload; otherwise
                                // uploadAndCompleteBlocking would find the pending manifest and
                                // try the stale audio dir again.
                                clearFullAudioManifest(currentManifest.recordId)
                                // Without a usable cached file, the stale manifest is dropped and
                                // nothing is uploaded.
                                if (cachedFile != null) {
                                    // getOrThrow turns a failed re-upload into an exception, which
                                    // stops the loop over the remaining manifests.
                                    uploadAndCompleteBlocking(
                                        currentManifest.recordId,
                                        cachedFile,
                                        null,
                                    ).getOrThrow()
                                }
                                return@withLock
                            }
                            // Any other completion failure ends recovery; the manifest stays
                            // pending for the next attempt.
                            throw throwable
                        }
                    }
                }
            }.onFailure { throwable ->
                RecordingDiagnosticLogger.e(
                    "RecordingUploadCoordinator",
                    "event=full_audio_recovery_failed message=${throwable.message.orEmpty()}",
                    throwable,
                )
            }
        } finally {
            // Releases the gate taken at the start, whatever the outcome.
            RecordingCompletionGate.end()
        }
    }

    /**
     * Resumes every segmented manifest under the segmented mutex. If the PCM file has bytes beyond
     * uploadedBytes, the rest is uploaded, including the tail, and then completed. If there are
     * none but completion is pending, only completion runs. Otherwise nothing is sent. An
     * exception stops the loop and leaves that manifest in place for a later run.
     */
    override suspend fun recoverSegmentedUploads(): Result<Unit> = withContext(Dispatchers.IO) {
        segmentedUploadMutex.withLock {
            runCatching {
                // The filter repeats the SEGMENTED_MANIFEST_PREFIX and SEGMENTED_MANIFEST_SUFFIX
                // values.
                val manifests = segmentedManifestDir().listFiles()
                    ?.filter { it.isFile && it.name.startsWith("segmented_") && it.name.endsWith(".json") }
                    .orEmpty()
                manifests.forEach { file ->
                    val manifest = readSegmentedManifest(file) ?: return@forEach
                    val pcmFile = File(manifest.pcmPath)
                    // Example: uploadedBytes 9,600,000 and a 12,000,000-byte file leave 2,400,000
                    // bytes, sent as one tail segment with the manifest's nextSegmentIndex before
                    // completion.
                    if (pcmFile.isFile && pcmFile.length() > manifest.uploadedBytes) {
                        RecordingDiagnosticLogger.i(
                            "RecordingUploadCoordinator",
                            "event=segmented_recovery_start " +
                                "recordId=${manifest.recordId.takeLast(8)} " +
                                "uploadedBytes=${manifest.uploadedBytes} " +
                                "nextSegmentIndex=${manifest.nextSegmentIndex} " +
                                "pcmBytes=${pcmFile.length()} " +
                                "completePending=${manifest.completePending}"
                        )
                        // A sample rate of 16000 is used here for every recovered record, both for
                        // the WAV headers and for the duration sent on completion.
                        uploadReadyPcmSegmentsBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000,
                            true
                        )
                        completeSegmentedUploadBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000
                        )
                    } else if (manifest.completePending) {
                        // This also runs when the PCM file is gone; the duration then becomes null
                        // and audioDir comes from the manifest or from recordAudioDirPath.
                        completeSegmentedUploadBlocking(
                            manifest.recordId,
                            pcmFile,
                            16000
                        )
                    }
                    // Every readable manifest is dropped together with its PCM directory after recovery.
                    clearSegmentedManifest(manifest.recordId)
                    // The guard keeps the whole cache directory from being deleted when a PCM file
                    // was written directly into it.
                    runCatching { pcmFile.parentFile?.takeIf { it != app.cacheDir }?.deleteRecursively() }
                }
            }.onFailure { error ->
                RecordingDiagnosticLogger.e(
                    "RecordingUploadCoordinator",
                    "event=segmented_recovery_failed message=${error.message ?: ""}",
                    error
                )
            }
        }
    }

    /**
     * Requires a non-empty PCM file, or check throws IllegalStateException. It keeps any saved
     * progress and only updates pcmPath; without a manifest it writes a fresh one that starts at
     * byte 0 and segment 0.
     */
    private fun checkpointSegmentedPcmUploadBlocking(
        recordId: String,
        pcmFile: File
    ) {
        check(pcmFile.isFile && pcmFile.length() > 0L) { "PCM file missing" }
        val manifest = readSegmentedManifest(recordId)
            ?.copy(
                pcmPath = pcmFile.absolutePath
            )
            ?: SegmentedUploadManifest(
                recordId = recordId,
                pcmPath = pcmFile.absolutePath,
                uploadedBytes = 0L,
                nextSegmentIndex = 0,
                completePending = false,
                audioDir = null
            )
        writeSegmentedManifest(manifest)
    }

    /**
     * Cuts the PCM file into WAV segments starting at the saved offset, uploads each through the
     * recording port, and saves the manifest after every success. A crash therefore resumes at the
     * first segment that was not confirmed. If no segment is uploaded, a new default manifest is
     * never written here.
     */
    private suspend fun uploadReadyPcmSegmentsBlocking(
        recordId: String,
        pcmFile: File,
        sampleRate: Int,
        includeTail: Boolean
    ) {
        check(pcmFile.isFile && pcmFile.length() > 0L) { "PCM file missing" }
        var manifest = readSegmentedManifest(recordId)
            ?: SegmentedUploadManifest(
                recordId = recordId,
                pcmPath = pcmFile.absolutePath,
                uploadedBytes = 0L,
                nextSegmentIndex = 0,
                completePending = false,
                audioDir = null
            )
        val pcmBytes = pcmFile.length()
        // The clamp keeps the offset inside the file if it is now shorter than the recorded
        // progress.
        var uploadedBytes = manifest.uploadedBytes.coerceAtMost(pcmBytes)
        var nextSegmentIndex = manifest.nextSegmentIndex
        RecordingDiagnosticLogger.i(
            TAG,
            "event=segmented_upload_start recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes uploadedBytes=$uploadedBytes " +
                "nextSegmentIndex=$nextSegmentIndex segmentBytes=$VOICE_SEGMENT_PCM_BYTES includeTail=$includeTail file=${pcmFile.name}"
        )
        // Example with a 20,000,000-byte file starting at 0: segments 0 and 1 cover 19,200,000
        // bytes. The last 800,000 bytes are held back without includeTail, or sent as segment 2
        // with it.
        while (uploadedBytes < pcmBytes) {
            val remaining = pcmBytes - uploadedBytes
            val pcmSliceBytes = minOf(VOICE_SEGMENT_PCM_BYTES, remaining)
            // Without includeTail, a partial trailing segment waits until more audio arrives.
            if (!includeTail && pcmSliceBytes < VOICE_SEGMENT_PCM_BYTES) {
                break
            }
            // The segment's temp name uses the raw recordId and the segment index, so a retry of
            // the same segment reuses the same path.
            val wavFile = File(app.cacheDir, "voice_upload_${recordId}_seg$nextSegmentIndex.wav.part")
            try {
                // Removes a leftover file from an earlier failed attempt before writing.
                runCatching { wavFile.delete() }
                WavWriter.writePcmFileRangeToWav(
                    pcmSource = pcmFile,
                    outFile = wavFile,
                    offsetBytes = uploadedBytes,
                    byteCount = pcmSliceBytes,
                    sampleRate = sampleRate
                )
                // A segment that is missing or shorter than a WAV header aborts the loop before
                // anything is uploaded.
                check(wavFile.isFile && wavFile.length() >= 44L) { "WAV segment materialization failed" }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=segmented_upload_part_ready recordId=${recordId.takeLast(8)} segmentIndex=$nextSegmentIndex " +
                        "pcmOffset=$uploadedBytes pcmBytes=$pcmSliceBytes wavBytes=${wavFile.length()}"
                )
                // getOrThrow turns a rejected upload into an exception. The manifest is not
                // advanced, so the same segment index is retried next time.
                val acceptReceipt = classicRecordingPort.uploadVoiceSegment(
                    wavFile = wavFile,
                    recordId = recordId,
                    segmentIndex = nextSegmentIndex
                ).getOrThrow()
                // The first non-blank audioDir is kept; later receipts only fill it while it is
                // still null or blank.
                manifest = manifest.copy(
                    audioDir = manifest.audioDir.takeUnless { it.isNullOrBlank() } ?: acceptReceipt.audioDir
                )
                runCatching { wavFile.delete() }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=segmented_upload_part_success recordId=${recordId.takeLast(8)} segmentIndex=$nextSegmentIndex"
                )
                // Progress advances only after the server accepted the segment.
                uploadedBytes += pcmSliceBytes
                nextSegmentIndex += 1
                manifest = manifest.copy(
                    pcmPath = pcmFile.absolutePath,
                    uploadedBytes = uploadedBytes,
                    nextSegmentIndex = nextSegmentIndex,
                    completePending = uploadedBytes >= pcmBytes
                )
                writeSegmentedManifest(manifest)
            } catch (error: Throwable) {
                runCatching { wavFile.delete() }
                throw error
            }
        }
    }

    /**
     * Makes one completion call with no retry, taking audioDir from the manifest or the port and
     * the duration from the PCM size. A failure is thrown to the caller and leaves the manifest
     * untouched.
     */
    private suspend fun completeSegmentedUploadBlocking(
        recordId: String,
        pcmFile: File,
        sampleRate: Int
    ) {
        val manifest = readSegmentedManifest(recordId)
        val audioDir = manifest?.audioDir?.takeIf { it.isNotBlank() }
            ?: classicRecordingPort.recordAudioDirPath(recordId)
        // Example: 9,600,001 bytes at 16000 Hz gives 32,000 bytes/s, rounded up to 301 seconds.
        val durationSeconds = pcmDurationSeconds(pcmFile, sampleRate)
        classicRecordingPort.recordsComplete(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds
        ).getOrThrow()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=segmented_records_complete_success recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L}"
        )
    }

    /**
     * Manifests live under filesDir rather than cacheDir, so Android's cache trimming does not
     * remove them. mkdirs runs on every call so the directory always exists.
     */
    private fun segmentedManifestDir(): File {
        return File(app.filesDir, SEGMENTED_MANIFEST_DIR).apply { mkdirs() }
    }

    /**
     * recordId goes through safeToken so it can be used in a file name.
     */
    private fun manifestFile(recordId: String): File {
        return File(segmentedManifestDir(), "segmented_${safeToken(recordId)}.json")
    }

    private fun fullAudioManifestDir(): File {
        return File(app.filesDir, FULL_AUDIO_MANIFEST_DIR).apply { mkdirs() }
    }

    private fun fullAudioManifestFile(recordId: String): File {
        return File(fullAudioManifestDir(), "full_audio_${safeToken(recordId)}.json")
    }

    private fun readSegmentedManifest(recordId: String): SegmentedUploadManifest? {
        return readSegmentedManifest(manifestFile(recordId))
    }

    /**
     * Returns null for a missing file, malformed JSON or a missing recordId or pcmPath, since
     * getString throws and runCatching swallows the error. Optional fields default to 0, false or
     * null.
     */
    private fun readSegmentedManifest(file: File): SegmentedUploadManifest? {
        return runCatching {
            if (!file.isFile) return@runCatching null
            val json = JSONObject(file.readText(Charsets.UTF_8))
            SegmentedUploadManifest(
                recordId = json.getString("recordId"),
                pcmPath = json.getString("pcmPath"),
                uploadedBytes = json.optLong("uploadedBytes", 0L),
                nextSegmentIndex = json.optInt("nextSegmentIndex", 0),
                completePending = json.optBoolean("completePending", false),
                audioDir = json.optString("audioDir").takeIf { it.isNotBlank() }
            )
        }.getOrNull()
    }

    /**
     * Overwrites the whole file each time. updatedAtMs is written for inspection only; the reader
     * above ignores it.
     */
    private fun writeSegmentedManifest(manifest: SegmentedUploadManifest) {
        val payload = JSONObject()
            .put("recordId", manifest.recordId)
            .put("pcmPath", manifest.pcmPath)
            .put("uploadedBytes", manifest.uploadedBytes)
            .put("nextSegmentIndex", manifest.nextSegmentIndex)
            .put("completePending", manifest.completePending)
            .put("updatedAtMs", System.currentTimeMillis())
            .apply {
                // A null audioDir is left out, and reading it back yields null again.
                manifest.audioDir?.let { put("audioDir", it) }
            }
        manifestFile(manifest.recordId).writeText(payload.toString(), Charsets.UTF_8)
    }

    /**
     * Delete errors are ignored, so clearing never fails the caller.
     */
    private fun clearSegmentedManifest(recordId: String) {
        runCatching { manifestFile(recordId).delete() }
    }

    private fun readFullAudioManifest(recordId: String): FullAudioUploadManifest? {
        return readFullAudioManifest(fullAudioManifestFile(recordId))
    }

    /**
     * Same null-on-any-error contract as the segmented reader, except that audioDir is required
     * here and its absence makes the manifest unreadable.
     */
    private fun readFullAudioManifest(file: File): FullAudioUploadManifest? {
        return runCatching {
            if (!file.isFile) return@runCatching null
            val json = JSONObject(file.readText(Charsets.UTF_8))
            FullAudioUploadManifest(
                recordId = json.getString("recordId"),
                wavPath = json.optString("wavPath").takeIf { it.isNotBlank() },
                audioDir = json.getString("audioDir"),
                durationSeconds = json.optLongOrNull("durationSeconds"),
                completePending = json.optBoolean("completePending", false)
            )
        }.getOrNull()
    }

    /**
     * wavPath and durationSeconds are written only when present.
     */
    private fun writeFullAudioManifest(manifest: FullAudioUploadManifest) {
        val payload = JSONObject()
            .put("recordId", manifest.recordId)
            .put("audioDir", manifest.audioDir)
            .put("completePending", manifest.completePending)
            .put("updatedAtMs", System.currentTimeMillis())
            .apply {
                manifest.wavPath?.let { put("wavPath", it) }
                manifest.durationSeconds?.let { put("durationSeconds", it) }
            }
        fullAudioManifestFile(manifest.recordId).writeText(payload.toString(), Charsets.UTF_8)
    }

    /**
     * Uploads one WAV and completes the record, emitting trace events for import and
     * realtime-fallback records. A pending manifest short-circuits to a completion-only retry. The
     * manifest is saved with completePending=true between upload and completion, so a failed or
     * interrupted completion never repeats the upload.
     */
    internal suspend fun uploadAndCompleteBlocking(
        recordId: String,
        wavFile: File,
        onProgress: ((uploaded: Long, total: Long) -> Unit)?,
    ): Result<Unit> {
        val authContext = currentRecordingAuthContext()
        // A record counts as an import when MeetingTrace reports the source type IMPORT.
        val isImportUpload = MeetingTrace.sourceTypeForRecord(recordId) == "IMPORT"
        // A non-import record with a known trace session is treated as a realtime fallback.
        // Records in neither category emit no trace events, only logs.
        val isRealtimeFallbackUpload = !isImportUpload && MeetingTrace.sessionIdForRecord(recordId) != null
        // A pending manifest means the audio was already uploaded; only the completion call is retried.
        readFullAudioManifest(recordId)
            ?.takeIf { it.completePending }
            ?.let { manifest ->
                RecordingDiagnosticLogger.i(
                    tag = "RecordingUploadCoordinator",
                    message = "event=upload_complete_resume_complete_only recordId=${recordId.takeLast(8)} audioDir=${manifest.audioDir} durationSeconds=${manifest.durationSeconds ?: -1L} manifestFile=${fullAudioManifestFile(recordId).name}",
                )
                // The clock starts before the retrying completion call, so the import trace
                // latency covers every retry and delay.
                val submitStartedAtMs = System.currentTimeMillis()
                val completion = completeFullAudioUpload(
                    recordId = recordId,
                    audioDir = manifest.audioDir,
                    durationSeconds = manifest.durationSeconds,
                    wavFile = manifest.wavPath?.let(::File),
                    authContext = authContext,
                )
                // This trace reports the caller's wavFile size, not the file named in the
                // manifest.
                if (isImportUpload) {
                    traceImportSubmitResult(
                        recordId,
                        wavFile,
                        manifest.durationSeconds,
                        submitStartedAtMs,
                        completion,
                    )
                }
                // Only an audio-dir-missing failure falls through to a full re-upload; success and
                // every other failure end the call here.
                if (completion.isSuccess || !isAudioDirMissingFailure(completion.exceptionOrNull())) {
                    return completion
                }
                RecordingDiagnosticLogger.w(
                    tag = "RecordingUploadCoordinator",
                    message = "event=upload_complete_stale_manifest_reupload recordId=${recordId.takeLast(8)} audioDir=${manifest.audioDir} bytes=${wavFile.length()} file=${wavFile.name} message=${completion.exceptionOrNull()?.message.orEmpty()}",
                    throwable = completion.exceptionOrNull(),
                )
                // Dropping the stale manifest lets the code below upload wavFile as if for the
                // first time.
                clearFullAudioManifest(recordId)
            }
        // Exceptions from the preparer become a failed Result, and nothing is uploaded.
        val uploadFileResult = runCatching { FinalWavUploadFilePreparer.prepare(wavFile) }
        val throwable = uploadFileResult.exceptionOrNull()
        if (throwable != null) {
            RecordingDiagnosticLogger.e(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_complete_prepare_failed recordId=${recordId.takeLast(8)} file=${wavFile.name} message=${throwable.message.orEmpty()}",
                throwable = throwable,
            )
            return Result.failure(throwable)
        }
        val uploadWavFile = uploadFileResult.getOrThrow()
        // The preparer may return a different path than the one passed in; that swap is logged so
        // later log lines naming the final file can be matched up.
        if (uploadWavFile.absolutePath != wavFile.absolutePath) {
            RecordingDiagnosticLogger.i(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_complete_part_materialized recordId=${recordId.takeLast(8)} part=${wavFile.name} final=${uploadWavFile.name} bytes=${uploadWavFile.length()}",
            )
        }
        // Size, duration, content type and extension are computed once and shared by the started,
        // failed and succeeded trace events.
        val uploadMetadata = traceUploadMetadata(uploadWavFile)
        // This clock measures the upload alone and feeds upload_latency_ms and the speed
        // attribute.
        val importSubmitStartedAtMs = System.currentTimeMillis()
        if (isImportUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "import_oss_upload_started",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    triggerSource = "IMPORT",
                    sourceType = "IMPORT_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "STARTED",
                    audioDurationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrs = uploadMetadata.baseAttrs(),
                ),
            )
        } else if (isRealtimeFallbackUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "realtime_fallback_upload_started",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    triggerSource = "REALTIME",
                    sourceType = "REALTIME_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "STARTED",
                    audioDurationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrs = uploadMetadata.baseAttrs(),
                ),
            )
        }
        RecordingDiagnosticLogger.i(
            tag = "RecordingUploadCoordinator",
            message = "event=upload_complete_start recordId=${recordId.takeLast(8)} bytes=${uploadWavFile.length()} file=${uploadWavFile.name}",
        )
        // The auth context may be null when no access token is available.
        val submitted = classicRecordingPort.uploadCompleteAudio(uploadWavFile, recordId, onProgress, authContext)
        if (submitted.isFailure) {
            val throwable = submitted.exceptionOrNull()
            if (isImportUpload) {
                MeetingTrace.track(
                    MeetingTraceEvent(
                        eventName = "import_oss_upload_failed",
                        traceId = MeetingTrace.traceIdForRecord(recordId),
                        recordId = recordId,
                        triggerSource = "IMPORT",
                        sourceType = "IMPORT_TRANSCRIPT",
                        stage = "UPLOAD",
                        status = "FAILED",
                        audioDurationSeconds = uploadMetadata.durationSeconds,
                        fileSizeBytes = uploadMetadata.fileSizeBytes,
                        errorCode = throwable?.javaClass?.simpleName ?: "UPLOAD_FAILED",
                        errorMessage = throwable?.message.orEmpty(),
                        attrs = uploadMetadata.resultAttrs(
                            latencyMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                        ),
                    ),
                )
            } else if (isRealtimeFallbackUpload) {
                MeetingTrace.track(
                    MeetingTraceEvent(
                        eventName = "realtime_fallback_upload_failed",
                        traceId = MeetingTrace.traceIdForRecord(recordId),
                        recordId = recordId,
                        triggerSource = "REALTIME",
                        sourceType = "REALTIME_TRANSCRIPT",
                        stage = "UPLOAD",
                        status = "FAILED",
                        audioDurationSeconds = uploadMetadata.durationSeconds,
                        fileSizeBytes = uploadMetadata.fileSizeBytes,
                        errorCode = throwable?.javaClass?.simpleName ?: "UPLOAD_FAILED",
                        errorMessage = throwable?.message.orEmpty(),
                        attrs = uploadMetadata.resultAttrs(
                            latencyMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                        ),
                    ),
                )
            }
            RecordingDiagnosticLogger.e(
                tag = "RecordingUploadCoordinator",
                message = "event=upload_audio_failed recordId=${recordId.takeLast(8)} message=${submitted.exceptionOrNull()?.message.orEmpty()}",
                throwable = submitted.exceptionOrNull(),
            )
            // Result.failure always carries a throwable; the IllegalStateException only satisfies
            // the nullable type.
            return Result.failure(submitted.exceptionOrNull() ?: IllegalStateException("upload failed"))
        }
        if (isImportUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "import_oss_upload_succeeded",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    triggerSource = "IMPORT",
                    sourceType = "IMPORT_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "SUCCEEDED",
                    audioDurationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrs = uploadMetadata.resultAttrs(
                        latencyMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                    ),
                ),
            )
        } else if (isRealtimeFallbackUpload) {
            MeetingTrace.track(
                MeetingTraceEvent(
                    eventName = "realtime_fallback_upload_succeeded",
                    traceId = MeetingTrace.traceIdForRecord(recordId),
                    recordId = recordId,
                    triggerSource = "REALTIME",
                    sourceType = "REALTIME_TRANSCRIPT",
                    stage = "UPLOAD",
                    status = "SUCCEEDED",
                    audioDurationSeconds = uploadMetadata.durationSeconds,
                    fileSizeBytes = uploadMetadata.fileSizeBytes,
                    attrs = uploadMetadata.resultAttrs(
                        latencyMs = (System.currentTimeMillis() - importSubmitStartedAtMs).coerceAtLeast(0L),
                    ),
                ),
            )
        }
        RecordingDiagnosticLogger.i(
            tag = "RecordingUploadCoordinator",
            message = "event=upload_audio_success recordId=${recordId.takeLast(8)} bytes=${uploadWavFile.length()} file=${uploadWavFile.name}",
        )
        val uploadedAudio = submitted.getOrThrow()
        // A blank audioDir in the upload receipt is replaced by the port's path for this record.
        val audioDir = uploadedAudio.audioDir.takeIf { it.isNotBlank() }
            ?: classicRecordingPort.recordAudioDirPath(recordId)
        // The duration stays null if neither the WAV header nor the media metadata yields a
        // positive value.
        val durationSeconds = uploadMetadata.durationSeconds
            ?: audioDurationSeconds(uploadWavFile)
        // Saved before completion so that, if completion fails or the process dies, retries and
        // recovery only repeat recordsComplete.
        writeFullAudioManifest(
            FullAudioUploadManifest(
                recordId = recordId,
                wavPath = uploadWavFile.absolutePath,
                audioDir = audioDir,
                durationSeconds = durationSeconds,
                completePending = true,
            ),
        )
        val completionStartedAtMs = System.currentTimeMillis()
        // On success this also deletes the manifest just written and cleans up the uploaded file.
        val completion = completeFullAudioUpload(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds,
            wavFile = uploadWavFile,
            authContext = authContext,
        )
        if (isImportUpload) {
            traceImportSubmitResult(
                recordId,
                uploadWavFile,
                durationSeconds,
                completionStartedAtMs,
                completion,
            )
        }
        return completion
    }

    private fun clearFullAudioManifest(recordId: String) {
        runCatching {
            fullAudioManifestFile(recordId).delete()
        }
    }

    /**
     * Replaces every character outside A–Z, a–z, 0–9, underscore and hyphen with an underscore.
     * For example, "rec/01.a" becomes "rec_01_a", so "a.b" and "a/b" map to the same token.
     */
    fun safeToken(value: String): String =
        value.replace(Regex("[^a-zA-Z0-9_-]"), "_")

    /**
     * Emits one import_submit_succeeded or import_submit_failed event. Latency is clamped at zero
     * in case the clock moved backwards.
     */
    private fun traceImportSubmitResult(
        recordId: String,
        wavFile: File,
        durationSeconds: Long?,
        startedAtMs: Long,
        result: Result<Unit>,
    ) {
        val error = result.exceptionOrNull()
        MeetingTrace.track(
            MeetingTraceEvent(
                eventName = if (result.isSuccess) "import_submit_succeeded" else "import_submit_failed",
                traceId = MeetingTrace.traceIdForRecord(recordId),
                recordId = recordId,
                sourceType = "IMPORT_TRANSCRIPT",
                triggerSource = "IMPORT",
                stage = "UPLOAD",
                status = if (result.isSuccess) "SUCCEEDED" else "FAILED",
                audioDurationSeconds = durationSeconds,
                fileSizeBytes = wavFile.length().coerceAtLeast(0L),
                errorCode = error?.javaClass?.simpleName,
                errorMessage = error?.message.orEmpty(),
                attrs = mapOf(
                    "request_latency_ms" to (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L),
                ),
            ),
        )
    }

    /**
     * Calls recordsComplete up to FullAudioCompleteRetryPolicy.maxAttempts times, waiting between
     * attempts for the delay the policy returns. On the first success it deletes the full-audio
     * manifest and cleans up the WAV. On final failure the manifest is kept, so recovery can
     * retry.
     */
    private suspend fun completeFullAudioUpload(
        recordId: String,
        audioDir: String,
        durationSeconds: Long?,
        wavFile: File?,
        authContext: RecordingAuthContext?,
    ): Result<Unit> {
        var lastResult: Result<Unit>? = null
        val maxAttempts = FullAudioCompleteRetryPolicy.maxAttempts
        // 按重试策略重试失败的完成请求，直到成功、策略不再重试或次数用尽。
        for (attemptIndex in 0 until maxAttempts) {
            val result = classicRecordingPort.recordsComplete(
                recordId = recordId,
                audioDir = audioDir,
                durationSeconds = durationSeconds,
                authContext = authContext,
            )

            // Kept so the final failure can be reported after the loop.
            lastResult = result
            if (result.isSuccess) {
                RecordingDiagnosticLogger.i(
                    "RecordingUploadCoordinator",
                    "event=records_complete_success recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} attempts=${attemptIndex + 1}",
                )
                // Clearing here stops recovery from calling complete again for a record that is
                // already done.
                clearFullAudioManifest(recordId)
                // Cleanup runs only when a file is known; recovery passes null when the manifest
                // has no wavPath.
                wavFile?.let(FinalWavUploadFilePreparer::cleanupAfterComplete)
                return result
            }

            val attempt = attemptIndex + 1
            val delayMs = FullAudioCompleteRetryPolicy.retryDelayMs(
                failedAttemptIndex = attemptIndex,
                throwable = result.exceptionOrNull(),
            ) ?: break
            RecordingDiagnosticLogger.w(
                "RecordingUploadCoordinator",
                "event=records_complete_retry recordId=${recordId.takeLast(8)} audioDir=$audioDir attempt=$attempt nextAttempt=${attempt + 1} delayMs=$delayMs message=${result.exceptionOrNull()?.message.orEmpty()}",
            )
            // delay suspends without blocking, so cancelling the coroutine stops the retries here.
            delay(delayMs)
        }

        // lastResult is null only if maxAttempts is zero or less, and then requireNotNull throws
        // IllegalArgumentException.
        val result = requireNotNull(lastResult)
        val failure = result.exceptionOrNull()
        if (failure != null) {
            RecordingDiagnosticLogger.e(
                "RecordingUploadCoordinator",
                "event=records_complete_failed recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L} message=${failure.message.orEmpty()}",
                failure,
            )
        }
        return result
    }

    private fun isAudioDirMissingFailure(throwable: Throwable?): Boolean =
        FullAudioCompleteRetryPolicy.isAudioDirMissingFailure(throwable)

    /**
     * Trims the current access token; a null or blank token yields null, so calls go out without
     * an auth context.
     */
    private suspend fun currentRecordingAuthContext(): RecordingAuthContext? {
        return sessionRepository.currentRecordingAccessToken()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(::RecordingAuthContext)
    }

    /**
     * Maps the extension, ignoring case, to a MIME type for trace attributes; unknown extensions
     * become application/octet-stream.
     */
    private fun audioContentType(file: File): String =
        when (file.extension.lowercase(Locale.US)) {
            "aac" -> "audio/aac"
            "m4a" -> "audio/mp4"
            "mp3" -> "audio/mpeg"
            "ogg" -> "audio/ogg"
            "wav" -> "audio/wav"
            "flac" -> "audio/flac"
            else -> "application/octet-stream"
        }

    /**
     * Files with no extension are reported as "bin".
     */
    private fun audioFileExtension(file: File): String =
        file.extension.trim().lowercase(Locale.US).ifBlank { "bin" }

    private fun traceUploadMetadata(file: File): TraceUploadMetadata =
        TraceUploadMetadata(
            fileSizeBytes = file.length().coerceAtLeast(0L),
            durationSeconds = audioDurationSeconds(file),
            contentType = audioContentType(file),
            fileExtension = audioFileExtension(file),
        )

    /**
     * Prefers the duration from the WAV header and falls back to the platform media metadata when
     * the header gives none or zero.
     */
    private fun audioDurationSeconds(audioFile: File): Long? {
        return WavFileInfo.read(audioFile)?.durationSeconds
            ?.takeIf { it > 0L }
            ?: mediaDurationSeconds(audioFile)
    }

    /**
     * Any failure to open or parse the file yields null.
     */
    private fun mediaDurationSeconds(file: File): Long? =
        runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.takeIf { it > 0L }
                    ?.let { durationMs -> ((durationMs + 999L) / 1000L).coerceAtLeast(1L) }
            } finally {
                // 释放失败不影响已读取的时长
                runCatching { retriever.release() }
            }
        }.getOrNull()

    /**
     * A missing or non-file path yields null.
     */
    private fun pcmDurationSeconds(pcmFile: File, sampleRate: Int): Long? =
        pcmFile
            .takeIf { it.isFile }
            ?.length()
            ?.let { pcmDurationSeconds(it, sampleRate) }

    /**
     * Assumes 2 bytes per sample on one channel. Example at 16000 Hz: 32,000 bytes gives 1 s and
     * 32,001 bytes gives 2 s. Zero bytes or a non-positive rate gives null.
     */
    private fun pcmDurationSeconds(pcmBytes: Long, sampleRate: Int): Long? {
        val bytesPerSecond = sampleRate * 2L
        if (pcmBytes <= 0L || bytesPerSecond <= 0L) return null
        return ((pcmBytes + bytesPerSecond - 1L) / bytesPerSecond).coerceAtLeast(1L)
    }

    /**
     * Per-upload values shared by the trace events, so the file is inspected only once per upload.
     */
    private data class TraceUploadMetadata(
        val fileSizeBytes: Long,
        val durationSeconds: Long?,
        val contentType: String,
        val fileExtension: String
    ) {
        fun baseAttrs(): Map<String, Any> = mapOf(
            "content_type" to contentType,
            "file_extension" to fileExtension
        )

        // A speed that cannot be computed is left out, as trace attrs carry no null values.
        fun resultAttrs(latencyMs: Long): Map<String, Any> = baseAttrs() + listOfNotNull(
            "upload_latency_ms" to latencyMs,
            uploadSpeedBytesPerSec(latencyMs)?.let { "upload_speed_bytes_per_sec" to it }
        )

        /**
         * Bytes per second from bytes and milliseconds; for example, 4,000,000 bytes in 2,000 ms
         * gives 2,000,000. A non-positive latency or size yields null instead of a division by
         * zero.
         */
        private fun uploadSpeedBytesPerSec(latencyMs: Long): Long? {
            if (latencyMs <= 0L || fileSizeBytes <= 0L) return null
            return fileSizeBytes * 1000L / latencyMs
        }
    }

    /**
     * On-disk state of one full-audio upload: completePending=true means the audio was accepted
     * and only recordsComplete is still owed.
     */
    private data class FullAudioUploadManifest(
            val recordId: String,
            val wavPath: String?,
            val audioDir: String,
            val durationSeconds: Long?,
            val completePending: Boolean
    )

    /**
     * On-disk state of one segmented upload: uploadedBytes is the PCM offset already accepted, and
     * nextSegmentIndex is the index the next segment will be sent with.
     */
    private data class SegmentedUploadManifest(
            val recordId: String,
            val pcmPath: String,
            val uploadedBytes: Long,
            val nextSegmentIndex: Int,
            val completePending: Boolean,
            val audioDir: String?
    )

    /**
     * Turns the session's PCM file into a WAV named *.wav.part via a *.tmp file and deletes the
     * session's PCM files only after that succeeds. Every failure path shown returns a null file
     * with an error string resource instead of throwing; only IOException is caught.
     */
    internal fun materializeVolcWav(
        recordId: String,
        sampleRate: Int,
        pcmFileStore: RecordingPcmFileStore
    ): RecordingAudioFileResult {
        val pcmFile = pcmFileStore.pcmFile
        val tmpFile = File(app.cacheDir, "voice_upload_$recordId.wav.tmp")
        val partFile = File(app.cacheDir, "voice_upload_$recordId.wav.part")
        return try {
            // A missing store file, a non-file path and an empty file are all reported as a
            // finalize failure.
            if (pcmFile == null || !pcmFile.isFile || pcmFile.length() == 0L) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_missing_pcm recordId=${recordId.takeLast(8)}"
                )
                return RecordingAudioFileResult(
                    file = null,
                    errorRes = R.string.voice_audio_finalize_failed
                )
            }
            val pcmBytes = pcmFile.length()
            // Space is checked against the PCM size before writing, and a lack of space gets its
            // own error message.
            if (!StorageChecks.hasSpaceForWavMaterialization(app.cacheDir, pcmBytes)) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_low_disk recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes"
                )
                return RecordingAudioFileResult(
                    file = null,
                    errorRes = R.string.voice_storage_low_wav_blocked
                )
            }
            // Stale tmp and part files from an earlier run are removed so they cannot be mistaken
            // for this result.
            runCatching { tmpFile.delete() }
            runCatching { partFile.delete() }
            WavWriter.writePcmFileToWav(pcmFile, tmpFile, sampleRate)
            // length() returns 0 for a missing file, so the size check also catches a tmp file
            // that was never created.
            if (!tmpFile.isFile || tmpFile.length() < WAV_HEADER_BYTES) {
                val tmpBytes = tmpFile.length()
                runCatching { tmpFile.delete() }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_tmp_invalid recordId=${recordId.takeLast(8)} tmpBytes=$tmpBytes"
                )
                return RecordingAudioFileResult(
                    file = null,
                    errorRes = R.string.voice_audio_finalize_failed
                )
            }
            // The part file appears only through the rename, after the WAV was fully written and
            // checked. If the rename fails, the tmp is dropped and the PCM is kept.
            if (!tmpFile.renameTo(partFile)) {
                runCatching { tmpFile.delete() }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=materialize_volc_rename_failed recordId=${recordId.takeLast(8)} tmp=${tmpFile.name} part=${partFile.name}"
                )
                return RecordingAudioFileResult(
                    file = null,
                    errorRes = R.string.voice_audio_finalize_failed
                )
            }
            // Source PCM files are deleted only once the part file exists, so any earlier failure
            // still leaves the PCM for another attempt.
            pcmFileStore.allowExternalDeleteOnCleanup(true)
            pcmFileStore.deleteSessionFiles()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=materialize_volc_success recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes wavBytes=${partFile.length()} file=${partFile.name}"
            )
            RecordingAudioFileResult(file = partFile, errorRes = null)
        } catch (e: IOException) {
            RecordingDiagnosticLogger.e(TAG, "Volc WAV finalize failed", e)
            runCatching { tmpFile.delete() }
            RecordingAudioFileResult(
                file = null,
                errorRes = R.string.voice_audio_finalize_failed
            )
        }
    }
}
