/*
 * Watches the device's audio input set and asks the owner to rebuild recording when that set
 * changes in a way that matters. Two sources feed `scheduleRecover`: `AudioDeviceCallback` events,
 * and an 8-second poll that compares input fingerprints and records a user hint when the input
 * kind flips. `scheduleRecover` drops requests while stopped, while `shouldRecover` is false, or
 * inside a suppression window. Otherwise it debounces for 400 ms, checks the current route against
 * the committed one, and then calls `onRecover`. The owner calls `start` first, calls
 * `markRecovered` after each successful rebuild to commit the new route, and calls `stop` to clear
 * all state.
 */
package com.bean.client.audio.infra

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.bean.client.diagnostics.RecordingDiagnosticLogger

/**
 * 录音/通话路由监听：输入设备变化 + 防抖 + 主动轮询。
 */
class RecordingAudioRouteMonitor(
    context: Context,
    private val shouldRecover: () -> Boolean,
    private val onRecover: (String?) -> Unit
) {
    private val audioManager = context.applicationContext.getSystemService(AudioManager::class.java)
    /**
     * Device callbacks and every posted runnable run on this main-looper handler, so they execute
     * one at a time on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Makes `start` and `stop` no-ops when repeated, and ends the poll's self-rescheduling once
     * cleared.
     */
    private var started = false
    private var debounceRunnable: Runnable? = null
    private var pollRunnable: Runnable? = null

    // 路由采样快照：记下最后一次看到的输入集合与已确认状态。
    private var lastFingerprint: String? = null
    private var lastKind: InputKind? = null
    /**
     * The committed pair is the route accepted at `start` or by the last `markRecovered`; the
     * debounced check compares against it, not against the poll's last sample.
     */
    private var committedFingerprint: String? = null
    private var committedKind: InputKind? = null
    /**
     * Set by the poll when the input kind flips, and cleared whenever a debounced run dispatches
     * or skips.
     */
    private var pendingHint: String? = null
    /**
     * Wall-clock time in milliseconds before which `scheduleRecover` ignores requests.
     */
    private var suppressUntilMs: Long = 0L
    /**
     * Lets the poll tell a route returning after the inputs went empty apart from the first route
     * seen since `start` or a reset.
     */
    private var hadSeenNonNullFingerprint: Boolean = false

    // 按设备类别分类。
    private enum class InputKind {
        BUILTIN,
        EXTERNAL,
        UNKNOWN
    }

    /**
     * The fingerprint is null when no inputs are reported; the kind is derived from the same
     * device list.
     */
    private data class RouteSnapshot(
        val fingerprint: String?,
        val kind: InputKind
    )

    // Android 平台回调：
    // - 设备变化有可能是短抖动（设备进入/离开）
    // - 由 scheduleRecover 做防抖与合并
    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=devices_added devices=${summarizeDevices(addedDevices.toList())}"
            )
            // Device events skip the poll's fingerprint comparison and go straight to debouncing,
            // so the debounced check is what filters them.
            scheduleRecover()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=devices_removed devices=${summarizeDevices(removedDevices.toList())}"
            )
            scheduleRecover()
        }
    }

    // 开始监听：记录初始快照，并在初始静默期内抑制恢复。
    fun start() {
        if (started) return
        started = true
        val snapshot = currentSnapshot()
        lastFingerprint = snapshot.fingerprint
        lastKind = snapshot.kind
        committedFingerprint = snapshot.fingerprint
        committedKind = snapshot.kind
        hadSeenNonNullFingerprint = snapshot.fingerprint != null
        // Requests arriving within 2.4 s of starting are dropped instead of debounced.
        suppressUntilMs = System.currentTimeMillis() + 2400L
        RecordingDiagnosticLogger.i(
            TAG,
            "event=monitor_start kind=${snapshot.kind} fingerprint=${snapshot.fingerprint ?: ""} suppressMs=2400"
        )
        audioManager.registerAudioDeviceCallback(deviceCallback, handler)
        // The first poll runs 8 s after `start`.
        startPolling()
    }

    fun stop() {
        if (!started) return
        started = false
        // Removing both runnables ensures nothing scheduled fires after `stop`.
        debounceRunnable?.let { handler.removeCallbacks(it) }
        pollRunnable?.let { handler.removeCallbacks(it) }
        debounceRunnable = null
        pollRunnable = null
        pendingHint = null
        lastFingerprint = null
        lastKind = null
        committedFingerprint = null
        committedKind = null
        suppressUntilMs = 0L
        hadSeenNonNullFingerprint = false
        // `runCatching` discards any exception thrown while unregistering.
        runCatching { audioManager.unregisterAudioDeviceCallback(deviceCallback) }
        RecordingDiagnosticLogger.i(TAG, "event=monitor_stop")
    }

    // 恢复成功后，写入“已确认状态”：防止随后立刻被同一批变更再次触发无效恢复。
    fun markRecovered() {
        // Only the committed pair is updated here; the poll's own `lastFingerprint` and `lastKind`
        // keep their values.
        val snapshot = currentSnapshot()
        committedFingerprint = snapshot.fingerprint
        committedKind = snapshot.kind
        if (snapshot.fingerprint != null) hadSeenNonNullFingerprint = true
        // Opens a 4.2 s window in which requests are dropped and any pending debounce is
        // cancelled.
        suppressUntilMs = System.currentTimeMillis() + 4200L
        RecordingDiagnosticLogger.i(
            TAG,
            "event=route_mark_recovered kind=${snapshot.kind} fingerprint=${snapshot.fingerprint ?: ""} suppressMs=4200"
        )
    }

    // 轮询兜底：定时检查路由变化。
    private fun startPolling() {
        // Reposts itself every 8 s while `started` is true; `stop` removes the pending post.
        val runnable = object : Runnable {
            override fun run() {
                pollRouteChange()
                if (started) {
                    handler.postDelayed(this, 8000L)
                }
            }
        }
        pollRunnable = runnable
        handler.postDelayed(runnable, 8000L)
    }

    private fun pollRouteChange() {
        // Forgetting the sample and the seen flag makes the first poll after management resumes a
        // baseline: previous null with no route seen yields no change.
        if (!shouldRecover()) {
            lastFingerprint = null
            lastKind = null
            hadSeenNonNullFingerprint = false
            return
        }
        val snapshot = currentSnapshot()
        val previousFingerprint = lastFingerprint
        val previousKind = lastKind
        val previouslySeenRoute = hadSeenNonNullFingerprint

        // 分类变化时记录提示文案。
        if (previousKind != null && previousKind != snapshot.kind) {
            // Overwritten on every later flip, possibly with null, for example UNKNOWN to BUILTIN.
            pendingHint = hintForTransition(previousKind, snapshot.kind)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=route_kind_changed from=$previousKind to=${snapshot.kind} hint=${pendingHint ?: ""}"
            )
        }

        lastFingerprint = snapshot.fingerprint
        lastKind = snapshot.kind
        if (snapshot.fingerprint != null) hadSeenNonNullFingerprint = true

        // 仅当指纹真正发生有效变化，再触发恢复，避免把“首次看到路由”误判成切换。
        val effectiveFingerprintChanged =
            (previousFingerprint != null && snapshot.fingerprint != null && previousFingerprint != snapshot.fingerprint) ||
                    (previousFingerprint != null && snapshot.fingerprint == null) ||
                    (previousFingerprint == null && snapshot.fingerprint != null && previouslySeenRoute)
        // Example: previous "7:15", now null triggers via the second clause. On the next poll,
        // previous null, now "7:15", and a route was seen earlier, so the third clause triggers.
        if (effectiveFingerprintChanged) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=route_fingerprint_changed old=$previousFingerprint new=${snapshot.fingerprint ?: ""}"
            )
            scheduleRecover()
        }
    }

    // 防抖恢复：短时间内多事件合并，避免同一状态反复重建。
    private fun scheduleRecover() {
        // Checked at scheduling time and again when the debounced run executes, because ownership
        // can change during the 400 ms delay.
        val routeStillManaged = shouldRecover()
        if (!started || !routeStillManaged) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recover_skip started=$started shouldRecover=$routeStillManaged"
            )
            return
        }
        val now = System.currentTimeMillis()
        // A pending debounce is cancelled here too, so a burst that began just before the window
        // opened never dispatches.
        if (now < suppressUntilMs) {
            debounceRunnable?.let { handler.removeCallbacks(it) }
            debounceRunnable = null
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recover_suppressed remainingMs=${suppressUntilMs - System.currentTimeMillis()}"
            )
            return
        }
        // Replacing the earlier runnable collapses a burst of events into one run 400 ms after the
        // last event.
        debounceRunnable?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            debounceRunnable = null
            // 执行前再次确认仍需恢复。
            if (!shouldRecover()) return@Runnable
            // 触发前比较已确认指纹与当前快照，未发生实质变化则跳过。
            val currentSnapshot = currentSnapshot()
            val currentFingerprint = currentSnapshot.fingerprint
            // Not material when the fingerprint equals the committed one, including both null,
            // unless the kind moved to a different known kind; a current UNKNOWN kind never counts
            // as a change.
            if (currentFingerprint == committedFingerprint &&
                (committedKind == null || currentSnapshot.kind == InputKind.UNKNOWN || currentSnapshot.kind == committedKind)
            ) {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=recover_skip_not_material kind=${currentSnapshot.kind} fingerprint=${currentFingerprint ?: ""}"
                )
                // Dropping the hint keeps it from being attached to a later, unrelated dispatch.
                pendingHint = null
                return@Runnable
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recover_dispatch kind=${currentSnapshot.kind} " +
                        "fingerprint=${currentFingerprint ?: ""} " +
                        "committedKind=$committedKind " +
                        "committedFingerprint=${committedFingerprint ?: ""} " +
                        "hint=${pendingHint ?: ""}"
            )
            // The committed route is not updated here; until `markRecovered` runs, later debounced
            // checks still compare against the old route.
            onRecover(pendingHint)
            pendingHint = null
        }
        debounceRunnable = runnable
        RecordingDiagnosticLogger.i(
            TAG,
            "event=recover_scheduled debounceMs=400 hint=${pendingHint ?: ""}"
        )
        handler.postDelayed(runnable, 400L)
    }

    // 当前快照由输入设备集合指纹决定：
    // 集合（设备 id 与类型）一变，就作为“路由变化”来源。
    private fun currentSnapshot(): RouteSnapshot {
        // Sorting makes the fingerprint independent of device order: id 3 type 7 and id 12 type 15
        // give "12:15|3:7". An empty list gives an empty string, which becomes null.
        val inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).toList()
        val fingerprint = inputs
            .map { "${it.id}:${it.type}" }
            .sorted()
            .joinToString("|")
            .ifBlank { null }
        return RouteSnapshot(
            fingerprint = fingerprint,
            kind = primaryKind(inputs)
        )
    }

    // 先按优先级分类：外置优先 -> 内置次。
    private fun primaryKind(inputs: List<AudioDeviceInfo>): InputKind {
        // Any external input wins immediately. BUILTIN needs a built-in mic and no external input.
        // A list without either type yields UNKNOWN.
        if (inputs.isEmpty()) return InputKind.UNKNOWN
        var hasBuiltin = false
        for (input in inputs) {
            if (isExternalInput(input.type)) return InputKind.EXTERNAL
            if (input.type == AudioDeviceInfo.TYPE_BUILTIN_MIC) hasBuiltin = true
        }
        return if (hasBuiltin) InputKind.BUILTIN else InputKind.UNKNOWN
    }

    // 提示文案只在**输入分类翻转**时给出（from -> to）。
    private fun hintForTransition(from: InputKind, to: InputKind): String? {
        // Only EXTERNAL to BUILTIN or UNKNOWN, and BUILTIN to EXTERNAL, produce text; every other
        // flip returns null.
        return when {
            from == InputKind.EXTERNAL && (to == InputKind.BUILTIN || to == InputKind.UNKNOWN) -> {
                "已切换为手机麦克风，正在使用手机收音"
            }

            from == InputKind.BUILTIN && to == InputKind.EXTERNAL -> {
                "已切换为耳机或外置麦克风收音"
            }

            else -> null
        }
    }

    /**
     * Used only for log lines; unlike the fingerprint, it keeps event order and uses "-" for an
     * empty list.
     */
    private fun summarizeDevices(devices: List<AudioDeviceInfo>): String {
        if (devices.isEmpty()) return "-"
        return devices
            .map { "${it.id}:${it.type}" }
            .joinToString("|")
            .ifBlank { "-" }
    }

    /**
     * The listed types count as external; everything else, including the built-in mic, does not.
     */
    private fun isExternalInput(type: Int): Boolean {
        return when (type) {
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_DOCK,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_HDMI_EARC,
            AudioDeviceInfo.TYPE_LINE_ANALOG,
            AudioDeviceInfo.TYPE_LINE_DIGITAL,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> true

            AudioDeviceInfo.TYPE_HDMI,
            AudioDeviceInfo.TYPE_HDMI_ARC,
            AudioDeviceInfo.TYPE_USB_DEVICE -> true

            else -> false
        }
    }

    private companion object {
        const val TAG = "RecordingRouteDiag"
    }
}
