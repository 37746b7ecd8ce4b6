/*
 * Runs a microphone-type foreground service that keeps recording alive and shows a silent, ongoing
 * notification with a timer, a waveform and a pause/resume button. Callers use the companion's
 * start, update, updateAmplitude and stop. Each start sends an intent whose extras reach
 * onStartCommand, which passes them to promoteToForeground; that method builds a fresh
 * notification and calls startForeground with it. While recording is not paused, two main-thread
 * Handler callbacks run: a 500 ms tick that redraws the notification, and a one-shot timer that
 * emits an auto-stop command once the maximum duration is reached. Lifecycle callbacks run on the
 * main thread and amplitude updates are posted there, so all mutable state is touched on one
 * thread, and events go back to the recorder through RecordingForegroundControlBus.
 */
package com.bean.client.recording.infra

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.bean.client.core.engine.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.domain.RecordingDurationLimits

/**
 * 录音前台服务。
 */
class RecordingForegroundService : Service() {
    /**
     * Bound to the main looper, so the animation tick, the auto-stop timer and the amplitude
     * updates run on the same thread as the lifecycle callbacks and need no locking.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read once in onCreate from manifest meta-data. When true, the standard notification template
     * is used and the waveform animation is never scheduled.
     */
    private var customPlayerHidden: Boolean = false
    /**
     * Also read once in onCreate. It selects the hidden channel (importance NONE) and low
     * priority, and, like customPlayerHidden, suppresses the custom views and the animation.
     */
    private var foregroundNotificationHidden: Boolean = false
    /**
     * Defaults to 7,200,000 ms (two hours). Only a positive max_recording_duration_ms extra
     * replaces it, and later intents that omit the extra keep the current value.
     */
    private var maxRecordingDurationMs: Long = 7_200_000L
    /**
     * Set when the auto-stop command is emitted, so that command is sent only once.
     * promoteToForeground clears it when the elapsed time goes backwards below the limit.
     */
    private var maxDurationAutoStopEmitted: Boolean = false
    /**
     * Latest paused state received. Both Handler runnables and updateWaveAmplitude return early
     * while it is true.
     */
    private var lastPaused: Boolean = false
    /**
     * Elapsed time from the latest command or tick. While paused, currentRecordingElapsedMs
     * returns exactly this value.
     */
    private var lastElapsedMs: Long = 0L
    /**
     * Captured only while recording. currentRecordingElapsedMs subtracts it from
     * SystemClock.elapsedRealtime, so the running time keeps advancing between commands without
     * needing new intents.
     */
    private var activeChronometerBaseElapsedRealtimeMs: Long = 0L
    /**
     * Frame index that each animation tick advances and then hands to the waveform renderer.
     */
    private var lockWaveFrame: Int = 0
    /**
     * Smoothed waveform level in 0..1. It is forced to 0 while paused.
     */
    private var lockWavePowerLevel: Float = 0f
    /**
     * Set only after startForeground succeeds and reset when it fails. The runnables and the
     * amplitude updates do nothing until it is true.
     */
    private var foregroundStarted: Boolean = false
    /**
     * Makes sure ServiceStartFailed is logged and emitted at most once per service instance, even
     * if later commands also fail.
     */
    private var foregroundStartFailureReported: Boolean = false
    /**
     * Prevents the animation tick from being posted twice. It is cleared when the tick runs or
     * when the tick is removed.
     */
    private var lockWaveAnimationScheduled: Boolean = false

    /** 服务创建时完成一次通知渠道和静态配置初始化。 */
    override fun onCreate() {
        super.onCreate()
        // Published before promotion so that updateAmplitude can reach this instance directly
        // instead of sending another start intent.
        activeInstance = this
        // Both flags must be read before ensureChannel and the first notification, because both
        // choose their channel from foregroundNotificationHidden.
        customPlayerHidden = metadataFlagEnabled(META_HIDE_CUSTOM_PLAYER)
        foregroundNotificationHidden = metadataFlagEnabled(META_HIDE_FOREGROUND_NOTIFICATION)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=service_create " +
                "customPlayerHidden=$customPlayerHidden " +
                "foregroundNotificationHidden=$foregroundNotificationHidden",
        )
        // The channel has to exist before startForeground posts a notification on it.
        ensureChannel()
        // Promotes at once, in a running state at 0 ms, so the service is in the foreground before
        // any command arrives. If promotion fails, the service stops itself.
        if (!promoteToForeground(paused = false, elapsedMs = 0L, reason = "create")) {
            stopSelf()
        }
    }

    /** 每次启动或更新时都必须立即进入 mic 前台状态。 */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The toggle action arrives from the button's PendingIntent.getService, which is a plain
        // start, so this path only forwards TogglePause to the bus. It returns without rebuilding
        // the notification.
        if (intent?.action == ACTION_TOGGLE_PAUSE) {
            val emitted = RecordingForegroundControlBus.emit(RecordingForegroundControlCommand.TogglePause)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=service_control_toggle_pause emitted=$emitted flags=$flags startId=$startId",
            )
            // With START_NOT_STICKY, the system does not recreate the service with a null intent
            // after the process is killed.
            return START_NOT_STICKY
        }
        // Only a positive extra replaces the limit. A value of 0, a negative value or a missing
        // extra keeps the current limit.
        intent?.takeIf { it.hasExtra(EXTRA_MAX_RECORDING_DURATION_MS) }?.let { sourceIntent ->
            sourceIntent
                .getLongExtra(EXTRA_MAX_RECORDING_DURATION_MS, 0L)
                .takeIf { it > 0L }
                ?.let { maxRecordingDurationMs = it }
        }
        // A null intent falls back to recording at 0 ms with amplitude 0. Values are clamped again
        // here, even though start already clamps them.
        val paused = intent?.getBooleanExtra(EXTRA_PAUSED, false) ?: false
        val elapsedMs = intent?.getLongExtra(EXTRA_ELAPSED_MS, 0L)?.coerceAtLeast(0L) ?: 0L
        val amplitude = intent
            ?.getFloatExtra(EXTRA_AMPLITUDE, 0f)
            ?.coerceIn(0f, 1f)
            ?: 0f
        RecordingDiagnosticLogger.i(
            TAG,
            "event=service_start_command paused=$paused elapsedMs=$elapsedMs flags=$flags startId=$startId",
        )
        // Every start command promotes again, because each startForegroundService call must be
        // followed by startForeground. If that fails, the service ends.
        if (!promoteToForeground(paused, elapsedMs, amplitude, "start_command")) {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        RecordingDiagnosticLogger.w(
            TAG,
            "event=service_task_removed action=${rootIntent?.action.orEmpty()}",
        )
        // The event is only logged; nothing here stops the service.
        super.onTaskRemoved(rootIntent)
    }

    /** 服务销毁时停止定时任务并释放实例引用。 */
    override fun onDestroy() {
        RecordingDiagnosticLogger.i(TAG, "event=service_destroy")
        // Both Handler callbacks must be removed. Otherwise a pending tick could still post a
        // notification or emit auto-stop after the service is destroyed.
        stopLockWaveAnimation()
        stopMaxDurationAutoStopTimer()
        // Cleared only while it still points at this object, so a newer instance created in
        // between keeps its reference.
        if (activeInstance === this) {
            activeInstance = null
        }
        super.onDestroy()
    }

    /** 本服务不暴露 bound service，只走 start/stop 前台服务语义。 */
    override fun onBind(intent: Intent?): IBinder? = null

    /** 根据录音状态构建静默的前台通知。 */
    private fun buildNotification(paused: Boolean, elapsedMs: Long): Notification {
        // Hidden mode uses the hidden channel and low priority, while visible mode gets default
        // priority. Secret lock-screen visibility, silence and local-only apply in both modes.
        val builder = NotificationCompat.Builder(
            this,
            if (foregroundNotificationHidden) CHANNEL_ID_HIDDEN else CHANNEL_ID,
        )
            .setSmallIcon(R.drawable.ic_engine_recording_notification)
            .setLargeIcon(ContextCompat.getDrawable(this, R.drawable.recording_lock_logo)?.toBitmap())
            .setContentTitle(
                getString(
                    if (paused) {
                        R.string.recording_fg_title_paused
                    } else {
                        R.string.recording_fg_title_recording
                    },
                ),
            )
            .setContentText(
                getString(
                    if (paused) {
                        R.string.recording_fg_text_paused
                    } else {
                        R.string.recording_fg_text_recording
                    },
                ),
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(if (foregroundNotificationHidden) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setSilent(true)
            .setShowWhen(false)
            .setLocalOnly(true)
            .setContentIntent(openAppIntent())
        // Custom views are attached only when neither flag hides them. Otherwise the system
        // template shows the title and text strings.
        if (!customPlayerHidden && !foregroundNotificationHidden) {
            builder
                .setCustomContentView(compactLockScreenView(paused, elapsedMs))
                .setCustomHeadsUpContentView(compactLockScreenView(paused, elapsedMs))
            // The expanded paused layout shows static elapsed text, because the compact
            // chronometer is stopped while paused.
            if (paused) {
                builder.setCustomBigContentView(pausedLockScreenView(elapsedMs))
            }
        }
        return builder.build()
    }

    private fun compactLockScreenView(paused: Boolean, elapsedMs: Long): RemoteViews {
        return RemoteViews(packageName, R.layout.notification_recording_lock_active).apply {
            // The returned value becomes the Chronometer base. The widget displays elapsedRealtime
            // minus that base, so a running timer keeps counting on its own between rebuilds.
            val base = RecordingLockScreenNotificationUi.chronometerBase(
                SystemClock.elapsedRealtime(),
                elapsedMs,
            )
            // The chronometer counts only while recording; when paused it stays frozen at the
            // value derived from the base.
            setChronometer(
                R.id.recording_lock_timer,
                base,
                null,
                !paused,
            )
            // INVISIBLE keeps the wave's space in the layout, so the card does not shift when
            // pausing.
            setViewVisibility(R.id.recording_lock_wave, if (paused) View.INVISIBLE else View.VISIBLE)
            if (paused) {
                setImageViewResource(R.id.recording_lock_wave, R.drawable.ic_recording_lock_wave)
            } else {
                // A new bitmap is rendered from the current frame and smoothed level every time
                // the notification is built, which happens every 500 ms while animating.
                setImageViewBitmap(
                    R.id.recording_lock_wave,
                    RecordingLockScreenWaveformBitmap.render(
                        resources,
                        lockWaveFrame,
                        lockWavePowerLevel,
                    ),
                )
            }
            setImageViewResource(
                R.id.recording_lock_action,
                if (paused) R.drawable.ic_recording_lock_play else R.drawable.ic_recording_lock_pause,
            )
            setContentDescription(
                R.id.recording_lock_action,
                getString(if (paused) R.string.recording_lock_resume else R.string.recording_lock_pause),
            )
            // Tapping the card opens the app; only the action button toggles pause.
            setOnClickPendingIntent(R.id.recording_lock_card, openAppIntent())
            setOnClickPendingIntent(R.id.recording_lock_action, togglePauseIntent())
        }
    }

    private fun pausedLockScreenView(elapsedMs: Long): RemoteViews {
        return RemoteViews(packageName, R.layout.notification_recording_lock_paused).apply {
            // Uses formatted text instead of a chronometer, because a paused time does not change.
            setTextViewText(
                R.id.recording_lock_paused_time,
                RecordingLockScreenNotificationUi.formatElapsed(elapsedMs),
            )
            setOnClickPendingIntent(R.id.recording_lock_paused_card, openAppIntent())
            setOnClickPendingIntent(R.id.recording_lock_paused_action, togglePauseIntent())
        }
    }

    /** 提升为麦克风类型的前台服务，失败时返回 false。 */
    private fun promoteToForeground(
        paused: Boolean,
        elapsedMs: Long,
        amplitude: Float = 0f,
        reason: String,
    ): Boolean {
        val safeElapsedMs = elapsedMs.coerceAtLeast(0L)
        // Re-arms auto-stop when time goes backwards below the limit. Example: the flag was set at
        // 7,200,000 ms, and a command then arrives with 0 ms under the default limit. Since 0 <
        // 7,200,000 and the limit is not reached, the flag is cleared.
        if (
            maxDurationAutoStopEmitted &&
            safeElapsedMs < lastElapsedMs &&
            !RecordingDurationLimits.hasReachedMaxDuration(safeElapsedMs, currentMaxRecordingMs())
        ) {
            maxDurationAutoStopEmitted = false
        }
        lastPaused = paused
        lastElapsedMs = safeElapsedMs
        // The raw amplitude is mapped through voiceprintPowerLevel here without smoothing; only
        // updateWaveAmplitude smooths it.
        lockWavePowerLevel = if (paused) {
            0f
        } else {
            RecordingLockScreenNotificationUi.voiceprintPowerLevel(amplitude)
        }
        // The base is refreshed only while running. A paused command leaves the old base
        // unchanged, and currentRecordingElapsedMs uses lastElapsedMs instead.
        if (!paused) {
            activeChronometerBaseElapsedRealtimeMs = RecordingLockScreenNotificationUi.chronometerBase(
                SystemClock.elapsedRealtime(),
                safeElapsedMs,
            )
        }
        val notification = buildNotification(paused, safeElapsedMs)
        // Only SecurityException is caught. It marks the service as not in the foreground, reports
        // the failure once and returns false so the caller stops the service.
        try {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
            )
        } catch (error: SecurityException) {
            foregroundStarted = false
            if (!foregroundStartFailureReported) {
                foregroundStartFailureReported = true
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=service_foreground_failed reason=$reason type=microphone message=${error.message.orEmpty()}",
                    error,
                )
                RecordingForegroundControlBus.emit(RecordingForegroundControlCommand.ServiceStartFailed)
            }
            return false
        }
        // This is logged before foregroundStarted is set, so first=true marks the first success of
        // this instance.
        RecordingDiagnosticLogger.i(
            TAG,
            "event=service_foreground reason=$reason paused=$paused elapsedMs=$safeElapsedMs first=${!foregroundStarted}",
        )
        foregroundStarted = true
        // Pausing stops both timers. Running re-posts the auto-stop timer with the new remaining
        // time, and animates the wave only when the custom view is shown.
        if (paused) {
            stopLockWaveAnimation()
            stopMaxDurationAutoStopTimer()
        } else {
            if (!customPlayerHidden && !foregroundNotificationHidden) {
                scheduleLockWaveAnimation()
            } else {
                stopLockWaveAnimation()
            }
            scheduleMaxDurationAutoStop()
        }
        return true
    }

    /**
     * Callers may be on any thread, so the work is posted to the main thread. It only changes
     * state; no notification is posted here, and the next animation tick renders the new level.
     */
    private fun updateWaveAmplitude(amplitude: Float, elapsedMs: Long) {
        mainHandler.post {
            if (lastPaused || !foregroundStarted) {
                return@post
            }
            lastElapsedMs = elapsedMs.coerceAtLeast(0L)
            val target = RecordingLockScreenNotificationUi.voiceprintPowerLevel(amplitude)
            // 上升时快速跟随，下降时缓慢回落。
            val smoothing = if (target > lockWavePowerLevel) 0.78f else 0.20f
            // Example: a level of 0.2 with a target of 0.8 gives 0.2·0.22 + 0.8·0.78 = 0.668. A
            // following target of 0.1 then gives 0.668·0.8 + 0.1·0.2 = 0.5544.
            lockWavePowerLevel = (
                lockWavePowerLevel * (1f - smoothing) +
                    target * smoothing
                ).coerceIn(0f, 1f)
        }
    }

    /**
     * Application-level meta-data wins when set to true. Otherwise the service's own manifest
     * meta-data decides, and a missing entry counts as false.
     */
    private fun metadataFlagEnabled(name: String): Boolean {
        val appMetadata = applicationInfo.metaData
        if (appMetadata?.getBoolean(name, false) == true) {
            return true
        }
        val serviceInfo = packageManager.getServiceInfo(
            ComponentName(this, javaClass),
            PackageManager.GET_META_DATA,
        )
        return serviceInfo.metaData?.getBoolean(name, false) == true
    }

    /**
     * While running, elapsed time comes from the saved base and the monotonic clock, so it stays
     * current between commands. Example: with base B and now at B + 65,000, it returns 65,000 ms.
     */
    private fun currentRecordingElapsedMs(): Long {
        return if (lastPaused) {
            lastElapsedMs
        } else {
            val chronometerBase = activeChronometerBaseElapsedRealtimeMs
            (SystemClock.elapsedRealtime() - chronometerBase).coerceAtLeast(0L)
        }
    }

    /**
     * Only one tick is pending at a time, 500 ms after scheduling, and the tick reschedules
     * itself.
     */
    private fun scheduleLockWaveAnimation() {
        if (lockWaveAnimationScheduled) {
            return
        }
        lockWaveAnimationScheduled = true
        mainHandler.postDelayed(lockWaveAnimationTick, 500)
    }

    private fun stopLockWaveAnimation() {
        mainHandler.removeCallbacks(lockWaveAnimationTick)
        lockWaveAnimationScheduled = false
    }

    /**
     * Skipped once auto-stop has fired, while paused, or before the service is in the foreground.
     * Otherwise any pending timer is removed first, so exactly one is queued.
     */
    private fun scheduleMaxDurationAutoStop() {
        if (maxDurationAutoStopEmitted || lastPaused || !foregroundStarted) {
            return
        }
        val remainingMs = RecordingDurationLimits.remainingUntilMaxDurationMs(
            currentRecordingElapsedMs(),
            currentMaxRecordingMs(),
        )
        mainHandler.removeCallbacks(maxDurationAutoStopTick)
        mainHandler.postDelayed(maxDurationAutoStopTick, remainingMs)
        RecordingDiagnosticLogger.i(TAG, "event=service_max_duration_timer_schedule remainingMs=$remainingMs")
    }

    private fun currentMaxRecordingMs(): Long {
        return maxRecordingDurationMs
    }

    private fun stopMaxDurationAutoStopTimer() {
        mainHandler.removeCallbacks(maxDurationAutoStopTick)
    }

    private val lockWaveAnimationTick = object : Runnable {
        override fun run() {
            // The flag is cleared first so that the reschedule at the end of this method is
            // allowed. When paused or not in the foreground, the loop simply ends here.
            lockWaveAnimationScheduled = false
            if (lastPaused || !foregroundStarted) {
                return
            }
            lockWaveFrame = RecordingLockScreenNotificationUi.nextWaveFrame(lockWaveFrame)
            val elapsedMs = currentRecordingElapsedMs()
            lastElapsedMs = elapsedMs
            // Uses the same NOTIFICATION_ID as startForeground, so notify replaces the foreground
            // notification in place instead of adding a second one.
            val manager = getSystemService(NotificationManager::class.java)
            manager.notify(NOTIFICATION_ID, buildNotification(paused = false, elapsedMs = elapsedMs))
            scheduleLockWaveAnimation()
        }
    }

    private val maxDurationAutoStopTick = object : Runnable {
        override fun run() {
            // Fires after the computed remaining time and then rechecks the elapsed time. If the
            // limit is not yet reached, it schedules itself again for whatever time is left
            // instead of emitting early.
            if (!foregroundStarted || lastPaused || maxDurationAutoStopEmitted) {
                return
            }
            val elapsedMs = currentRecordingElapsedMs()
            if (RecordingDurationLimits.hasReachedMaxDuration(elapsedMs, currentMaxRecordingMs())) {
                // The flag is set before emitting, so both this tick and
                // scheduleMaxDurationAutoStop return early from now on. The service itself keeps
                // running; only the command is sent.
                maxDurationAutoStopEmitted = true
                val emitted = RecordingForegroundControlBus.emit(
                    RecordingForegroundControlCommand.AutoStopMaxDurationLimit,
                )
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=service_control_auto_stop_max_duration emitted=$emitted elapsedMs=$elapsedMs",
                )
                return
            }
            scheduleMaxDurationAutoStop()
        }
    }

    private fun openAppIntent(): PendingIntent {
        // Throws IllegalArgumentException when the package has no launcher activity, and that
        // exception propagates out of buildNotification.
        val component = packageManager.getLaunchIntentForPackage(packageName)?.component
            ?: throw IllegalArgumentException("No launcher activity registered for $packageName")
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds.
        // CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward instead of
        // stacking a new one.
        return PendingIntent.getActivity(
            this,
            0,
            Intent()
                .setComponent(component)
                .setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP,
                ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun togglePauseIntent(): PendingIntent {
        // A plain service start carrying ACTION_TOGGLE_PAUSE, which onStartCommand recognises and
        // handles before promoting. Its own request code keeps it separate from the open-app
        // intent.
        return PendingIntent.getService(
            this,
            REQUEST_TOGGLE_PAUSE,
            Intent(this, RecordingForegroundService::class.java).setAction(ACTION_TOGGLE_PAUSE),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /** 创建前台通知使用的通知渠道。 */
    private fun ensureChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        // Only the channel that matches foregroundNotificationHidden is created. Each mode has its
        // own id, so the hidden channel can use IMPORTANCE_NONE without affecting the visible one.
        val id = if (foregroundNotificationHidden) CHANNEL_ID_HIDDEN else CHANNEL_ID
        val importance = if (foregroundNotificationHidden) {
            NotificationManager.IMPORTANCE_NONE
        } else {
            NotificationManager.IMPORTANCE_DEFAULT
        }
        val channel = NotificationChannel(
            id,
            getString(R.string.recording_fg_channel_name),
            importance,
        ).apply {
            description = getString(R.string.recording_fg_channel_desc)
            lockscreenVisibility = Notification.VISIBILITY_SECRET
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    /** 前台录音服务的启动、更新与停止入口。 */
    companion object {
        private const val TAG = "RecordingFgDiag"
        private const val CHANNEL_ID = "recording_foreground_private"
        private const val CHANNEL_ID_HIDDEN = "recording_foreground_hidden"
        private const val META_HIDE_CUSTOM_PLAYER =
            "com.bean.client.recording.hide_custom_player"
        private const val META_HIDE_FOREGROUND_NOTIFICATION =
            "com.bean.client.recording.hide_foreground_notification"
        /**
         * Shared by startForeground and the tick's notify call, so both target a single
         * notification.
         */
        private const val NOTIFICATION_ID = 8891
        private const val ACTION_TOGGLE_PAUSE =
            "com.bean.client.recording.action.TOGGLE_PAUSE"
        private const val REQUEST_TOGGLE_PAUSE = 8901
        private const val EXTRA_PAUSED = "paused"
        private const val EXTRA_ELAPSED_MS = "elapsed_ms"
        private const val EXTRA_MAX_RECORDING_DURATION_MS = "max_recording_duration_ms"
        private const val EXTRA_AMPLITUDE = "amplitude"
        /**
         * Volatile because companion callers may read it from threads other than main, while
         * onCreate and onDestroy write it.
         */
        @Volatile private var activeInstance: RecordingForegroundService? = null

        /** 启动或更新前台录音服务。 */
        fun start(
            context: Context,
            paused: Boolean,
            elapsedMs: Long = 0L,
            amplitude: Float = 0f,
            maxRecordingDurationMs: Long? = null,
        ) {
            // Values are clamped here, and a non-positive limit is left out of the intent so that
            // the service keeps its current limit.
            val safeElapsedMs = elapsedMs.coerceAtLeast(0L)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=service_start_request paused=$paused elapsedMs=$safeElapsedMs",
            )
            val safeAmplitude = amplitude.coerceIn(0f, 1f)
            val intent = Intent(context, RecordingForegroundService::class.java)
                .putExtra(EXTRA_PAUSED, paused)
                .putExtra(EXTRA_ELAPSED_MS, safeElapsedMs)
                .putExtra(EXTRA_AMPLITUDE, safeAmplitude)
                .let { startIntent ->
                    val safeMaxRecordingDurationMs = maxRecordingDurationMs?.takeIf { it > 0L }
                    if (safeMaxRecordingDurationMs != null) {
                        startIntent.putExtra(EXTRA_MAX_RECORDING_DURATION_MS, safeMaxRecordingDurationMs)
                    } else {
                        startIntent
                    }
                }
            // Failures of startForegroundService are caught as RuntimeException, then logged and
            // reported as ServiceStartFailed rather than thrown to the caller.
            try {
                context.startForegroundService(intent)
            } catch (error: RuntimeException) {
                // Android may reject foreground starts from callers that are not eligible.
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=service_start_failed reason=caller_not_eligible message=${error.message.orEmpty()}",
                    error,
                )
                RecordingForegroundControlBus.emit(RecordingForegroundControlCommand.ServiceStartFailed)
            }
        }

        /** 更新前台录音服务通知，通过重新 start 实现。 */
        fun update(
            context: Context,
            paused: Boolean,
            elapsedMs: Long = 0L,
            amplitude: Float = 0f,
            maxRecordingDurationMs: Long? = null,
        ) {
            // Behaves like start apart from the extra log event; the service treats it as a normal
            // start command and promotes again.
            val safeElapsedMs = elapsedMs.coerceAtLeast(0L)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=service_update_request paused=$paused elapsedMs=$safeElapsedMs",
            )
            start(
                context = context,
                paused = paused,
                elapsedMs = safeElapsedMs,
                amplitude = amplitude,
                maxRecordingDurationMs = maxRecordingDurationMs,
            )
        }

        /** 服务运行中只刷新波形振幅，否则以录音状态启动服务。 */
        fun updateAmplitude(
            context: Context,
            amplitude: Float,
            elapsedMs: Long = 0L,
            maxRecordingDurationMs: Long? = null,
        ) {
            // With a live instance, only the smoothed level changes, with no intent and no
            // startForeground call. Otherwise a running-state start is sent.
            // maxRecordingDurationMs is used only on that start path.
            activeInstance?.updateWaveAmplitude(amplitude.coerceIn(0f, 1f), elapsedMs)
                ?: start(
                    context = context,
                    paused = false,
                    elapsedMs = elapsedMs,
                    amplitude = amplitude,
                    maxRecordingDurationMs = maxRecordingDurationMs,
                )
        }

        /** 结束前台录音服务并移除通知。 */
        fun stop(context: Context) {
            RecordingDiagnosticLogger.i(TAG, "event=service_stop_request")
            // stopService leads to onDestroy, which cancels both Handler callbacks and clears
            // activeInstance.
            context.stopService(Intent(context, RecordingForegroundService::class.java))
        }
    }
}
