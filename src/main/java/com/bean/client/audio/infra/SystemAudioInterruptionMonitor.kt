/*
 * Turns two kinds of system interruption to a voice recording into the onInterrupted and
 * onInterruptionEnded callbacks, both run on the main thread. The two kinds are losing audio focus
 * and the platform silencing a recording client. start requests voice-communication audio focus
 * and registers a recording-configuration callback. stop abandons that focus, unregisters the
 * callback and clears the silenced state. The started flag turns repeated start or stop calls into
 * no-ops.
 */
package com.bean.client.audio.infra

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.bean.client.diagnostics.RecordingDiagnosticLogger

class SystemAudioInterruptionMonitor(
    context: Context,
    private val onInterrupted: () -> Unit,
    private val onInterruptionEnded: () -> Unit
) {
    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(AudioManager::class.java)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var started = false
    /**
     * Set while the latest configuration report contains a silenced client, so the recording
     * callback fires onInterrupted or onInterruptionEnded only when this state changes, not on
     * every report.
     */
    private var silencedBySystem = false
    private var recordingCallback: AudioManager.AudioRecordingCallback? = null

    /**
     * Focus changes are reposted to the main handler. Temporary and permanent loss both count as
     * an interruption and regaining focus ends it. LOSS_TRANSIENT_CAN_DUCK is only logged. This
     * path keeps no state, so each matching event invokes a callback again.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        mainHandler.post {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=audio_focus_changed change=${focusChangeLabel(change)}"
            )
            when (change) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS -> onInterrupted.invoke()
                AudioManager.AUDIOFOCUS_GAIN -> onInterruptionEnded.invoke()
            }
        }
    }

    private var focusRequest: AudioFocusRequest? = null

    fun start() {
        if (started) return
        started = true
        RecordingDiagnosticLogger.i(
            TAG,
            "event=monitor_start sdk=${Build.VERSION.SDK_INT}"
        )
        requestAudioFocus()
        registerRecordingCallback()
    }

    fun stop() {
        if (!started) return
        started = false
        RecordingDiagnosticLogger.i(
            TAG,
            "event=monitor_stop silencedBySystem=$silencedBySystem"
        )
        // Clearing this means that after a later start, the first silenced report fires
        // onInterrupted again.
        silencedBySystem = false
        abandonAudioFocus()
        recordingCallback?.let { callback ->
            runCatching { audioManager.unregisterAudioRecordingCallback(callback) }
        }
        recordingCallback = null
    }

    private fun requestAudioFocus() {
        // Delayed gain is disabled, so the request is granted or refused at once. The result is
        // only logged, and start carries on either way.
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAcceptsDelayedFocusGain(false)
            .setOnAudioFocusChangeListener(focusListener, mainHandler)
            .build()
        // Kept so that abandonAudioFocus releases this same request object.
        focusRequest = request
        val result = audioManager.requestAudioFocus(request)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=request_focus result=$result api=modern"
        )
    }

    private fun abandonAudioFocus() {
        // If no request was made, nothing is abandoned and the log shows a null result.
        val result = focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=abandon_focus result=$result api=modern"
        )
        focusRequest = null
    }

    private fun registerRecordingCallback() {
        val callback = object : AudioManager.AudioRecordingCallback() {
            override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>) {
                // One silenced configuration in the list is enough to treat recording as silenced.
                val anySilenced = configs.any { it.isClientSilenced }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=recording_config_changed " +
                        "count=${configs.size} " +
                        "anySilenced=$anySilenced " +
                        "previousSilenced=$silencedBySystem"
                )
                // Example: reports of silenced, silenced, then unsilenced give one onInterrupted
                // call followed by one onInterruptionEnded call.
                mainHandler.post {
                    if (anySilenced && !silencedBySystem) {
                        silencedBySystem = true
                        onInterrupted.invoke()
                    } else if (!anySilenced && silencedBySystem) {
                        silencedBySystem = false
                        onInterruptionEnded.invoke()
                    }
                }
            }
        }
        recordingCallback = callback
        // Configuration reports are delivered on the main handler.
        audioManager.registerAudioRecordingCallback(callback, mainHandler)
        RecordingDiagnosticLogger.i(TAG, "event=recording_callback_registered")
    }

    private fun focusChangeLabel(change: Int): String = when (change) {
        AudioManager.AUDIOFOCUS_GAIN -> "GAIN"
        AudioManager.AUDIOFOCUS_LOSS -> "LOSS"
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "LOSS_TRANSIENT"
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "LOSS_TRANSIENT_CAN_DUCK"
        else -> "UNKNOWN_$change"
    }

    private companion object {
        const val TAG = "RecordingInterruptDiag"
    }
}
