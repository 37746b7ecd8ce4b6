/*
 * Shows a notification when recording pauses in the background, with the text and notification id
 * chosen by Kind. alert builds the title and message and logs the event, then hands them to
 * notify. notify stops early, with only a log line, if notifications are off or the Android 13+
 * runtime permission is missing. Otherwise it ensures the channel exists, builds a high-priority
 * auto-cancelling notification that reopens the launcher activity, and posts it. Each Kind has a
 * fixed id, so a repeated alert of one kind replaces its earlier notification instead of adding
 * another.
 */
package com.bean.client.recording.infra

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bean.client.core.engine.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger

/**
 * Posts short-lived notifications for background recording pauses (route change / audio focus loss).
 */
class RecordingPauseAlerter(context: Context) {
    private val app = context.applicationContext

    fun alert(kind: Kind, reason: String? = null) {
        val title = app.getString(R.string.recording_pause_notification_title)
        val message =
            when (kind) {
                Kind.BackgroundRouteChange -> backgroundRouteChangeMessage(reason)
                Kind.BackgroundAudioInterruption -> app.getString(R.string.recording_pause_audio_interruption_message)
            }
        // Spaces become underscores so the message stays one token in this space-separated
        // key=value log line.
        RecordingDiagnosticLogger.w(TAG, "event=pause_alert kind=$kind message=${message.replace(' ', '_')}")
        notify(kind, title, message)
    }

    private fun backgroundRouteChangeMessage(reason: String?): String {
        // A null, empty or whitespace-only reason gives the generic message; for example "  "
        // trims to "" and falls back, while " Bluetooth " is passed in as "Bluetooth".
        val trimmed = reason?.trim().orEmpty()
        return if (trimmed.isEmpty()) {
            app.getString(R.string.recording_pause_route_change_message)
        } else {
            app.getString(R.string.recording_pause_route_change_message_with_reason, trimmed)
        }
    }

    private fun notify(kind: Kind, title: String, text: String) {
        val nm = NotificationManagerCompat.from(app)
        if (!nm.areNotificationsEnabled()) {
            RecordingDiagnosticLogger.i(TAG, "event=pause_notify_skip kind=$kind reason=notifications_disabled")
            return
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            RecordingDiagnosticLogger.i(TAG, "event=pause_notify_skip kind=$kind reason=runtime_permission_missing")
            return
        }
        // This runs before every post; creating a channel whose id already exists adds no second
        // channel.
        ensureChannel()
        val notification =
            NotificationCompat
                .Builder(app, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_engine_recording_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(openAppIntent(kind))
                .setAutoCancel(true)
                .build()
        // Posting failures are caught and logged so they never reach the caller of alert.
        try {
            nm.notify(notificationId(kind), notification)
        } catch (throwable: Throwable) {
            RecordingDiagnosticLogger.w(TAG, "event=pause_notify_failed kind=$kind message=${throwable.message.orEmpty()}", throwable)
        }
    }

    private fun openAppIntent(kind: Kind): PendingIntent {
        val component = app.packageManager.getLaunchIntentForPackage(app.packageName)?.component
        // This throws IllegalArgumentException when the package has no launcher activity; the call
        // runs while the notification is built, before the try below.
        requireNotNull(component) { "No launcher activity registered for ${app.packageName}" }
        val launch =
            Intent().apply {
                this.component = component
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward
                // instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        // The request code equals the notification id, so each Kind keeps its own PendingIntent,
        // and UPDATE_CURRENT refreshes it on reuse.
        return PendingIntent.getActivity(
            app,
            notificationId(kind),
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun ensureChannel() {
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                app.getString(R.string.recording_pause_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = app.getString(R.string.recording_pause_channel_desc)
            }
        app.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * Maps each Kind to a fixed id: route change to 9971, audio interruption to 9972.
     */
    private fun notificationId(kind: Kind): Int =
        when (kind) {
            Kind.BackgroundRouteChange -> NOTIFICATION_ID_ROUTE_CHANGE
            Kind.BackgroundAudioInterruption -> NOTIFICATION_ID_AUDIO_INTERRUPTION
        }

    enum class Kind {
        BackgroundRouteChange,
        BackgroundAudioInterruption,
    }

    private companion object {
        const val TAG = "RecordingPauseAlerter"
        const val CHANNEL_ID = "recording_pause_alerts"
        const val NOTIFICATION_ID_ROUTE_CHANGE = 9971
        const val NOTIFICATION_ID_AUDIO_INTERRUPTION = 9972
    }
}
