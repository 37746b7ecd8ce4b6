/*
 * Logs diagnostic lines for app foreground and background switches and for screen off, screen on
 * and unlock events, each with a caller-supplied snapshot string. Lifecycle callbacks count
 * started activities to see the whole app cross between foreground and background, and they call
 * the optional hooks on those transitions. A broadcast receiver times how long the screen was off
 * or locked. start registers both listeners and stop removes them. The started flag makes repeated
 * calls to either method no-ops, and both methods reset the counters.
 */
package com.bean.client.recording.infra

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger

internal class RecordingEnvironmentMonitor(
    context: Context,
    private val snapshotProvider: () -> String,
    private val onAppForeground: () -> Unit = {},
    private val onAppBackground: () -> Unit = {},
) {
    private val app = context.applicationContext as Application
    private var started = false
    // Number of activities between onActivityStarted and onActivityStopped. Zero means the app is
    // in the background.
    private var startedActivityCount = 0
    // Activities whose start was counted, so that only their stops are counted.
    private val countedActivities = HashSet<Activity>()
    // Elapsed-realtime marks in which 0 means no mark is set; elapsedSince then reports 0.
    private var backgroundSinceElapsedMs = 0L
    private var screenOffSinceElapsedMs = 0L

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Only the 0-to-1 transition counts as coming to the foreground. Switching activities,
            // where the next one starts before the previous one stops, logs nothing.
            val wasBackground = startedActivityCount == 0
            startedActivityCount += 1
            countedActivities.add(activity)
            if (wasBackground) {
                val backgroundMs = elapsedSince(backgroundSinceElapsedMs)
                backgroundSinceElapsedMs = 0L
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=app_foreground activity=${activity.javaClass.simpleName} " +
                        "backgroundMs=$backgroundMs ${snapshot()}",
                )
                onAppForeground()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // An activity that started before start() registered the callbacks can stop without
            // its start ever having been counted, so such a stop is ignored.
            if (!countedActivities.remove(activity)) return
            startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
            if (startedActivityCount == 0) {
                backgroundSinceElapsedMs = SystemClock.elapsedRealtime()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=app_background activity=${activity.javaClass.simpleName} ${snapshot()}",
                )
                onAppBackground()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityResumed(activity: Activity) = Unit

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    screenOffSinceElapsedMs = SystemClock.elapsedRealtime()
                    RecordingDiagnosticLogger.i(TAG, "event=screen_off ${snapshot()}")
                }
                // The screen-off mark is kept here so that user_present can still measure the
                // whole locked span. The mark is cleared only on unlock.
                Intent.ACTION_SCREEN_ON -> {
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=screen_on screenOffMs=${elapsedSince(screenOffSinceElapsedMs)} ${snapshot()}",
                    )
                }
                Intent.ACTION_USER_PRESENT -> {
                    val lockedMs = elapsedSince(screenOffSinceElapsedMs)
                    screenOffSinceElapsedMs = 0L
                    RecordingDiagnosticLogger.i(
                        TAG,
                        "event=user_present lockedMs=$lockedMs ${snapshot()}",
                    )
                }
            }
        }
    }

    fun start() {
        if (started) return
        started = true
        startedActivityCount = 0
        backgroundSinceElapsedMs = 0L
        screenOffSinceElapsedMs = 0L
        app.registerActivityLifecycleCallbacks(activityCallbacks)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // RECEIVER_NOT_EXPORTED exists only from Tiramisu on, so older releases register without a
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(screenReceiver, filter)
        }
        RecordingDiagnosticLogger.i(TAG, "event=monitor_start ${snapshot()}")
    }

    fun stop() {
        if (!started) return
        started = false
        // Unregistering a receiver that is not registered throws. The call is wrapped so that such
        // a failure still lets the lifecycle callbacks be removed.
        runCatching { app.unregisterReceiver(screenReceiver) }
        app.unregisterActivityLifecycleCallbacks(activityCallbacks)
        RecordingDiagnosticLogger.i(TAG, "event=monitor_stop ${snapshot()}")
        startedActivityCount = 0
        countedActivities.clear()
        backgroundSinceElapsedMs = 0L
        screenOffSinceElapsedMs = 0L
    }

    private fun snapshot(): String {
        return snapshotProvider()
    }

    private fun elapsedSince(startElapsedMs: Long): Long {
        // For example, a mark set at 10,000 ms and read at 13,500 ms gives 3,500. The clamp keeps
        // a negative difference from being reported.
        if (startElapsedMs <= 0L) return 0L
        return (SystemClock.elapsedRealtime() - startElapsedMs).coerceAtLeast(0L)
    }

    private companion object {
        const val TAG = "RecordingEnvDiag"
    }
}
