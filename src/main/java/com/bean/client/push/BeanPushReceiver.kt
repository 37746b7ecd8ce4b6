/*
 * Receives push SDK callbacks and forwards them to PushPayloadHandler after logging each one with
 * sanitized fields. Custom messages, shown notifications and in-app notifications go to
 * handleArrival. Opened notifications and clicks with no action go to handleOpened. Removal is
 * only logged. Null titles and summaries become empty strings before they are forwarded.
 */
package com.bean.client.push

import android.content.Context

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

internal class BeanPushReceiver : MessageReceiver() {

    override fun onMessage(context: Context, cPushMessage: CPushMessage) {
        PushDiagnostics.i(
            TAG,
            "event=push_on_message title=${PushDiagnostics.sanitize(cPushMessage.title)} " +
                "content=${PushDiagnostics.sanitize(cPushMessage.content)}"
        )
        // Custom messages carry no extra map, so handleArrival is called with only title and
        // content.
        PushPayloadHandler.handleArrival(
            context = context,
            title = cPushMessage.title.orEmpty(),
            content = cPushMessage.content.orEmpty()
        )
    }

    override fun onNotification(
        context: Context,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?
    ) {
        // A null extraMap is logged as the text "null", because toString on a nullable reference
        // gives that string.
        PushDiagnostics.i(
            TAG,
            "event=push_on_notification title=${PushDiagnostics.sanitize(title)} " +
                "summary=${PushDiagnostics.sanitize(summary)} " +
                "extra=${PushDiagnostics.sanitize(extraMap.toString())}"
        )
        PushPayloadHandler.handleArrival(context, title.orEmpty(), summary.orEmpty(), extraMap)
    }

    override fun onNotificationReceivedInApp(
        context: Context,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        // openType, openActivity and openUrl are only logged, so the handler receives the same
        // arguments as for onNotification.
        PushDiagnostics.i(
            TAG,
            "event=push_on_notification_in_app title=${PushDiagnostics.sanitize(title)} " +
                "summary=${PushDiagnostics.sanitize(summary)} openType=$openType " +
                "openActivity=${PushDiagnostics.sanitize(openActivity)} " +
                "openUrl=${PushDiagnostics.sanitize(openUrl)} " +
                "extra=${PushDiagnostics.sanitize(extraMap.toString())}"
        )
        PushPayloadHandler.handleArrival(context, title.orEmpty(), summary.orEmpty(), extraMap)
    }

    override fun onNotificationOpened(
        context: Context,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        PushDiagnostics.i(
            TAG,
            "event=push_on_notification_opened title=${PushDiagnostics.sanitize(title)} " +
                "summary=${PushDiagnostics.sanitize(summary)} " +
                "extra=${PushDiagnostics.sanitize(extraMap)}"
        )
        // This callback gives the extras as one string, so parseExtraString turns it into a map
        // first; the arrival callbacks receive a map directly.
        PushPayloadHandler.handleOpened(
            context = context,
            title = title.orEmpty(),
            content = summary.orEmpty(),
            extraMap = PushPayloadHandler.parseExtraString(extraMap)
        )
    }

    override fun onNotificationClickedWithNoAction(
        context: Context,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        PushDiagnostics.i(
            TAG,
            "event=push_on_notification_clicked_no_action title=${PushDiagnostics.sanitize(title)} " +
                "summary=${PushDiagnostics.sanitize(summary)} " +
                "extra=${PushDiagnostics.sanitize(extraMap)}"
        )
        // Handled exactly like an opened notification, so a click with no configured action still
        // reaches handleOpened.
        PushPayloadHandler.handleOpened(
            context = context,
            title = title.orEmpty(),
            content = summary.orEmpty(),
            extraMap = PushPayloadHandler.parseExtraString(extraMap)
        )
    }

    override fun onNotificationRemoved(context: Context, messageId: String?) {
        // Only the message id is logged, and no handler is called when a notification is removed.
        PushDiagnostics.i(
            TAG,
            "event=push_on_notification_removed messageId=${PushDiagnostics.sanitize(messageId)}"
        )
    }

    companion object {
        private const val TAG = "BeanPushReceiver"
    }
}
