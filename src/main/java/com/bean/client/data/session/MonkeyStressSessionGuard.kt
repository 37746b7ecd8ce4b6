/*
 * Decides whether session credentials may be cleared by checking, in order, the platform monkey
 * flag, an active flag in SharedPreferences and a marker file under filesDir/monkey_stress.
 * markInAppStressActive sets both the preference flag and the marker, and markInAppStressInactive
 * clears the flag and deletes the marker. reportUncleanRestart finds a run still flagged active
 * when a process starts and closes it. Blocked clears and unclean restarts are appended with a
 * timestamp to the run's own log, when one is recorded, and to a shared events log.
 */
package com.bean.client.data.session

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Detects stress runs during which session credentials must not be cleared.
 *
 * Sources:
 * - OS-level monkey (UserAMonkey flag)
 * - In-app stress run state in SharedPreferences
 * - Active marker file in the app's files directory
 */
internal object MonkeyStressSessionGuard {
    private const val TAG = "BeanStressDiag"

    // Marker file whose presence flags an active stress run.
    private const val MARKER_DIR = "monkey_stress"
    private const val ACTIVE_MARKER_FILE = "active.marker"
    private const val EVENTS_FILE = "events.log"
    /**
     * 24 hours is 24 × 60 × 60 × 1000 = 86,400,000 ms; activeMarkerSource deletes and ignores a
     * marker whose last modification is older than this.
     */
    private const val MARKER_MAX_AGE_MS = 24L * 60L * 60L * 1000L

    // In-app stress state lives in SharedPreferences.
    private const val PREFS_NAME = "bean_in_app_stress"
    private const val KEY_ACTIVE = "active"
    private const val KEY_RUN_ID = "run_id"
    private const val KEY_LOG_PATH = "log_path"
    private const val KEY_STARTED_AT_MS = "started_at_ms"
    private const val KEY_STOPPED_AT_MS = "stopped_at_ms"
    private const val KEY_LAST_STOP_REASON = "last_stop_reason"

    /**
     * A field missing from preferences reads as -1 for runId or startedAtMs and as an empty string
     * for logPath.
     */
    data class StressRunSnapshot(
        val runId: Long,
        val startedAtMs: Long,
        val logPath: String,
    )

    fun isSessionClearBlocked(context: Context): Boolean =
        sessionClearBlockReason(context) != null

    /**
     * The first matching source wins, so a monkey run reports "system_monkey" even while an in-app
     * run is flagged; the marker is consulted only when the preference flag is off.
     */
    fun sessionClearBlockReason(context: Context): String? {
        if (ActivityManager.isUserAMonkey()) return "system_monkey"
        activeRunSnapshot(context)?.let { return "in_app_stress" }
        if (activeMarkerSource(context) != null) return "adb_in_app_stress"
        return null
    }

    /**
     * Returns null with no logging when nothing blocks; runId is logged as -1 when no in-app run
     * is flagged, as in a monkey-only or marker-only block.
     */
    fun logSessionClearBlocked(context: Context, caller: String): String? {
        val reason = sessionClearBlockReason(context) ?: return null
        val run = activeRunSnapshot(context)
        appendStressEvent(
            context,
            "SESSION_CLEAR_BLOCKED caller=$caller reason=$reason runId=${run?.runId ?: -1L}",
        )
        Log.w(
            TAG,
            "event=session_clear_blocked caller=$caller reason=$reason runId=${run?.runId ?: -1L}",
        )
        return reason
    }

    /**
     * The preference write is committed asynchronously by apply and is followed by the marker
     * write, and both record the same runId.
     */
    fun markInAppStressActive(context: Context, runId: Long, logFile: File) {
        val app = context.applicationContext
        app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ACTIVE, true)
            .putLong(KEY_RUN_ID, runId)
            .putString(KEY_LOG_PATH, logFile.absolutePath)
            .putLong(KEY_STARTED_AT_MS, System.currentTimeMillis())
            .apply()
        writeActiveMarker(context, source = "in_app_stress", runId = runId)
    }

    /**
     * A null context makes this a silent no-op. Once the flag is false, activeRunSnapshot returns
     * null, and the deleted marker also stops activeMarkerSource, so no in-app source blocks
     * clears any more.
     */
    fun markInAppStressInactive(context: Context?, reason: String) {
        val app = context?.applicationContext ?: return
        app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            ?.putBoolean(KEY_ACTIVE, false)
            ?.putString(KEY_LAST_STOP_REASON, reason)
            ?.putLong(KEY_STOPPED_AT_MS, System.currentTimeMillis())
            ?.apply()
        activeMarkerFile(app).delete()
    }

    /**
     * If in-app stress was still marked active from a previous process, record it and mark the run inactive.
     */
    fun reportUncleanRestart(context: Context): StressRunSnapshot? {
        // The event must be appended before the run is marked inactive, because appendStressEvent
        // reads the run's log path from the active snapshot; afterwards the line would reach only
        // the shared events file.
        val run = activeRunSnapshot(context) ?: return null
        appendStressEvent(
            context,
            "PROCESS_RESTART_AFTER_UNCLEAN_EXIT runId=${run.runId} " +
                "startedAtMs=${run.startedAtMs} log=${run.logPath}",
        )
        markInAppStressInactive(context, reason = "process_restart_after_unclean_exit")
        return run
    }

    private fun activeRunSnapshot(context: Context): StressRunSnapshot? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(KEY_ACTIVE, false)) return null
        return StressRunSnapshot(
            runId = prefs.getLong(KEY_RUN_ID, -1L),
            startedAtMs = prefs.getLong(KEY_STARTED_AT_MS, -1L),
            logPath = prefs.getString(KEY_LOG_PATH, "") ?: "",
        )
    }

    private fun activeMarkerSource(context: Context): String? {
        val file = activeMarkerFile(context)
        if (!file.exists()) return null
        // Age is taken from the file's modification time, not from the startedAtMs line inside it.
        // For example, a marker touched 25 hours ago exceeds 86,400,000 ms, so it is removed.
        if (System.currentTimeMillis() - file.lastModified() > MARKER_MAX_AGE_MS) {
            file.delete()
            return null
        }
        // Returns the text after the first '=' on the first line that starts with "source=", or
        // "unknown" when no such line exists.
        return file.readLines()
            .firstOrNull { it.startsWith("source=") }
            ?.substringAfter('=')
            ?: "unknown"
    }

    private fun writeActiveMarker(context: Context, source: String, runId: Long) {
        // Any failure to create the directory or write the file is swallowed by runCatching, which
        // leaves no marker.
        runCatching {
            val file = activeMarkerFile(context)
            file.parentFile?.mkdirs()
            file.writeText(
                buildString {
                    appendLine("source=$source")
                    appendLine("runId=$runId")
                    appendLine("startedAtMs=${System.currentTimeMillis()}")
                },
            )
        }
    }

    private fun appendStressEvent(context: Context, line: String) {
        // The path is blank when no in-app run is flagged, and then only the shared events file is
        // written.
        val logPath = activeRunSnapshot(context)?.logPath.orEmpty()
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        if (logPath.isNotBlank()) {
            runCatching { File(logPath).appendText("$timestamp $line\n") }
        }
        // Each write sits in its own runCatching, so a failure writing the run log does not stop
        // the shared log write.
        runCatching {
            val file = stressEventsFile(context)
            file.parentFile?.mkdirs()
            file.appendText("$timestamp $line\n")
        }
    }

    private fun activeMarkerFile(context: Context): File {
        val parent = File(context.applicationContext.filesDir, MARKER_DIR)
        return File(parent, ACTIVE_MARKER_FILE)
    }

    private fun stressEventsFile(context: Context): File {
        val parent = File(context.applicationContext.filesDir, MARKER_DIR)
        return File(parent, EVENTS_FILE)
    }
}
