/*
 * Coordinates one microphone capture with the recording runtime around it: audio routing, a
 * foreground service notification, and system monitors for interruptions, audio route, network and
 * app environment. startRecorder saves its arguments, configures the audio session, waits for
 * Bluetooth SCO if needed, then creates or reuses a PcmRecorder. Pausing either flags the recorder
 * as paused (warm) or discards it, and resuming either clears the flag or rebuilds the recorder
 * from the saved arguments. startRuntime and stopRuntime bracket the monitors and the foreground
 * service, and stopRuntime also drops the saved arguments. All state lives in plain unsynchronized
 * vars.
 */
package com.bean.client.voice.domain

import android.app.Application
import android.content.Context
import com.bean.client.audio.infra.PcmRecorder
import com.bean.client.audio.infra.RecordingAudioEffectReport
import com.bean.client.audio.infra.RecordingAudioRouteMonitor
import com.bean.client.audio.infra.RecordingAudioSessionController
import com.bean.client.audio.infra.RecordingCaptureConfig
import com.bean.client.audio.infra.SystemAudioInterruptionMonitor
import com.bean.client.audio.infra.VoiceRecordingAudioCoordinator
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.infra.RecordingEnvironmentMonitor
import com.bean.client.recording.infra.RecordingForegroundService
import com.bean.client.upload.infra.RecordingNetworkMonitor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope

/**
 * Built by Hilt injection. Every recorder, monitor and foreground-service call made here receives
 * the Application derived from the injected context, not the injected context itself.
 */
class RecordingOrchestrator @Inject constructor(
    @ApplicationContext context: Context,
    private val audioSessionController: RecordingAudioSessionController
) {
    private val app = context.applicationContext as Application
    /**
     * Null means no live recorder. hasRecorder reads it, stopRecorder and a cold pause null it,
     * and startRecorder fills it.
     */
    private var pcmRecorder: PcmRecorder? = null
    /**
     * Written on every startRecorder call, including ones that then fail. Only stopRuntime clears
     * it, so a cold-paused or failed recorder can still be rebuilt by resumeRecorderCapture.
     */
    private var recorderConfig: ActiveRecorderConfig? = null
    /**
     * This and the three monitor fields below are non-null only between startRuntime and
     * stopRuntime.
     */
    private var recordingAudioRouteMonitor: RecordingAudioRouteMonitor? = null
    private var systemAudioInterruptionMonitor: SystemAudioInterruptionMonitor? = null
    private var recordingNetworkMonitor: RecordingNetworkMonitor? = null
    private var recordingEnvironmentMonitor: RecordingEnvironmentMonitor? = null
    /**
     * The limit passed to every foreground start and update. 7_200_000 ms is two hours, and
     * stopRuntime resets it to that.
     */
    private var foregroundMaxRecordingDurationMs: Long = 7_200_000L

    // Exposes only the raw recorder presence; callers still own the surrounding recording invariants.
    val hasRecorder: Boolean
        get() = pcmRecorder != null

    // Configures the audio session and starts (or reuses) the microphone recorder.
    fun startRecorder(
        scope: CoroutineScope,
        sampleRate: Int,
        captureConfig: RecordingCaptureConfig = RecordingCaptureConfig(),
        onPcmChunk: (ByteArray) -> Unit,
        onRms: (Float) -> Unit,
        onAudioEffectReport: (RecordingAudioEffectReport) -> Unit = {}
    ): Boolean {
        // The result is whatever recorder.start() returns. Any Throwable is logged, the recorder
        // is discarded and false is returned.
        return try {
            // Saved before anything that can throw, so a later resume retries with exactly these
            // arguments.
            recorderConfig = ActiveRecorderConfig(
                scope = scope,
                sampleRate = sampleRate,
                captureConfig = captureConfig,
                onPcmChunk = onPcmChunk,
                onRms = onRms,
                onAudioEffectReport = onAudioEffectReport
            )
            // The route is configured and any SCO wait finishes before the recorder exists. The
            // recorder reads the preferred input lazily through the provider lambda.
            audioSessionController.configureForRecording("start_recorder")
            audioSessionController.awaitBluetoothScoReadyIfNeeded("start_recorder")
            // An existing recorder is reused as is. For example, after a start at 16000 Hz, a
            // second call at 48000 keeps the 16000 Hz recorder and its old callbacks, and only
            // recorderConfig holds the new values.
            val recorder = pcmRecorder ?: PcmRecorder(
                context = app,
                scope = scope,
                sampleRate = sampleRate,
                captureConfig = captureConfig,
                preferredInputProvider = { audioSessionController.preferredRecordingInput() },
                onPcmChunk = onPcmChunk,
                onRms = onRms,
                onAudioEffectReport = onAudioEffectReport
            ).also { pcmRecorder = it }
            // Clears any warm pause left from pauseRecorderCapture before starting.
            recorder.isPaused = false
            recorder.start()
        } catch (throwable: Throwable) {
            RecordingDiagnosticLogger.e("RecordingOrchestrator", "event=start_recorder_exception message=${throwable.message.orEmpty()}", throwable)
            // Only the recorder is discarded. Monitors and the foreground service keep running.
            stopRecorder()
            false
        }
    }

    // Stops only the raw recorder. Runtime monitors and foreground service are cleaned by stopRuntime().
    fun stopRecorder() {
        pcmRecorder?.stop()
        pcmRecorder = null
    }

    // Pauses user recording without tearing down monitors or foreground notification.
    fun pauseRecorderCapture(keepMicrophoneWarm: Boolean = false) {
        // A warm pause keeps the recorder alive but paused. Otherwise the recorder is stopped and
        // nulled while recorderConfig survives, so resume has to rebuild it.
        if (keepMicrophoneWarm) {
            pcmRecorder?.let {
                it.isPaused = true
                RecordingDiagnosticLogger.i("RecordingOrchestrator", "event=pause_recorder_capture keepMicrophoneWarm=true hasRecorder=true")
                // Non-local return out of pauseRecorderCapture, since let is inline.
                return
            }
            RecordingDiagnosticLogger.w("RecordingOrchestrator", "event=pause_recorder_capture keepMicrophoneWarm=true hasRecorder=false")
            return
        }
        RecordingDiagnosticLogger.i("RecordingOrchestrator", "event=pause_recorder_capture keepMicrophoneWarm=false hasRecorder=${pcmRecorder != null}")
        stopRecorder()
    }

    // Resumes the microphone; if the recorder was stopped, it is restarted from the last recorder config.
    fun resumeRecorderCapture(): Boolean {
        pcmRecorder?.let {
            it.isPaused = false
            RecordingDiagnosticLogger.i("RecordingOrchestrator", "event=resume_recorder_capture reusedWarmRecorder=true")
            return true
        }
        // There is no saved config if startRecorder was never called or stopRuntime ran since, so
        // there is nothing to rebuild.
        val activeConfig = recorderConfig ?: return false
        RecordingDiagnosticLogger.i("RecordingOrchestrator", "event=resume_recorder_capture reusedWarmRecorder=false")
        // A rebuild takes the full start path again, including audio session configuration and the
        // Bluetooth SCO wait.
        return startRecorder(
            scope = activeConfig.scope,
            sampleRate = activeConfig.sampleRate,
            captureConfig = activeConfig.captureConfig,
            onPcmChunk = activeConfig.onPcmChunk,
            onRms = activeConfig.onRms,
            onAudioEffectReport = activeConfig.onAudioEffectReport
        )
    }

    // Reapplies recording audio routing.
    fun configureRecordingAudioSession(reason: String) {
        audioSessionController.configureForRecording(reason)
    }

    fun setRecorderPaused(paused: Boolean) {
        // Does nothing when no recorder exists.
        pcmRecorder?.isPaused = paused
    }

    fun markRouteRecovered() {
        // Does nothing outside startRuntime and stopRuntime.
        recordingAudioRouteMonitor?.markRecovered()
    }

    fun prepareForeground(maxRecordingDurationMs: Long, paused: Boolean = false, elapsedMs: Long = 0L) {
        // Shows the notification only. Unlike startRuntime, it neither starts monitors nor marks
        // the coordinator active, but it stores the limit used by later updates.
        foregroundMaxRecordingDurationMs = normalizedMaxRecordingDurationMs(maxRecordingDurationMs)
        RecordingForegroundService.start(
            context = app,
            paused = paused,
            elapsedMs = elapsedMs,
            maxRecordingDurationMs = foregroundMaxRecordingDurationMs
        )
    }

    // Starts the persistent recording runtime: foreground service and all system-level monitors.
    fun startRuntime(
        scope: CoroutineScope,
        paused: Boolean,
        maxRecordingDurationMs: Long,
        elapsedMs: Long = 0L,
        callbacks: RecordingRuntimeCallbacks
    ) {
        foregroundMaxRecordingDurationMs = normalizedMaxRecordingDurationMs(maxRecordingDurationMs)
        // Raised before the service and monitors start, and lowered first in stopRuntime.
        VoiceRecordingAudioCoordinator.setRecordingActive(true)
        RecordingForegroundService.start(
            context = app,
            paused = paused,
            elapsedMs = elapsedMs,
            maxRecordingDurationMs = foregroundMaxRecordingDurationMs
        )
        // Each monitor is built with its callbacks from the caller and started at once. Its
        // reference is kept so stopRuntime can stop it.
        systemAudioInterruptionMonitor = SystemAudioInterruptionMonitor(
            context = app,
            onInterrupted = callbacks.onSystemInterrupted,
            onInterruptionEnded = callbacks.onSystemInterruptionEnded
        ).also { it.start() }
        recordingAudioRouteMonitor = RecordingAudioRouteMonitor(
            context = app,
            shouldRecover = callbacks.shouldRecoverRoute,
            onRecover = callbacks.onRecoverRoute
        ).also { it.start() }
        recordingNetworkMonitor = RecordingNetworkMonitor(
            context = app,
            scope = scope,
            onQualityChanged = callbacks.onNetworkQualityChanged
        ).also { it.start() }
        recordingEnvironmentMonitor = RecordingEnvironmentMonitor(
            context = app,
            snapshotProvider = callbacks.diagnosticSnapshot,
            onAppForeground = callbacks.onAppForeground,
            onAppBackground = callbacks.onAppBackground
        ).also { it.start() }
    }

    fun updateForegroundPaused(paused: Boolean, elapsedMs: Long = 0L) {
        // Reuses the limit stored by the latest prepareForeground or startRuntime call.
        RecordingForegroundService.update(
            context = app,
            paused = paused,
            elapsedMs = elapsedMs,
            maxRecordingDurationMs = foregroundMaxRecordingDurationMs
        )
    }

    fun updateForegroundAmplitude(amplitude: Float, elapsedMs: Long = 0L) {
        RecordingForegroundService.updateAmplitude(
            context = app,
            amplitude = amplitude.coerceIn(0f, 1f),
            elapsedMs = elapsedMs,
            maxRecordingDurationMs = foregroundMaxRecordingDurationMs
        )
    }

    fun isNetworkReadyForRealtimeReconnect(): Boolean {
        // With no network monitor (runtime not started), the answer is true, so a missing monitor
        // never blocks a reconnect.
        return recordingNetworkMonitor?.isReadyForHostResolution() ?: true
    }

    // Tears down all runtime monitors, the foreground service and the recording audio session.
    fun stopRuntime() {
        // Does not stop the recorder, which callers end separately with stopRecorder. The order is
        // coordinator flag, monitors, service, limit reset, then audio session release.
        VoiceRecordingAudioCoordinator.setRecordingActive(false)
        systemAudioInterruptionMonitor?.stop()
        systemAudioInterruptionMonitor = null
        recordingAudioRouteMonitor?.stop()
        recordingAudioRouteMonitor = null
        recordingNetworkMonitor?.stop()
        recordingNetworkMonitor = null
        recordingEnvironmentMonitor?.stop()
        recordingEnvironmentMonitor = null
        RecordingForegroundService.stop(app)
        foregroundMaxRecordingDurationMs = 7_200_000L
        audioSessionController.releaseAfterRecording("stop_runtime")
        // From here on, resumeRecorderCapture returns false unless a recorder still exists.
        recorderConfig = null
    }

    // Non-positive durations fall back to the default limit.
    private fun normalizedMaxRecordingDurationMs(maxRecordingDurationMs: Long): Long {
        // For example, 0 or -5 becomes 7_200_000, while 60_000 is kept.
        return maxRecordingDurationMs.takeIf { it > 0L } ?: 7_200_000L
    }

    /**
     * A snapshot of startRecorder's arguments, used by resumeRecorderCapture to rebuild a
     * discarded recorder.
     */
    private data class ActiveRecorderConfig(
        val scope: CoroutineScope,
        val sampleRate: Int,
        val captureConfig: RecordingCaptureConfig,
        val onPcmChunk: (ByteArray) -> Unit,
        val onRms: (Float) -> Unit,
        val onAudioEffectReport: (RecordingAudioEffectReport) -> Unit
    )

    companion object {
        private const val TAG = "RecordingOrchestrator"
    }
}
