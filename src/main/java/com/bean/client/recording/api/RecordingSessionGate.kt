/*
 * Contract for gating recording start, stop, pause and resume requests against the current
 * recording and preparing state, timing the session's elapsed milliseconds and tracking why the
 * session is paused.
 */
package com.bean.client.recording.api

import com.bean.client.recording.domain.RecordingPauseCause

/**
 * 录音会话门控访问契约。
 */
interface RecordingSessionGate {
    fun canSelectType(recording: Boolean, preparing: Boolean): Boolean
    fun isBusy(): Boolean
    fun tryBeginStart(recording: Boolean, preparing: Boolean, debounceMs: Long): Boolean
    fun finishStart()
    fun tryBeginStop(recording: Boolean, preparing: Boolean): Boolean
    fun finishStop()
    fun beginExternalStop(): Boolean
    /**
     * With no argument, timing restarts from zero elapsed milliseconds.
     */
    fun resetTiming(initialElapsedMs: Long = 0L)
    fun elapsedMs(): Long
    val startInFlight: Boolean
    val stopInFlight: Boolean
    fun pause(cause: RecordingPauseCause)
    fun resume(expectedCause: RecordingPauseCause? = null): Boolean
    fun clearPauseCause()
    /**
     * The result is nullable, so callers must handle a third outcome besides true and false.
     */
    fun tryToggleUserPause(recording: Boolean, preparing: Boolean, currentlyPaused: Boolean, debounceMs: Long): Boolean?
    val pauseCause: RecordingPauseCause?
    fun clear()
}
