/*
 * Serializes recording start and stop so that only one of them runs at a time, and measures
 * recording time on the monotonic clock minus paused time. Callers open a gate with tryBeginStart,
 * tryBeginStop or beginExternalStop, and must close it with finishStart or finishStop. While
 * either flag is set, pause toggles and type selection are refused. The caller passes in the
 * recording and preparing state, and this class only checks it. resetTiming sets the start point,
 * pause and resume track one open pause segment plus a running total, elapsedMs combines them, and
 * clear zeroes everything.
 */
package com.bean.client.recording.domain

import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingSessionGate
import javax.inject.Inject

/**
 * 录音会话门控与时钟：开始/停止互斥，以及基于系统单调时钟、扣除暂停时间的录音时长。
 */
class RecordingSessionController @Inject constructor() : RecordingSessionGate {
    /** start/resume 串行化锁。 */
    override var startInFlight = false
        private set

    /** stop 串行化锁，防止重复 stop。 */
    override var stopInFlight = false
        private set

    /** 当前暂停原因；NONE 表示不在暂停状态。 */
    override var pauseCause: RecordingPauseCause = RecordingPauseCause.NONE
        private set

    /**
     * Zero means timing has not been started, so elapsedMs reports 0 until resetTiming runs.
     */
    private var recordingWallStart = 0L
    private var pausedAccumMs = 0L
    /**
     * Start of the currently open pause segment; zero means no pause is open.
     */
    private var pauseWallStart = 0L
    private var lastPauseToggleAtMs = 0L
    /**
     * Updated only when a start is accepted, so rejected attempts do not extend the debounce
     * window.
     */
    private var lastStartResumeRequestMs = 0L

    override fun isBusy(): Boolean = startInFlight || stopInFlight

    override fun canSelectType(recording: Boolean, preparing: Boolean): Boolean =
        !recording && !preparing && !isBusy()

    /**
     * 尝试占用 start/resume 门；存在进行中 start/stop、正在录音或预备中、或仍在 debounce 窗口内时拒绝。
     */
    override fun tryBeginStart(
        recording: Boolean,
        preparing: Boolean,
        debounceMs: Long
    ): Boolean {
        // The state check runs before the debounce check, so a busy rejection leaves the debounce
        // timestamp unchanged.
        if (startInFlight || stopInFlight || recording || preparing) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=start_rejected reason=busy_or_active startInFlight=$startInFlight stopInFlight=$stopInFlight recording=$recording preparing=$preparing"
            )
            return false
        }
        val now = nowMs()
        // Example: last accepted start at 10000, now 10300, debounceMs 500, so 300 < 500 and the
        // start is rejected.
        if (now - lastStartResumeRequestMs < debounceMs) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=start_rejected reason=debounce dtMs=${now - lastStartResumeRequestMs} debounceMs=$debounceMs"
            )
            return false
        }
        lastStartResumeRequestMs = now
        startInFlight = true
        RecordingDiagnosticLogger.i(TAG, "event=start_gate_open")
        return true
    }

    override fun finishStart() {
        startInFlight = false
        RecordingDiagnosticLogger.i(TAG, "event=start_gate_close")
    }

    /**
     * 尝试占用 stop 门：需当前正在录音、非预备、无 start/stop 在进行。
     * @return true 表示可执行 stop。
     */
    override fun tryBeginStop(recording: Boolean, preparing: Boolean): Boolean {
        // Unlike start, stop needs an active recording: with recording false it is refused even
        // when no gate is held.
        if (stopInFlight || startInFlight || !recording || preparing) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=stop_rejected stopInFlight=$stopInFlight startInFlight=$startInFlight recording=$recording preparing=$preparing"
            )
            return false
        }
        stopInFlight = true
        RecordingDiagnosticLogger.i(TAG, "event=stop_gate_open elapsedMs=${elapsedMs()}")
        return true
    }

    /** 外部直接登记 stop，与 [tryBeginStop] 共用门闩。 */
    override fun beginExternalStop(): Boolean {
        // Only an in-flight stop blocks this path; startInFlight, recording and preparing are not
        // consulted.
        if (stopInFlight) {
            RecordingDiagnosticLogger.w(TAG, "event=external_stop_rejected reason=stop_in_flight")
            return false
        }
        stopInFlight = true
        RecordingDiagnosticLogger.i(TAG, "event=external_stop_gate_open elapsedMs=${elapsedMs()}")
        return true
    }

    override fun finishStop() {
        stopInFlight = false
        RecordingDiagnosticLogger.i(TAG, "event=stop_gate_close elapsedMs=${elapsedMs()}")
    }

    override fun resetTiming(initialElapsedMs: Long) {
        // Back-dates the start so elapsedMs continues from a known offset: with initialElapsedMs
        // 5000 at now 100000, wallStart becomes 95000 and elapsedMs immediately reads 5000. This
        // also drops accumulated and open pause time, but it leaves pauseCause as it is.
        val safeInitialElapsedMs = initialElapsedMs.coerceAtLeast(0L)
        recordingWallStart = nowMs() - safeInitialElapsedMs
        pausedAccumMs = 0
        pauseWallStart = 0L
        RecordingDiagnosticLogger.i(
            TAG,
            "event=timing_reset wallStart=$recordingWallStart initialElapsedMs=$safeInitialElapsedMs"
        )
    }

    /** 当前有效录音时长：从 wallStart 起扣除已累计的暂停时长。 */
    override fun elapsedMs(): Long {
        // Zero before resetTiming or after clear.
        if (recordingWallStart <= 0L) return 0L
        // Finished pause segments are subtracted, and so is a pause still in progress.
        val now = nowMs()
        // Example: wallStart 1000, pausedAccumMs 2000, a pause open since 9000, now 10000, so
        // basePaused is 3000 and the result is 10000 - 1000 - 3000 = 6000.
        val basePaused = pausedAccumMs +
            if (pauseWallStart > 0L) (now - pauseWallStart).coerceAtLeast(0L) else 0L
        return (now - recordingWallStart - basePaused).coerceAtLeast(0L)
    }

    /**
     * 用户主动暂停/继续录音。
     * @return 成功时返回 true/false 表示切换后的暂停状态；状态不允许或 debounce 拒绝时返回 null。
     */
    override fun tryToggleUserPause(
        recording: Boolean,
        preparing: Boolean,
        currentlyPaused: Boolean,
        debounceMs: Long
    ): Boolean? {
        val now = nowMs()
        // Debounce is checked first, and the timestamp is only set once both checks pass, so any
        // rejection leaves the window where it was.
        if (now - lastPauseToggleAtMs < debounceMs) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=user_pause_rejected reason=debounce dtMs=${now - lastPauseToggleAtMs} debounceMs=$debounceMs"
            )
            return null
        }
        if (!recording || preparing || isBusy()) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=user_pause_rejected reason=state recording=$recording preparing=$preparing busy=${isBusy()}"
            )
            return null
        }

        lastPauseToggleAtMs = now
        // The return value is the paused state after the toggle: resuming yields false and pausing
        // yields true.
        return if (currentlyPaused) {
            resume()
            false
        } else {
            pause(RecordingPauseCause.USER)
            true
        }
    }

    /**
     * Calling this while already paused replaces the cause and restarts the open segment from now.
     */
    override fun pause(cause: RecordingPauseCause) {
        pauseCause = cause
        pauseWallStart = nowMs()
        RecordingDiagnosticLogger.i(
            TAG,
            "event=pause cause=$cause elapsedMs=${elapsedMs()} pauseWallStart=$pauseWallStart"
        )
    }

    /**
     * 解除暂停并把本段暂停时长累加进 [pausedAccumMs]。
     * @param expectedCause 若非 null，要求当前暂停原因匹配，否则拒绝。
     */
    override fun resume(expectedCause: RecordingPauseCause?): Boolean {
        // On a cause mismatch the pause stays open and nothing is accumulated.
        if (expectedCause != null && pauseCause != expectedCause) {
            RecordingDiagnosticLogger.w(
                TAG,
                "event=resume_rejected expectedCause=$expectedCause actualCause=$pauseCause"
            )
            return false
        }
        // Example: paused at 20000 and resumed at 23500, so 3500 is added to pausedAccumMs.
        val thisMs = (nowMs() - pauseWallStart).coerceAtLeast(0L)
        pauseCause = RecordingPauseCause.NONE
        pausedAccumMs += thisMs
        pauseWallStart = 0L
        RecordingDiagnosticLogger.i(
            TAG,
            "event=resume pausedForMs=$thisMs totalPausedMs=$pausedAccumMs elapsedMs=${elapsedMs()}"
        )
        return true
    }

    /** 解除暂停但不累加暂停时长，仅清除原因。 */
    override fun clearPauseCause() {
        RecordingDiagnosticLogger.i(TAG, "event=pause_cause_clear oldCause=$pauseCause")
        pauseCause = RecordingPauseCause.NONE
        // The open segment's length is discarded rather than added to pausedAccumMs, so elapsedMs
        // counts that time as recorded time.
        pauseWallStart = 0L
    }

    override fun clear() {
        RecordingDiagnosticLogger.i(
            TAG,
            "event=session_clear elapsedMs=${elapsedMs()} pauseCause=$pauseCause startInFlight=$startInFlight stopInFlight=$stopInFlight"
        )
        // Clears both gates as well as the timing, so an unfinished start or stop no longer blocks
        // new requests.
        startInFlight = false
        stopInFlight = false
        pauseCause = RecordingPauseCause.NONE
        recordingWallStart = 0L
        pausedAccumMs = 0L
        pauseWallStart = 0L
        lastPauseToggleAtMs = 0L
        lastStartResumeRequestMs = 0L
    }

    /** 单调时钟，避免 wall clock 跳变。 */
    private fun nowMs(): Long = SystemClock.elapsedRealtime()

    private companion object {
        const val TAG = "RecordingSessionDiag"
    }
}
