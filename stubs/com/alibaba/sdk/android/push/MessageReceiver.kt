// Stand-in for the Aliyun push SDK's MessageReceiver (com.alibaba.sdk.android.push), not served by any registry here.
// The app's subclass is declared in the manifest with the SDK's actions (com.alibaba.sdk.android.push.RECEIVE,
// com.alibaba.push2.action.NOTIFICATION_OPENED, com.alibaba.push2.action.NOTIFICATION_REMOVED);
// CloudPushService sends it what the device receives.
package com.alibaba.sdk.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage

/**
 * Unlike the Aliyun SDK, which calls onNotificationReceivedInApp and
 * onNotificationClickedWithNoAction for some notifications, this stub's onReceive never calls
 * either of them; it reacts only to its RECEIVE, OPENED and REMOVED actions.
 */
abstract class MessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra(EXTRA_TITLE)
        val content = intent.getStringExtra(EXTRA_CONTENT)
        val extra = intent.getStringExtra(EXTRA_EXTRA_MAP)
        when (intent.action) {
            ACTION_RECEIVE -> if (intent.getStringExtra(EXTRA_TYPE) == TYPE_MESSAGE) {
                onMessage(context, CPushMessage(title, content))
            } else {
                onNotification(context, title, content, extra?.let(::toMap))
            }
            ACTION_OPENED -> onNotificationOpened(context, title, content, extra)
            ACTION_REMOVED -> onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID))
        }
    }

    open fun onMessage(context: Context, cPushMessage: CPushMessage) {}

    open fun onNotification(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?) {}

    open fun onNotificationReceivedInApp(
        context: Context,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?,
    ) {}

    open fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {}

    open fun onNotificationClickedWithNoAction(context: Context, title: String?, summary: String?, extraMap: String?) {}

    open fun onNotificationRemoved(context: Context, messageId: String?) {}

    companion object {
        const val ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE"
        const val ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED"
        const val ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED"
        internal const val EXTRA_TYPE = "type"
        internal const val TYPE_MESSAGE = "message"
        internal const val TYPE_NOTIFICATION = "notification"
        internal const val EXTRA_TITLE = "title"
        internal const val EXTRA_CONTENT = "content"
        internal const val EXTRA_EXTRA_MAP = "extraMap"
        internal const val EXTRA_MESSAGE_ID = "messageId"

        internal fun toMap(json: String): Map<String, String>? = runCatching {
            val obj = org.json.JSONObject(json)
            obj.keys().asSequence().associateWith { obj.optString(it) }
        }.getOrNull()
    }
}
