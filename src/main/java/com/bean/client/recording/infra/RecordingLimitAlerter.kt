/*
 * Signals a recording limit by logging a warning, vibrating once and posting a high-priority
 * notification, in that order, from a single alert call. Vibration and posting each catch and log
 * their own failures, so a failure in one still lets the other run and nothing is thrown to the
 * caller. Posting is skipped, with an info log, when notifications are disabled or, on Android 13
 * and later, the POST_NOTIFICATIONS permission is not granted. The notification ID is derived from
 * kind, so a repeated alert of the same kind replaces the earlier notification instead of
 * stacking.
 */
package com.bean.client.recording.infra

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.bean.client.core.engine.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger

import kotlin.math.abs

class RecordingLimitAlerter(context: Context) {
    /**
     * The application context is kept so the alerter does not hold on to an Activity or other
     * short-lived context passed in.
     */
    private val app = context.applicationContext

    fun alert(kind: String, title: String, message: String) {
        RecordingDiagnosticLogger.w(
            tag = TAG,
            message = "event=limit_alert kind=$kind message=${message.replace(' ', '_')}",
        )
        vibrate(kind)
        notify(kind, title, message)
    }

    private fun vibrate(kind: String) {
        vibrator(app)?.let { vibrator ->
            runCatching {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        VIBRATION_MS,
                        VibrationEffect.DEFAULT_AMPLITUDE,
                    ),
                )
            }.onFailure { error ->
                RecordingDiagnosticLogger.w(
                    tag = TAG,
                    message = "event=limit_vibrate_failed kind=$kind message=${error.message.orEmpty()}",
                    throwable = error,
                )
            }
        }
    }

    private fun notify(kind: String, title: String, message: String) {
        val manager = NotificationManagerCompat.from(app)
        // When the user has turned notifications off for the app, posting is skipped rather than
        // attempted.
        if (!manager.areNotificationsEnabled()) {
            RecordingDiagnosticLogger.i(TAG, "event=limit_notify_skip kind=$kind reason=notifications_disabled")
            return
        }
        // The runtime grant exists only from API 33, so older versions skip this check.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            RecordingDiagnosticLogger.i(TAG, "event=limit_notify_skip kind=$kind reason=runtime_permission_missing")
            return
        }

        // The channel has to exist before a notification can be posted to it; creating it again
        // with the same ID does not duplicate it.
        ensureChannel()
        val notification = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_engine_recording_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .build()
        runCatching {
            // The ID offset depends only on kind; for example a hash of 123456 gives 9910 + 456 =
            // 10366.
            manager.notify(NOTIFICATION_ID_BASE + abs(kind.hashCode()) % 1000, notification)
        }.onFailure { error ->
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=limit_notify_failed kind=$kind message=${error.message.orEmpty()}",
                throwable = error,
            )
        }
    }

    private fun ensureChannel() {
        val channel = android.app.NotificationChannel(
            CHANNEL_ID,
            app.getString(R.string.recording_limit_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = app.getString(R.string.recording_limit_channel_desc)
        }
        app.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * Android 12 and later expose the default vibrator through VibratorManager, while earlier
     * versions use the deprecated service. Returning null for hardware without a vibrator makes
     * vibrate do nothing.
     */
    private fun vibrator(context: Context): Vibrator? {
        val candidate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
        return candidate?.takeIf { it.hasVibrator() }
    }

    private companion object {
        const val TAG = "RecordingLimitAlerter"
        const val CHANNEL_ID = "recording_limit_alerts"
        const val NOTIFICATION_ID_BASE = 9910
        const val VIBRATION_MS = 260L
    }
}
