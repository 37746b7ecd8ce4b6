/*
 * Posts a system notification when a recording or its summary finishes, and a tap opens the
 * recording's detail screen. A finished recording first emits a RecordingGenerationStatus event on
 * PushEventBus. Both kinds then go through postCompletionNotification, which trims the id and logs
 * and stops on a blank id, on a visible app (summary only) or on missing permission. Otherwise it
 * ensures the channel and posts. The notification id and the PendingIntent request code come from
 * the same notificationId call, so each record and kind gets its own slot.
 */
package com.bean.client.recording

import android.Manifest
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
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

import com.bean.client.R
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.voice.domain.RecordingCompletionNotifier
import com.bean.client.voice.domain.RecordingSummaryCompletionNotifier

class RecordingCompletionNotifierImpl(
    private val context: Context
) : RecordingCompletionNotifier, RecordingSummaryCompletionNotifier {
    /**
     * Recording notifications post even while the app is on screen, because forcePostWhenVisible
     * keeps its default of true.
     */
    override fun notifyRecordingCompleted(recordId: String) {
        emitLocalRecordingGenerationStatus(recordId)
        postCompletionNotification(
            recordId = recordId,
            title = context.getString(R.string.recording_complete_notification_title),
            text = context.getString(R.string.recording_complete_notification_text),
            eventName = "recording",
            notificationOffset = RECORDING_NOTIFICATION_OFFSET
        )
    }

    private fun emitLocalRecordingGenerationStatus(recordId: String) {
        val normalizedRecordId = recordId.trim()
        // A blank id emits no event; postCompletionNotification trims and checks the id again on
        // its own.
        if (normalizedRecordId.isEmpty()) return
        PushEventBus.emit(PushEvent.RecordingGenerationStatus(normalizedRecordId))
    }

    override fun notifySummaryCompleted(recordId: String) {
        // Summary notifications are skipped while the app is foreground or visible.
        postCompletionNotification(
            recordId = recordId,
            title = context.getString(R.string.recording_summary_complete_notification_title),
            text = context.getString(R.string.recording_summary_complete_notification_text),
            eventName = "summary",
            notificationOffset = SUMMARY_NOTIFICATION_OFFSET,
            forcePostWhenVisible = false
        )
    }

    private fun postCompletionNotification(
        recordId: String,
        title: String,
        text: String,
        eventName: String,
        notificationOffset: Int,
        forcePostWhenVisible: Boolean = true
    ) {
        // Trimming makes " abc" and "abc" log, hash and route to the same record.
        val normalizedRecordId = recordId.trim()
        if (normalizedRecordId.isEmpty()) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=notify_skip_empty_record_id kind=$eventName"
            )
            return
        }
        // Visibility is checked before permission, so a visible app is logged as that reason even
        // if permission is also missing.
        if (isAppVisible() && !forcePostWhenVisible) {
            // Only the last eight characters of the id are written to the log.
            RecordingDiagnosticLogger.i(
                tag = TAG,
                message = "event=notify_skip_app_visible kind=$eventName recordId=${normalizedRecordId.takeLast(8)}"
            )
            return
        }
        val permission = notificationPermissionState()
        if (!permission.canPost) {
            RecordingDiagnosticLogger.w(
                tag = TAG,
                message = "event=notify_skip_permission kind=$eventName recordId=${normalizedRecordId.takeLast(8)} runtimeGranted=${permission.runtimeGranted} notificationsEnabled=${permission.notificationsEnabled}"
            )
            return
        }
        // The channel is created on every post; re-creating an existing channel id does not reset
        // the importance the user chose.
        ensureChannel()

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(com.bean.client.core.engine.R.drawable.ic_engine_recording_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(openDetailIntent(normalizedRecordId, notificationOffset))
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(
            notificationId(normalizedRecordId, notificationOffset),
            notification
        )
        RecordingDiagnosticLogger.i(
            tag = TAG,
            message = "event=notify_posted kind=$eventName recordId=${normalizedRecordId.takeLast(8)}"
        )
    }

    private fun notificationPermissionState(): NotificationPermissionState {
        // Before Android 13 there is no POST_NOTIFICATIONS runtime permission, so it counts as
        // granted.
        val runtimeGranted =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
        // This reflects the user's app-level notification toggle, which can be off even when the
        // runtime permission is granted.
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        return NotificationPermissionState(
            runtimeGranted = runtimeGranted,
            notificationsEnabled = notificationsEnabled
        )
    }

    private fun isAppVisible(): Boolean {
        val info = RunningAppProcessInfo()
        // getMyMemoryState fills in this process's importance, and either foreground or visible
        // counts as on screen.
        ActivityManager.getMyMemoryState(info)
        return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
            info.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    private fun openDetailIntent(recordId: String, notificationOffset: Int): PendingIntent {
        val intent = RecordingDetailActivity.intent(
            context = context,
            recordId = recordId,
            completedJustNow = true
        ).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a detail activity already at the top instead of
            // stacking another. NEW_TASK lets the launch start outside an existing task.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Sharing the notification id as request code keeps the PendingIntents of different
        // records and kinds apart. UPDATE_CURRENT refreshes the extras of a matching one.
        return PendingIntent.getActivity(
            context,
            notificationId(recordId, notificationOffset),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun ensureChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.recording_complete_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = context.getString(R.string.recording_complete_channel_desc)
            setShowBadge(true)
        }
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(channel)
    }

    private fun notificationId(recordId: String, notificationOffset: Int): Int {
        // Masking with 0x0FFF gives 0..4095 even for negative hashes, so recording ids span
        // 9100..13195 and summary ids span 14100..18195. For example, a hash of -1 masks to 4095,
        // giving recording id 13195. Records whose hashes share their low 12 bits get the same id,
        // and the later post replaces the earlier one.
        return NOTIFICATION_ID_BASE + notificationOffset + (recordId.hashCode() and 0x0FFF)
    }

    private data class NotificationPermissionState(
        val runtimeGranted: Boolean,
        val notificationsEnabled: Boolean
    ) {
        /**
         * Posting needs both the runtime grant and the app-level toggle.
         */
        val canPost: Boolean
            get() = runtimeGranted && notificationsEnabled
    }

    private companion object {
        const val TAG = "RecordingCompleteNotify"
        const val CHANNEL_ID = "recording_complete"
        const val NOTIFICATION_ID_BASE = 9100
        const val RECORDING_NOTIFICATION_OFFSET = 0
        const val SUMMARY_NOTIFICATION_OFFSET = 5000
    }
}
