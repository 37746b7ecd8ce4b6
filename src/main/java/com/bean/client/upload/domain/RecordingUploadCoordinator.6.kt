package com.bean.client.upload.domain

import android.app.Application
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.WavWriter
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

// This part of the RecordingUploadCoordinator class holds the segmented PCM upload steps,
// the full-audio upload lock lookup, and the reading and writing of the segmented and
// full-audio upload manifests kept on disk.
// Members used here and declared in the other parts of the class:
//   fun safeToken(value: String): String
//   private fun pcmDurationSeconds(pcmFile: File, sampleRate: Int): Long?
//   private class FullAudioUploadManifest(recordId: String, wavPath: String?, audioDir: String, durationSeconds: Long?, completePending: Boolean)
//   private class SegmentedUploadManifest(recordId: String, pcmPath: String, uploadedBytes: Long, nextSegmentIndex: Int, completePending: Boolean, audioDir: String?)
class RecordingUploadCoordinator(
    private val classicRecordingPort: ClassicRecordingPort,
    private val app: Application
) : RecordingUploadRepository {

    /**
     * Records the current PCM path while keeping any existing progress, or starts a fresh manifest
     * at offset 0.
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
     * Uploads whole segments from the saved offset onward, writing each as a WAV before sending. A
     * failure ends the loop by throwing.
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
        // Capping at the file length means a manifest that records more bytes than the file now
        // holds uploads nothing new and cannot produce a negative remainder.
        var uploadedBytes = manifest.uploadedBytes.coerceAtMost(pcmBytes)
        var nextSegmentIndex = manifest.nextSegmentIndex
        RecordingDiagnosticLogger.i(
            TAG,
            "event=segmented_upload_start recordId=${recordId.takeLast(8)} pcmBytes=$pcmBytes uploadedBytes=$uploadedBytes " +
                "nextSegmentIndex=$nextSegmentIndex segmentBytes=$VOICE_SEGMENT_PCM_BYTES includeTail=$includeTail file=${pcmFile.name}"
        )
        while (uploadedBytes < pcmBytes) {
            val remaining = pcmBytes - uploadedBytes
            // With 25,000,000 PCM bytes the slices are 9,600,000, 9,600,000 and 5,800,000. The
            // last slice is sent only when includeTail is true.
            val pcmSliceBytes = minOf(VOICE_SEGMENT_PCM_BYTES, remaining)
            // Without includeTail, a partial trailing segment waits until more audio arrives.
            if (!includeTail && pcmSliceBytes < VOICE_SEGMENT_PCM_BYTES) {
                break
            }
            val wavFile = File(app.cacheDir, "voice_upload_${recordId}_seg$nextSegmentIndex.wav.part")
            try {
                // Clears any leftover from an earlier failed attempt at the same segment index.
                runCatching { wavFile.delete() }
                WavWriter.writePcmFileRangeToWav(
                    pcmFile = pcmFile,
                    outFile = wavFile,
                    pcmOffset = uploadedBytes,
                    pcmBytes = pcmSliceBytes,
                    sampleRate = sampleRate
                )
                // 44 bytes is the length of a canonical WAV header, so anything smaller cannot
                // hold a valid file.
                check(wavFile.isFile && wavFile.length() >= 44L) { "WAV segment materialization failed" }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=segmented_upload_part_ready recordId=${recordId.takeLast(8)} segmentIndex=$nextSegmentIndex " +
                        "pcmOffset=$uploadedBytes pcmBytes=$pcmSliceBytes wavBytes=${wavFile.length()}"
                )
                val acceptReceipt = classicRecordingPort.uploadVoiceSegment(
                    file = wavFile,
                    recordId = recordId,
                    segmentIndex = nextSegmentIndex
                ).getOrThrow()
                // The first non-blank audioDir is kept, and later receipts do not replace it.
                manifest = manifest.copy(
                    audioDir = manifest.audioDir.takeUnless { it.isNullOrBlank() } ?: acceptReceipt.audioDir
                )
                runCatching { wavFile.delete() }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=segmented_upload_part_success recordId=${recordId.takeLast(8)} segmentIndex=$nextSegmentIndex"
                )
                uploadedBytes += pcmSliceBytes
                nextSegmentIndex += 1
                // Progress is saved only after the server accepts the segment. A crash before this
                // point re-sends the same segment with the same index, and never skips one.
                manifest = manifest.copy(
                    pcmPath = pcmFile.absolutePath,
                    uploadedBytes = uploadedBytes,
                    nextSegmentIndex = nextSegmentIndex,
                    completePending = uploadedBytes >= pcmBytes
                )
                writeSegmentedManifest(manifest)
            } catch (error: Throwable) {
                // Removes the temporary WAV and rethrows. The manifest still points at this
                // segment, so a retry resumes here.
                runCatching { wavFile.delete() }
                throw error
            }
        }
    }

    /**
     * Finalizes the record. The audioDir saved in the manifest is preferred, and the port supplies
     * it when that value is missing or blank.
     */
    private suspend fun completeSegmentedUploadBlocking(
        recordId: String,
        pcmFile: File,
        sampleRate: Int
    ) {
        val manifest = readSegmentedManifest(recordId)
        val audioDir = manifest?.audioDir?.takeIf { it.isNotBlank() }
            ?: classicRecordingPort.recordAudioDirPath(recordId)
        val durationSeconds = pcmDurationSeconds(pcmFile, sampleRate)
        classicRecordingPort.recordsComplete(
            recordId = recordId,
            audioDir = audioDir,
            durationSeconds = durationSeconds
        ).getOrThrow()
        // A null duration is logged as -1.
        RecordingDiagnosticLogger.i(
            TAG,
            "event=segmented_records_complete_success recordId=${recordId.takeLast(8)} audioDir=$audioDir durationSeconds=${durationSeconds ?: -1L}"
        )
    }

    private fun segmentedManifestDir(): File {
        // The directory is created on demand every time a manifest path is built.
        return File(app.filesDir, SEGMENTED_MANIFEST_DIR).apply { mkdirs() }
    }

    private fun manifestFile(recordId: String): File {
        // safeToken turns the record id into the file name part.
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

    private fun readSegmentedManifest(file: File): SegmentedUploadManifest? {
        // An unreadable or malformed manifest is treated as absent, so the segmented upload
        // restarts from byte 0.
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

    private fun writeSegmentedManifest(manifest: SegmentedUploadManifest) {
        val payload = JSONObject()
            .put("recordId", manifest.recordId)
            .put("pcmPath", manifest.pcmPath)
            .put("uploadedBytes", manifest.uploadedBytes)
            .put("nextSegmentIndex", manifest.nextSegmentIndex)
            .put("completePending", manifest.completePending)
            .put("updatedAtMs", System.currentTimeMillis())
            .apply {
                // The audioDir key is omitted while it is unknown, and the reader maps that back
                // to null.
                manifest.audioDir?.let { put("audioDir", it) }
            }
        // The whole file is rewritten on each call, so it holds only the latest state.
        manifestFile(manifest.recordId).writeText(payload.toString(), Charsets.UTF_8)
    }

    private fun clearSegmentedManifest(recordId: String) {
        // A failed delete is ignored, and the manifest may remain on disk.
        runCatching { manifestFile(recordId).delete() }
    }

    private fun readFullAudioManifest(recordId: String): FullAudioUploadManifest? {
        return readFullAudioManifest(fullAudioManifestFile(recordId))
    }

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

    private companion object {
        private const val TAG = "RecordingUploadCoordinator"
        /**
         * The map lives in the companion, so all coordinator instances in the process share it.
         * Entries are never removed here.
         */
        private val fullAudioUploadLocks = ConcurrentHashMap<String, Mutex>()
        private const val SEGMENTED_MANIFEST_DIR = "recording_upload_manifests"
        private const val FULL_AUDIO_MANIFEST_DIR = "recording_full_audio_upload_manifests"
        private const val VOICE_SEGMENT_PCM_BYTES = 9_600_000L

        // One lock per record so full-audio uploads of the same record never overlap.
        fun fullAudioUploadMutex(recordId: String): Mutex {
            // computeIfAbsent is atomic, so concurrent callers for the same record receive the
            // same Mutex.
            return fullAudioUploadLocks.computeIfAbsent(recordId) { Mutex() }
        }
    }
}
