/*
 * Records a mono AAC sample from the microphone into a cache file and, while it records, polls the
 * recorder's peak amplitude on a background thread to expose a live 0..1 level. start configures
 * and starts a MediaRecorder, publishes it and the file under recorderAccessLock, and only then
 * starts the meter loop. stop and cancel both end in release, which clears the shared fields
 * before stopping the meter and freeing the recorder. The meter loop checks on each tick that its
 * recorder is still the published one, so clearing the fields is what ends the loop. stop needs a
 * prior successful start; without one it throws.
 */
package com.bean.client.me.ui

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.File
import java.io.IOException
import kotlin.math.pow

class VoiceprintSampleRecorder(
    private val context: Context
) {
    /**
     * Guards recorder, outputFile and startedAtMs and every call into the published MediaRecorder,
     * so an amplitude read on the meter thread never overlaps stop, reset or release.
     */
    private val recorderAccessLock = Any()
    /**
     * Guards only the meter thread, handler and runnable, which are always swapped together.
     */
    private val meterLock = Any()
    @Volatile
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAtMs: Long = 0L
    /**
     * Written by the meter thread and read through normalizedPowerLevel from other threads;
     * volatile makes each new value visible without a lock.
     */
    @Volatile
    private var latestPowerLevel: Float = 0f
    private var meterHandler: Handler? = null
    private var meterThread: HandlerThread? = null
    private var meterRunnable: Runnable? = null
    /**
     * Lengths of the current runs of zero readings and failed reads; they only thin out diagnostic
     * logging.
     */
    private var consecutiveZeroSamples: Int = 0
    private var consecutiveReadErrors: Int = 0
    val normalizedPowerLevel: Float
        get() = latestPowerLevel
    @Throws(IOException::class)
    fun start(): File {
        val dir = File(context.cacheDir, "voiceprint_samples").apply { mkdirs() }
        // Deletes every earlier sample, including a file an earlier stop returned, so samples do
        // not pile up in the cache.
        cleanupPreviousSamples(dir)
        val outputFile = File(dir, "voiceprint_${System.currentTimeMillis()}.m4a")
        val recorder = createMediaRecorder()
        try {
            recorder.setOnErrorListener { _, what, extra ->
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=voiceprint_recorder_error what=$what extra=$extra"
                )
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            // setPrivacySensitive must follow setAudioSource and is not available on every
            // platform level; a failure is only logged and recording goes on without it.
            runCatching {
                recorder.setPrivacySensitive(true)
            }.onFailure { error ->
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=voiceprint_privacy_sensitive_unavailable",
                    error
                )
            }
            // The calls follow MediaRecorder's required order (source, format, encoder settings,
            // output file, prepare, start); setting the encoder before the format throws
            // IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioChannels(1)
            recorder.setAudioSamplingRate(SAMPLE_RATE_HZ)
            recorder.setAudioEncodingBitRate(ENCODING_BIT_RATE)
            recorder.setOutputFile(outputFile.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (error: Exception) {
            // On any setup failure the half-built recorder is freed and the empty file deleted
            // before rethrowing, so nothing is published and the fields keep their earlier values.
            runCatching { recorder.reset() }
            runCatching { recorder.release() }
            runCatching { outputFile.delete() }
            throw error
        }
        // Published only after start succeeded, so the meter never sees a recorder that did not
        // start.
        synchronized(recorderAccessLock) {
            this.recorder = recorder
            this.outputFile = outputFile
            startedAtMs = SystemClock.elapsedRealtime()
        }
        // Must come after publishing: the first tick checks isCurrentRecorder and would end the
        // loop at once otherwise.
        startMetering(recorder)
        return outputFile
    }
    fun stop(): File {
        // Without a start both fields are null and this first check throws.
        val file = outputFile ?: throw IllegalStateException("录音文件不存在，请重新录制")
        val durationMs = SystemClock.elapsedRealtime() - startedAtMs
        val rec = recorder ?: throw IllegalStateException("录音未开始")
        try {
            synchronized(recorderAccessLock) {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // which is reported as a too-short recording.
                rec.stop()
            }
        } catch (error: RuntimeException) {
            file.delete()
            throw IllegalStateException("录音时间太短，请重新录制", error)
        } finally {
            // Runs whether stop succeeded or threw, so the recorder is always freed and the fields
            // cleared.
            release()
        }
        // Example: stopping 800 ms after start gives durationMs 800 < 1000, so the file is deleted
        // and stop throws even though encoding finished.
        if (durationMs < MIN_RECORDING_MS || file.length() <= 0L) {
            file.delete()
            throw IllegalStateException("录音时间太短，请重新录制")
        }
        return file
    }
    /**
     * With nothing recording, release finds null fields and there is no file to delete.
     */
    fun cancel() {
        val file = outputFile
        release()
        runCatching { file?.delete() }
    }
    private fun release() {
        // Clearing the fields first makes the meter's next identity check fail, so no tick samples
        // the recorder while it is being freed.
        val current = synchronized(recorderAccessLock) {
            recorder.also {
                recorder = null
                outputFile = null
                startedAtMs = 0L
            }
        }
        stopMetering()
        // reset and release run under the same lock as amplitude reads; each is wrapped so one
        // failing does not skip the other.
        synchronized(recorderAccessLock) {
            runCatching { current?.reset() }
            runCatching { current?.release() }
        }
    }
    private fun startMetering(mediaRecorder: MediaRecorder) {
        // Ends any earlier loop so each instance runs one meter thread at a time.
        stopMetering()
        latestPowerLevel = 0f
        consecutiveZeroSamples = 0
        consecutiveReadErrors = 0
        val thread = HandlerThread(METER_THREAD_NAME).also(HandlerThread::start)
        val handler = Handler(thread.looper)
        val runnable = object : Runnable {
            override fun run() {
                // Checked before sampling and again before rescheduling, so a release during a
                // tick stops the loop.
                if (!isCurrentRecorder(mediaRecorder)) {
                    return
                }
                sampleMeter(mediaRecorder)
                if (!isCurrentRecorder(mediaRecorder)) {
                    return
                }
                handler.postDelayed(this, METER_SAMPLE_INTERVAL_MS)
            }
        }
        synchronized(meterLock) {
            meterThread = thread
            meterHandler = handler
            meterRunnable = runnable
        }
        // The first tick runs at once; getMaxAmplitude reports the peak since the previous call,
        // so each reading covers about one 100 ms interval.
        handler.post(runnable)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=voiceprint_meter_start intervalMs=$METER_SAMPLE_INTERVAL_MS"
        )
    }
    private fun stopMetering() {
        val handler: Handler?
        val runnable: Runnable?
        val thread: HandlerThread?
        synchronized(meterLock) {
            handler = meterHandler
            runnable = meterRunnable
            thread = meterThread
            meterHandler = null
            meterRunnable = null
            meterThread = null
        }
        if (handler != null && runnable != null) {
            // Drops a pending tick; quitSafely then lets the thread's looper finish and exit.
            handler.removeCallbacks(runnable)
        }
        thread?.quitSafely()
        latestPowerLevel = 0f
        consecutiveZeroSamples = 0
        consecutiveReadErrors = 0
    }
    private fun isCurrentRecorder(expected: MediaRecorder): Boolean = synchronized(recorderAccessLock) {
        recorder == expected
    }
    private fun sampleMeter(mediaRecorder: MediaRecorder) {
        // A null result means the recorder changed or the read failed; the tick then leaves the
        // level as it is.
        val maxAmplitude = readMaxAmplitude(mediaRecorder) ?: return
        if (maxAmplitude <= 0) {
            consecutiveZeroSamples += 1
            latestPowerLevel = 0f
            // At 100 ms per tick this logs at 20, 40, 60… zero readings, about every two seconds
            // of unbroken silence.
            if (
                consecutiveZeroSamples == ZERO_DIAGNOSTIC_INTERVAL ||
                consecutiveZeroSamples % ZERO_DIAGNOSTIC_INTERVAL == 0
            ) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=voiceprint_meter_zero_streak count=$consecutiveZeroSamples"
                )
            }
            return
        }
        consecutiveZeroSamples = 0
        latestPowerLevel = normalizeMaxAmplitude(maxAmplitude)
    }
    /**
     * Re-checks identity under the lock so maxAmplitude is never read from a recorder that release
     * has taken out.
     */
    private fun readMaxAmplitude(mediaRecorder: MediaRecorder): Int? = synchronized(recorderAccessLock) {
        if (recorder != mediaRecorder) {
            return null
        }
        try {
            mediaRecorder.maxAmplitude.also {
                consecutiveReadErrors = 0
            }
        } catch (error: RuntimeException) {
            consecutiveReadErrors += 1
            latestPowerLevel = 0f
            // Logs the 1st failure in a row, then the 5th, 10th, 15th and so on.
            if (
                consecutiveReadErrors == 1 ||
                consecutiveReadErrors % READ_ERROR_DIAGNOSTIC_INTERVAL == 0
            ) {
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=voiceprint_meter_read_failed count=$consecutiveReadErrors",
                    error
                )
            }
            null
        }
    }
    private fun createMediaRecorder(): MediaRecorder {
        // MediaRecorder(Context) exists from API 31 (S); older levels use the deprecated
        // no-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
    }
    private fun cleanupPreviousSamples(dir: File) {
        // listFiles returns null when the folder cannot be listed, and then nothing is deleted.
        dir.listFiles { file ->
            file.extension.equals("m4a", ignoreCase = true)
        }?.forEach { file ->
            runCatching { file.delete() }
        }
    }
    companion object {
        private const val TAG = "VoiceprintSampleRecorder"
        private const val MIN_RECORDING_MS = 1_000L
        private const val SAMPLE_RATE_HZ = 44_100
        private const val ENCODING_BIT_RATE = 96_000
        private const val METER_THREAD_NAME = "voiceprint-meter"
        private const val METER_SAMPLE_INTERVAL_MS = 100L
        private const val ZERO_DIAGNOSTIC_INTERVAL = 20
        private const val READ_ERROR_DIAGNOSTIC_INTERVAL = 5
        /**
         * Top of the 16-bit range getMaxAmplitude reports.
         */
        private const val MAX_AMPLITUDE = 32767f
        // Maps the raw amplitude to 0..1 with a curve that lifts quiet input.
        internal fun normalizeMaxAmplitude(amplitude: Int): Float {
            if (amplitude <= 0) {
                return 0f
            }
            val normalized = (amplitude / MAX_AMPLITUDE).coerceIn(0f, 1f)
            // Example: amplitude 3277 gives 0.1, raised to 0.55 is about 0.28; 32767 or more gives
            // 1.
            return normalized.toDouble().pow(0.55).toFloat().coerceIn(0f, 1f)
        }
    }
}
