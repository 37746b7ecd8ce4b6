/*
 * Turns vendor push messages, on arrival or on tap, into app-wide events, local notifications and
 * navigation. Both entry points build one PushMessageModel from the title, content and extra map.
 * They then emit a NotificationsChanged event for every message and a type-specific refresh event
 * chosen by PushClassifier. On arrival it may also post local recording-complete or
 * summary-complete notifications. On tap it marks the notification read, then resolves a route
 * through PushNotificationRoutePolicy before starting an activity; parseExtraString turns a vendor
 * extra JSON string into the map both entry points accept.
 */
package com.bean.client.push

import android.content.Context
import com.bean.client.recording.RecordingCompletionNotifierImpl
import org.json.JSONObject

/**
 * 厂商 Push 消息处理的统一模块。
 */
object PushPayloadHandler {

    private const val TAG = "PushPayloadHandler"

    /**
     * 推送到达时调用。
     *
     * 依次：
     * 1. 先发通知变化
     * 2. 再发业务刷新
     * 3. 最后再做本地副作用
     */
    fun handleArrival(
        context: Context,
        title: String,
        content: String,
        extraMap: Map<String, String>? = null,
    ) {
        // The model is built once and that same instance feeds every later step, so the events and
        // the local notifications all see the same ids.
        val msg = PushMessageModel.from(title, content, extraMap)
        dispatchNotificationChanged(msg)
        dispatchRefreshEvents(msg, title, content)
        notifyRecordingCompletedIfNeeded(context, msg, title, content)
        // The recording check runs before the summary check, and the two are independent, so one
        // message fires both notifications if PushClassifier accepts it for both.
        notifySummaryCompletedIfNeeded(context, msg, title, content)
    }

    /** 用户点击通知时调用。*/
    fun handleOpened(
        context: Context,
        title: String,
        content: String,
        extraMap: Map<String, String>? = null,
    ) {
        val msg = PushMessageModel.from(title, content, extraMap)
        dispatchNotificationChanged(msg)
        dispatchRefreshEvents(msg, title, content)
        // Marking read comes before navigation, so the read marker is called even when the route
        // later turns out to be None.
        PushNotificationReadMarker.markIfNeeded(context, msg.notificationId)
        handleNotificationClick(context, msg, title, content)
    }

    /** 解析厂商 extra JSON 字符串，表示为 Map；非 JSON 对象或解析失败时返回 null。 */
    fun parseExtraString(extra: String?): Map<String, String>? {
        // Null, empty or whitespace-only input yields null without logging; only text whose
        // trimmed form starts with an opening brace is parsed, so a JSON array or plain text also
        // yields null.
        if (extra.isNullOrBlank()) return null
        return if (extra.trim().startsWith("{")) {
            // Malformed JSON is caught, logged with the sanitized extra and error message, and
            // returned as null instead of being thrown.
            runCatching {
                val obj = JSONObject(extra.trim())
                buildMap {
                    // Keys whose value is JSON null are dropped and other values become strings
                    // through optString, so {"recordId":"42","n":7,"x":null} gives recordId=42 and
                    // n=7.
                    obj.keys().forEach { key -> if (!obj.isNull(key)) put(key, obj.optString(key)) }
                }
            }.onFailure { throwable ->
                PushDiagnostics.w(
                    TAG,
                    "event=push_extra_parse_failed extra=${PushDiagnostics.sanitize(extra)} " +
                        "error=${PushDiagnostics.sanitize(throwable.message)}",
                )
            }.getOrNull()
        } else null
    }

    /** 根据消息类型通知对应的业务层刷新。 */
    private fun dispatchRefreshEvents(
        push: PushMessageModel,
        title: String,
        content: String,
    ) {
        // The classification log is written before any branch, so every message, recognized or
        // not, leaves one push_classify entry.
        PushDiagnostics.i(
            TAG,
            "event=push_classify type=${PushDiagnostics.sanitize(push.type)} recordId=${PushDiagnostics.shortId(push.recordId)} " +
                "deliverableId=${PushDiagnostics.shortId(push.deliverableId)} title=${PushDiagnostics.sanitize(title)} " +
                "content=${PushDiagnostics.sanitize(content)}",
        )
        // Branches are tested in order and only the first match emits. A message accepted by
        // several classifiers is treated as an industry occupation confirm card before a
        // deliverable result, and as a deliverable result before a recording generation status.
        when {
            PushClassifier.isIndustryOccupationConfirmCardPush(
                push = push,
                title = title,
                content = content,
            ) -> {
                PushDiagnostics.i(
                    TAG,
                    "event=push_dispatch_industry_occupation_confirm_card recordId=${PushDiagnostics.shortId(push.recordId)}",
                )
                PushEventBus.emit(
                    PushEvent.IndustryOccupationConfirmCard(
                        recordId = push.recordId.takeIf { it.isNotEmpty() },
                    ),
                )
            }
            PushClassifier.isDeliverableResultPush(
                push = push,
                title = title,
                content = content,
            ) -> {
                PushDiagnostics.i(
                    TAG,
                    "event=push_dispatch_deliverable_result recordId=${PushDiagnostics.shortId(push.recordId)} " +
                        "deliverableId=${PushDiagnostics.shortId(push.deliverableId)}",
                )
                PushEventBus.emit(
                    PushEvent.DeliverableResult(
                        recordId = push.recordId.takeIf { it.isNotEmpty() },
                        deliverableId = push.deliverableId.takeIf { it.isNotEmpty() },
                    ),
                )
            }
            PushClassifier.isRecordingGenerationStatusPush(
                push = push,
                title = title,
                content = content,
            ) -> {
                PushDiagnostics.i(
                    TAG,
                    "event=push_dispatch_recording_gen_status recordId=${PushDiagnostics.shortId(push.recordId)}",
                )
                PushEventBus.emit(
                    PushEvent.RecordingGenerationStatus(
                        recordId = push.recordId.takeIf { it.isNotEmpty() },
                    ),
                )
            }
            else -> {
                // 规则未覆盖的类型，仅通知层面已经刷新，业务层不刷新
                PushDiagnostics.i(
                    TAG,
                    "event=push_unrecognized type=${PushDiagnostics.sanitize(push.type)} " +
                        "title=${PushDiagnostics.sanitize(title)} content=${PushDiagnostics.sanitize(content)}",
                )
            }
        }
    }

    /**
     * 任意推送都发出通知变化事件；空的 id 以 null 传递。
     */
    private fun dispatchNotificationChanged(push: PushMessageModel) {
        PushEventBus.emit(
            PushEvent.NotificationsChanged(
                notificationId = push.notificationId.takeIf { it.isNotEmpty() },
                recordId = push.recordId.takeIf { it.isNotEmpty() },
                deliverableId = push.deliverableId.takeIf { it.isNotEmpty() },
            ),
        )
    }

    /** 根据 push 点击跳转到对应页面。 */
    private fun handleNotificationClick(
        context: Context,
        push: PushMessageModel,
        title: String,
        content: String,
    ) {
        val decision = PushNotificationRoutePolicy.resolve(push)
        // A None route logs and returns without starting any activity.
        if (decision.route == PushNotificationRoute.None) {
            PushDiagnostics.i(
                TAG,
                "event=push_click_no_navigation type=${PushDiagnostics.sanitize(push.type)} " +
                    "targetType=${PushDiagnostics.sanitize(push.targetType)} recordId=${PushDiagnostics.shortId(push.recordId)} " +
                    "deliverableId=${PushDiagnostics.shortId(push.deliverableId)}",
            )
            return
        }
        val route = decision.route
        // Only the recording detail route also emits a navigation event on the bus; every other
        // non-None route, Unavailable included, still goes on to start an activity.
        if (route is PushNotificationRoute.RecordingDetail) {
            PushEventBus.emit(PushEvent.NavigateToRecordingDetail(route.recordId))
        }
        PushDiagnostics.i(
            TAG,
            "event=push_click_navigate route=${routeName(route)} requiresAuth=${decision.requiresAuthenticatedSession} " +
                "targetType=${PushDiagnostics.sanitize(push.targetType)} " +
                "recordId=${PushDiagnostics.shortId(push.recordId)} deliverableId=${PushDiagnostics.shortId(push.deliverableId)}",
        )
        // The intent is built from the whole decision, which carries both the route and whether an
        // authenticated session is required.
        context.startActivity(PushNavigationIntentContract.createIntent(context, decision))
    }

    /**
     * The when has no else branch, so it compiles only while it covers every route type; a new
     * route type needs a name here.
     */
    private fun routeName(route: PushNotificationRoute): String = when (route) {
        PushNotificationRoute.None -> "NONE"
        is PushNotificationRoute.Unavailable -> "UNAVAILABLE"
        is PushNotificationRoute.RecordingDetail -> "RECORDING_DETAIL"
        is PushNotificationRoute.SummaryWebPage -> "SUMMARY_WEB"
        is PushNotificationRoute.RecordingPage -> "RECORDING_PAGE"
        is PushNotificationRoute.DeliverableDetail -> "DELIVERABLE_DETAIL"
        is PushNotificationRoute.DeliverableTask -> "DELIVERABLE_TASK"
        is PushNotificationRoute.DeliverablesList -> "DELIVERABLES_LIST"
        is PushNotificationRoute.UserFeedbackDetail -> "USER_FEEDBACK_DETAIL"
        is PushNotificationRoute.AccountSecurity -> "ACCOUNT_SECURITY"
    }

    /** 摘要完成类推送：发出本地摘要完成通知。 */
    private fun notifySummaryCompletedIfNeeded(
        context: Context,
        push: PushMessageModel,
        title: String,
        content: String,
    ) {
        // Messages without a record id are skipped before classification, since the notifier call
        // needs one.
        if (push.recordId.isEmpty()) return
        if (!PushClassifier.isSummaryCompletedPush(
                push = push,
                title = title,
                content = content,
            )
        ) return

        PushDiagnostics.i(
            TAG,
            "event=push_notify_summary_complete recordId=${PushDiagnostics.shortId(push.recordId)}",
        )
        // A fresh notifier is created on each call and given the application context, not the
        // caller's context.
        RecordingCompletionNotifierImpl(context.applicationContext).notifySummaryCompleted(push.recordId)
    }

    /** 录音完成类推送：发出本地录音完成通知。 */
    private fun notifyRecordingCompletedIfNeeded(
        context: Context,
        push: PushMessageModel,
        title: String,
        content: String,
    ) {
        // The guard order matches the summary check: empty record id first, then the classifier.
        if (push.recordId.isEmpty()) return
        if (!PushClassifier.isRecordingCompletedPush(
                push = push,
                title = title,
                content = content,
            )
        ) return

        PushDiagnostics.i(
            TAG,
            "event=push_notify_recording_complete recordId=${PushDiagnostics.shortId(push.recordId)}",
        )
        RecordingCompletionNotifierImpl(context.applicationContext).notifyRecordingCompleted(push.recordId)
    }
}
