/*
 * Process-wide flag for whether a voice recording is active, exposed through RecordingActiveState.
 * Setting it to true notifies the registered listeners on the main thread.
 */
package com.bean.client.audio.infra

import android.os.Handler
import android.os.Looper

import com.bean.client.recording.api.RecordingActiveState

import java.util.concurrent.CopyOnWriteArraySet

object VoiceRecordingAudioCoordinator : RecordingActiveState {

    /**
     * Volatile, so a read from any thread sees the latest setting.
     */
    @Volatile
    private var recordingActive: Boolean = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private val onRecordingStartedListeners = CopyOnWriteArraySet<() -> Unit>()

    override val isRecordingActive: Boolean get() = recordingActive

    /**
     * Returns a function that removes the listener. The set ignores duplicates, so a lambda
     * registered twice has one entry and one removal clears it.
     */
    override fun registerOnRecordingStarted(listener: () -> Unit): () -> Unit {
        onRecordingStartedListeners.add(listener)
        return { onRecordingStartedListeners.remove(listener) }
    }

    fun setRecordingActive(active: Boolean) {
        recordingActive = active
        // Every call with true notifies the listeners, even if recording was already active. A
        // call with false only clears the flag.
        if (active) {
            notifyRecordingStarted()
        }
    }

    private fun notifyRecordingStarted() {
        mainHandler.post {
            onRecordingStartedListeners.forEach { listener ->
                runCatching { listener() }
            }
        }
    }
}
