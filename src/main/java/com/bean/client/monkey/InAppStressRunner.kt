/*
 * Runs an in-app random touch stress test on the app's own screens. start claims a single-run
 * flag, creates a timestamped log in the cache directory, records the session with the guard,
 * brings MainActivity forward and launches a background loop. The loop reads the resumed activity
 * that the lifecycle callbacks track. It injects seeded random taps and swipes into MainActivity
 * on the main thread, waits while the control activity is shown, and relaunches MainActivity from
 * any other screen. stop clears the flag, marks the session inactive and cancels the loop. install
 * must run before start, because without the registered callbacks no resumed activity is ever
 * recorded and the loop only relaunches MainActivity.
 */
package com.bean.client.monkey

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bean.client.MainActivity
import com.bean.client.data.session.MonkeyStressSessionGuard
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object InAppStressRunner : Application.ActivityLifecycleCallbacks {
    private const val TAG = "BeanStressDiag"

    private const val DEFAULT_EVENTS = 100_000
    private const val DEFAULT_THROTTLE_MS = 50L

    /**
     * Pixel insets that bound gesture coordinates: x falls in [72, width - 72) and y in [140,
     * height - 180), because between never returns its upper bound.
     */
    private const val EDGE_MARGIN_PX = 72
    private const val TOP_MARGIN_PX = 140
    private const val BOTTOM_MARGIN_PX = 180

    /**
     * Allows one run at a time. start claims it with compareAndSet, and stop releases it with
     * getAndSet.
     */
    private val running = AtomicBoolean(false)
    /**
     * With a SupervisorJob, a loop that fails does not cancel the scope, so later runs can still
     * launch in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile
    private var job: Job? = null
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null
    @Volatile
    private var appContext: Context? = null
    @Volatile
    private var latestLogFile: File? = null
    /**
     * Both fields are touched only from the lifecycle callbacks, not from the loop.
     */
    private var startedActivityCount = 0
    private var backgroundSinceElapsedMs: Long = 0

    fun install(application: Application) {
        appContext = application.applicationContext

        // Report a previous stress run that did not end with a clean stop
        val priorRun = MonkeyStressSessionGuard.reportUncleanRestart(application.applicationContext)
        if (priorRun != null) {
            RecordingDiagnosticLogger.w(TAG, "event=stress_process_restart_after_unclean_exit " +
                "runId=${priorRun.runId} startedAtMs=${priorRun.startedAtMs} " +
                "log=${File(priorRun.logPath).name}")
        }

        application.registerActivityLifecycleCallbacks(this)
    }

    fun isRunning(): Boolean = running.get()

    /**
     * Prefers the file from this process if it is non-empty. Otherwise it scans the cache
     * directory, which covers a fresh process where latestLogFile is still null.
     */
    fun latestLog(): File? = latestLogFile?.takeIf { it.exists() && it.length() > 0L }
        ?: appContext?.let { findLatestLogFile(it) }

    fun start(
        context: Context,
        events: Int = DEFAULT_EVENTS,
        throttleMs: Long = DEFAULT_THROTTLE_MS,
    ): Boolean {
        // If a run is already active, this returns false and changes nothing.
        if (!running.compareAndSet(false, true)) return false

        val app = context.applicationContext
        // The seed is also the run id and the log-file timestamp. Reusing a seed repeats the same
        // random draws.
        val seed = System.currentTimeMillis()
        val logFile = createLogFile(app, seed)
        latestLogFile = logFile
        appContext = app

        // Persist session so that an unclean process death can be detected on next startup
        MonkeyStressSessionGuard.markInAppStressActive(app, seed, logFile)

        appendLog(logFile, "START seed=$seed events=$events throttleMs=$throttleMs")
        RecordingDiagnosticLogger.i(TAG, "event=stress_start runId=$seed " +
            "events=$events throttleMs=$throttleMs log=${logFile.name}")

        launchMain(app)
        job = scope.launch {
            runLoop(
                context = app,
                logFile = logFile,
                seed = seed,
                events = events,
                throttleMs = throttleMs,
            )
        }
        return true
    }

    fun stop(reason: String = "manual") {
        // getAndSet makes repeated stop calls no-ops after the first.
        if (!running.getAndSet(false)) return
        latestLogFile?.let { appendLog(it, "STOP reason=$reason") }
        RecordingDiagnosticLogger.i(TAG, "event=stress_stop reason=$reason")
        MonkeyStressSessionGuard.markInAppStressInactive(appContext, reason)
        // Cancelling makes the suspended delay or withContext in runLoop throw, which lands in its
        // CancellationException branch.
        job?.cancel()
        job = null
        currentActivityRef = null
    }

    private suspend fun runLoop(
        context: Context,
        logFile: File,
        seed: Long,
        events: Int,
        throttleMs: Long,
    ) {
        val random = Random(seed)
        var injected = 0
        var focusRecoveries = 0
        try {
            // Only successful injections count toward events, so failed attempts and recoveries
            // extend the run.
            while (running.get() && injected < events) {
                val activity = currentActivity()
                when {
                    // A null activity means none is resumed, because pause and destroy clear the
                    // reference. The loop relaunches MainActivity and waits for it to come up.
                    activity == null || activity.isFinishing || activity.isDestroyed -> {
                        focusRecoveries++
                        appendLog(logFile, "RECOVER no_resumed_activity count=$focusRecoveries")
                        launchMain(context)
                        delay(500)
                    }
                    // The control screen is never touched. The loop polls until another activity
                    // resumes.
                    activity is MonkeyControlActivity -> {
                        delay(300)
                    }
                    activity is MainActivity -> {
                        // Touch dispatch and view state reads must happen on the UI thread.
                        val injectedOne = withContext(Dispatchers.Main) {
                            injectRandomGesture(
                                activity = activity,
                                random = random,
                                logFile = logFile,
                                index = injected + 1,
                            )
                        }
                        if (injectedOne) {
                            injected++
                        } else {
                            // Injection fails when the window is unattached or too small. The loop
                            // backs off without counting the attempt.
                            delay(250)
                        }
                        if (throttleMs > 0) delay(throttleMs)
                    }
                    else -> {
                        focusRecoveries++
                        appendLog(
                            logFile,
                            "RECOVER from=${activity.javaClass.name} count=$focusRecoveries",
                        )
                        launchMain(context)
                        delay(500)
                    }
                }
            }
            appendLog(logFile, "DONE injected=$injected focusRecoveries=$focusRecoveries")
            RecordingDiagnosticLogger.i(TAG, "event=stress_done injected=$injected " +
                "focusRecoveries=$focusRecoveries")
            // Only a normal finish marks the session inactive here. The cancelled path relies on
            // stop having done it.
            MonkeyStressSessionGuard.markInAppStressInactive(context, "done")
        } catch (error: CancellationException) {
            appendLog(logFile, "CANCELLED injected=$injected focusRecoveries=$focusRecoveries")
        } catch (error: Throwable) {
            appendLog(logFile, "ERROR ${error.javaClass.name}: ${error.message.orEmpty()}")
            RecordingDiagnosticLogger.e(TAG, "event=stress_error message=${error.message.orEmpty()}", error)
            // The error is rethrown after logging. The SupervisorJob keeps this failure from
            // cancelling the shared scope.
            throw error
        } finally {
            // A normal or failed exit lets a new run start. A cancelled run was already cleared by
            // stop, and a newer run may have set the flag since.
            if (coroutineContext[Job]?.isCancelled != true) running.set(false)
        }
    }

    private fun injectRandomGesture(
        activity: Activity,
        random: Random,
        logFile: File,
        index: Int,
    ): Boolean {
        val root = activity.window?.decorView ?: return false
        // 144 is the two edge margins and 320 is the top plus bottom margins, so both spans stay
        // positive. For example, 1080x2400 gives x in [72, 1008) and y in [140, 2220).
        if (!root.isAttachedToWindow || root.width <= 144 || root.height <= 320) return false

        val maxX = root.width - EDGE_MARGIN_PX
        val maxY = root.height - BOTTOM_MARGIN_PX
        // Values 72 to 99 choose a swipe, so about 28% of gestures are swipes and 72% are taps.
        val isSwipe = random.nextInt(100) >= 72
        return if (isSwipe) {
            val fromX = between(random, EDGE_MARGIN_PX, maxX).toFloat()
            val fromY = between(random, TOP_MARGIN_PX, maxY).toFloat()
            val toX = between(random, EDGE_MARGIN_PX, maxX).toFloat()
            val toY = between(random, TOP_MARGIN_PX, maxY).toFloat()
            // The gesture is logged before dispatch, so a crash inside dispatch still leaves it as
            // the last log line.
            appendLog(logFile, "SWIPE index=$index x1=${fromX.toInt()} y1=${fromY.toInt()} x2=${toX.toInt()} y2=${toY.toInt()}")
            dispatchSwipe(activity, root, fromX, fromY, toX, toY)
        } else {
            val x = between(random, EDGE_MARGIN_PX, maxX).toFloat()
            val y = between(random, TOP_MARGIN_PX, maxY).toFloat()
            appendLog(logFile, "TAP index=$index x=${x.toInt()} y=${y.toInt()}")
            dispatchTap(activity, root, x, y)
        }
    }

    private fun dispatchTap(activity: Activity, root: View, x: Float, y: Float): Boolean {
        val now = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
        // Both events share downTime now, and the up event is stamped 40 ms later.
        val up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0)
        return dispatch(activity, root, down, up)
    }

    private fun dispatchSwipe(
        activity: Activity,
        root: View,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
    ): Boolean {
        val now = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0)
        // The single move event sits at the midpoint at 120 ms, and the up event at the end point
        // at 220 ms.
        val move = MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, (y1 + y2) / 2f, 0)
        val up = MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x2, y2, 0)
        return dispatch(activity, root, down, move, up)
    }

    private fun dispatch(activity: Activity, root: View, vararg events: MotionEvent): Boolean {
        return try {
            for (event in events) {
                activity.dispatchTouchEvent(event)
                event.recycle()
            }
            // The result is true once the events were dispatched, whether or not any view consumed
            // them.
            root.performClick()
            true
        } catch (error: Throwable) {
            // runCatching keeps a recycle failure, such as on an event already recycled in the
            // loop, from replacing the original error.
            events.forEach { runCatching { it.recycle() } }
            throw error
        }
    }

    private fun launchMain(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required because the context is the application context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing MainActivity and drops the activities above it.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
            )
        }
        context.startActivity(intent)
    }

    private fun createLogFile(context: Context, seed: Long): File {
        val dir = File(context.cacheDir, "in_app_stress").apply { mkdirs() }
        // The stamp uses device local time to the second, so two runs seeded in the same second
        // share a file and append to it.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(seed))
        return File(dir, "in_app_stress_$stamp.log")
    }

    /**
     * listFiles returns null when the directory does not exist, and the result is then null. Empty
     * logs are skipped.
     */
    private fun findLatestLogFile(context: Context): File? =
        File(context.cacheDir, "in_app_stress")
            .listFiles { file ->
                file.isFile && file.name.startsWith("in_app_stress_") && file.name.endsWith(".log")
            }
            ?.filter { it.length() > 0L }
            ?.maxByOrNull { it.lastModified() }

    private fun appendLog(logFile: File, line: String) {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        // Write failures are swallowed so logging never stops the run.
        runCatching {
            logFile.appendText("$stamp $line\n")
        }
    }

    private fun appendLatestLog(line: String) {
        latestLogFile?.let { appendLog(it, line) }
    }

    private fun between(random: Random, min: Int, max: Int): Int {
        // A span of at least 1 keeps nextInt from throwing. When max <= min, the result is always
        // min.
        val span = (max - min).coerceAtLeast(1)
        return min + random.nextInt(span)
    }

    private fun currentActivity(): Activity? = currentActivityRef?.get()

    private fun clearCurrentActivityIf(activity: Activity) {
        if (currentActivity() === activity) {
            currentActivityRef = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // A resume is recorded only during a run, so the loop never sees an activity from before
        // start.
        if (running.get()) currentActivityRef = WeakReference(activity)
    }

    /**
     * Clearing on pause means the loop only injects into an activity that is currently resumed.
     */
    override fun onActivityPaused(activity: Activity) {
        clearCurrentActivityIf(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment detects the 0-to-1 move to foreground. backgroundMs is 0 when no
        // background time was recorded, as on the first start of a run.
        if (startedActivityCount++ == 0 && running.get()) {
            val backgroundMs = if (backgroundSinceElapsedMs <= 0L) {
                0L
            } else {
                SystemClock.elapsedRealtime() - backgroundSinceElapsedMs
            }
            backgroundSinceElapsedMs = 0L
            appendLatestLog("APP_FOREGROUND activity=${activity.javaClass.simpleName} backgroundMs=$backgroundMs")
            RecordingDiagnosticLogger.i(TAG, "event=stress_app_foreground " +
                "activity=${activity.javaClass.simpleName} backgroundMs=$backgroundMs")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor at zero covers a stop whose matching start happened before the callbacks were
        // registered.
        startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
        if (startedActivityCount == 0 && running.get()) {
            backgroundSinceElapsedMs = SystemClock.elapsedRealtime()
            appendLatestLog("APP_BACKGROUND activity=${activity.javaClass.simpleName}")
            RecordingDiagnosticLogger.w(TAG, "event=stress_app_background " +
                "activity=${activity.javaClass.simpleName}")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        clearCurrentActivityIf(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
