/*
 * Sets up and tears down device audio routing around a recording. configureForRecording chooses
 * Bluetooth SCO only when an SCO input exists and BLUETOOTH_CONNECT can be used; otherwise it uses
 * normal mode. releaseAfterRecording always returns to normal mode. awaitBluetoothScoReadyIfNeeded
 * is meant to run after configure, blocking the calling thread until SCO reports on or the wait
 * runs out. preferredRecordingInput picks a device to record from. Each public call catches and
 * logs its own failures instead of throwing, except the wait, which can throw
 * InterruptedException. All routing state lives in the system AudioManager; the class keeps none
 * of its own.
 */
package com.bean.client.audio.infra

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RecordingAudioSessionController @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(AudioManager::class.java)

    fun configureForRecording(reason: String) {
        runCatching {
            // Both checks must pass. With no SCO input, or on Android 12 and later without
            // BLUETOOTH_CONNECT, the session stays in MODE_NORMAL and any SCO link is stopped
            // instead of started.
            val useSco = hasBluetoothInput() && canUseBluetoothConnectApi()
            audioManager.mode = if (useSco) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = false
            if (useSco) {
                startBluetoothScoIfAvailable()
            } else {
                stopBluetoothScoIfAllowed()
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recording_audio_session_configured reason=$reason devices=${inputDeviceSummary()} useSco=$useSco scoOn=${audioManager.isBluetoothScoOn} mode=${audioManager.mode}",
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recording_audio_session_configure_failed reason=$reason message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    /**
     * Returns the first SCO input if there is one, else the first wired, USB, dock, line or
     * HDMI-family input, else null, so built-in microphones are never returned. A failed device
     * query also gives null.
     */
    fun preferredRecordingInput(): AudioDeviceInfo? = runCatching {
        val inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
        inputDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
            ?: inputDevices.firstOrNull { it.type.isExternalInput() }
    }.getOrNull()

    @Throws(InterruptedException::class)
    fun awaitBluetoothScoReadyIfNeeded(reason: String) {
        // This is the same gate as in configureForRecording, so the call returns at once when SCO
        // was never requested.
        if (!hasBluetoothInput() || !canUseBluetoothConnectApi()) return
        val deadline = SystemClock.elapsedRealtime() + SCO_READY_WAIT_MS
        // Polls every 50 ms for up to 650 ms, about 13 checks. On timeout it only logs, and the
        // caller carries on without a confirmed SCO link.
        while (SystemClock.elapsedRealtime() < deadline) {
            if (audioManager.isBluetoothScoOn) {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=bluetooth_sco_ready reason=$reason waitMs=${SCO_READY_WAIT_MS - (deadline - SystemClock.elapsedRealtime())}",
                )
                return
            }
            Thread.sleep(SCO_READY_POLL_MS)
        }
        RecordingDiagnosticLogger.w(
            TAG,
            "event=bluetooth_sco_wait_timeout reason=$reason scoOn=${audioManager.isBluetoothScoOn}",
        )
    }

    /**
     * Stops SCO first, and only when the permission allows, then resets the speakerphone and mode.
     * It runs the same way whether or not SCO was ever started.
     */
    fun releaseAfterRecording(reason: String) {
        runCatching {
            stopBluetoothScoIfAllowed()
            audioManager.isSpeakerphoneOn = false
            audioManager.mode = AudioManager.MODE_NORMAL
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recording_audio_session_released reason=$reason",
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.w(
                TAG,
                "event=recording_audio_session_release_failed reason=$reason message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    /**
     * Logs a missing permission, unlike the silent return in stopBluetoothScoIfAllowed.
     */
    private fun startBluetoothScoIfAvailable() {
        if (!hasBluetoothInput()) return
        if (!canUseBluetoothConnectApi()) {
            RecordingDiagnosticLogger.w(TAG, "event=bluetooth_sco_skip reason=missing_permission")
            return
        }
        runCatching {
            @Suppress("DEPRECATION")
            audioManager.startBluetoothSco()
            @Suppress("DEPRECATION")
            audioManager.isBluetoothScoOn = true
        }.onFailure { error ->
            RecordingDiagnosticLogger.w(
                TAG,
                "event=bluetooth_sco_start_failed message=${error.message.orEmpty()}",
                error,
            )
        }
    }

    private fun stopBluetoothScoIfAllowed() {
        if (!canUseBluetoothConnectApi()) return
        // Both calls share one runCatching whose result is dropped, so a failure to stop is
        // neither logged nor rethrown.
        @Suppress("DEPRECATION")
        runCatching {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    private fun hasBluetoothInput(): Boolean = runCatching {
        audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }
    }.getOrDefault(false)

    /**
     * Joins "id:type" pairs with "|", giving something like "3:15|8:7". An empty device list or a
     * failed query gives "-".
     */
    private fun inputDeviceSummary(): String = runCatching {
        audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            .joinToString("|") { "${it.id}:${it.type}" }
            .ifBlank { "-" }
    }.getOrDefault("-")

    private fun canUseBluetoothConnectApi(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so earlier releases
        // count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.BLUETOOTH_CONNECT,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * These are the device types preferredRecordingInput treats as external inputs. SCO is listed
     * here too, but that method already matches SCO before it checks this list.
     */
    private fun Int.isExternalInput(): Boolean = when (this) {
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_DOCK,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        AudioDeviceInfo.TYPE_HDMI_EARC,
        AudioDeviceInfo.TYPE_LINE_ANALOG,
        AudioDeviceInfo.TYPE_LINE_DIGITAL,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_HDMI,
        AudioDeviceInfo.TYPE_HDMI_ARC,
        AudioDeviceInfo.TYPE_USB_DEVICE -> true
        else -> false
    }

    private companion object {
        const val TAG = "RecordingAudioSession"
        /**
         * Sets the upper bound and the poll step for awaitBluetoothScoReadyIfNeeded.
         */
        const val SCO_READY_WAIT_MS = 650L
        const val SCO_READY_POLL_MS = 50L
    }
}
