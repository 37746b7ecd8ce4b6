/*
 * Converts a push routing decision into extras on an Intent aimed at MainActivity, and turns those
 * extras back into a PushOpenRequest. createIntent writes a kind tag, the auth flag and the fields
 * of that kind through putDecision. consume reads the kind tag, rebuilds the matching
 * PushNotificationRoute and pairs it with the auth flag, then strips every extra so a later call
 * on the same Intent returns null. The KIND and EXTRA constants are the format both sides share,
 * so a new route needs a branch in putDecision, a KIND value, a branch in consume and its keys in
 * clear.
 */
package com.bean.client.push

import android.content.Context
import android.content.Intent
import com.bean.client.MainActivity

object PushNavigationIntentContract {
    fun createIntent(
        context: Context,
        decision: PushNotificationRouteDecision,
    ): Intent = Intent(context, MainActivity::class.java).apply {
        // With CLEAR_TOP plus SINGLE_TOP, a MainActivity already in the task is brought forward
        // and gets the intent instead of a second copy being stacked; NEW_TASK allows starting it
        // from a non-activity context.
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK
        putDecision(this, decision)
    }

    fun consume(intent: Intent?): PushOpenRequest? {
        if (intent == null) return null
        // A missing or blank kind means the intent carries no push route, so it returns null and
        // leaves the extras untouched.
        val kind = intent.getStringExtra(EXTRA_ROUTE_KIND)?.trim().orEmpty()
        if (kind.isEmpty()) return null
        // An unrecognised kind maps to None, which still clears the extras below but makes the
        // result null.
        val route = when (kind) {
            KIND_UNAVAILABLE -> PushNotificationRoute.Unavailable(
                message = intent.stringExtra(EXTRA_MESSAGE)
            )
            KIND_RECORDING_PAGE -> PushNotificationRoute.RecordingPage(
                recordId = intent.stringExtra(EXTRA_PRIMARY_ID)
            )
            KIND_RECORDING_DETAIL -> PushNotificationRoute.RecordingDetail(
                recordId = intent.stringExtra(EXTRA_PRIMARY_ID),
                section = runCatching {
                    // The section travels as its enum name; a missing extra becomes "" and makes
                    // valueOf throw, which falls back to ORIGINAL, as does any unrecognised name.
                    PushRecordingDetailSection.valueOf(intent.stringExtra(EXTRA_SECTION))
                }.getOrDefault(PushRecordingDetailSection.ORIGINAL),
            )
            KIND_DELIVERABLE_DETAIL -> PushNotificationRoute.DeliverableDetail(
                deliverableId = intent.stringExtra(EXTRA_PRIMARY_ID),
                fallbackRecordId = intent.stringExtra(EXTRA_FALLBACK_RECORD_ID),
                targetToast = intent.stringExtra(EXTRA_TARGET_TOAST),
            )
            KIND_DELIVERABLE_TASK -> PushNotificationRoute.DeliverableTask(
                deliverableId = intent.stringExtra(EXTRA_PRIMARY_ID),
                fallbackRecordId = intent.stringExtra(EXTRA_FALLBACK_RECORD_ID),
                targetToast = intent.stringExtra(EXTRA_TARGET_TOAST),
            )
            KIND_DELIVERABLES_LIST -> PushNotificationRoute.DeliverablesList(
                targetToast = intent.stringExtra(EXTRA_TARGET_TOAST)
            )
            KIND_USER_FEEDBACK_DETAIL -> PushNotificationRoute.UserFeedbackDetail(
                feedbackId = intent.stringExtra(EXTRA_PRIMARY_ID)
            )
            KIND_SUMMARY_WEB -> PushNotificationRoute.SummaryWebPage(
                summaryUrl = intent.stringExtra(EXTRA_URL)
            )
            KIND_ACCOUNT_SECURITY -> PushNotificationRoute.AccountSecurity(
                openLoginDevices = intent.getBooleanExtra(EXTRA_OPEN_LOGIN_DEVICES, false)
            )
            else -> PushNotificationRoute.None
        }
        // Built before clear runs, because clear also removes the auth flag read here.
        val request = PushOpenRequest(
            route = route,
            requiresAuthenticatedSession = intent.getBooleanExtra(EXTRA_REQUIRES_AUTH, false),
        )
        // Removing the extras makes the route one-shot: consuming the same Intent again finds no
        // kind and returns null.
        clear(intent)
        return request.takeIf { it.route != PushNotificationRoute.None }
    }

    /**
     * The auth flag is written for every decision, including None; None writes no kind, so consume
     * returns null for it.
     */
    private fun putDecision(intent: Intent, decision: PushNotificationRouteDecision) {
        intent.putExtra(EXTRA_REQUIRES_AUTH, decision.requiresAuthenticatedSession)
        when (val route = decision.route) {
            is PushNotificationRoute.Unavailable -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_UNAVAILABLE)
                intent.putExtra(EXTRA_MESSAGE, route.message)
            }
            is PushNotificationRoute.RecordingPage -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_RECORDING_PAGE)
                intent.putExtra(EXTRA_PRIMARY_ID, route.recordId)
            }
            is PushNotificationRoute.RecordingDetail -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_RECORDING_DETAIL)
                intent.putExtra(EXTRA_PRIMARY_ID, route.recordId)
                intent.putExtra(EXTRA_SECTION, route.section.name)
            }
            is PushNotificationRoute.DeliverableDetail -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_DELIVERABLE_DETAIL)
                intent.putExtra(EXTRA_PRIMARY_ID, route.deliverableId)
                intent.putExtra(EXTRA_FALLBACK_RECORD_ID, route.fallbackRecordId)
                intent.putExtra(EXTRA_TARGET_TOAST, route.targetToast)
            }
            is PushNotificationRoute.DeliverableTask -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_DELIVERABLE_TASK)
                intent.putExtra(EXTRA_PRIMARY_ID, route.deliverableId)
                intent.putExtra(EXTRA_FALLBACK_RECORD_ID, route.fallbackRecordId)
                intent.putExtra(EXTRA_TARGET_TOAST, route.targetToast)
            }
            is PushNotificationRoute.DeliverablesList -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_DELIVERABLES_LIST)
                intent.putExtra(EXTRA_TARGET_TOAST, route.targetToast)
            }
            is PushNotificationRoute.UserFeedbackDetail -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_USER_FEEDBACK_DETAIL)
                intent.putExtra(EXTRA_PRIMARY_ID, route.feedbackId)
            }
            is PushNotificationRoute.SummaryWebPage -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_SUMMARY_WEB)
                intent.putExtra(EXTRA_URL, route.summaryUrl)
            }
            is PushNotificationRoute.AccountSecurity -> {
                intent.putExtra(EXTRA_ROUTE_KIND, KIND_ACCOUNT_SECURITY)
                intent.putExtra(EXTRA_OPEN_LOGIN_DEVICES, route.openLoginDevices)
            }
            PushNotificationRoute.None -> Unit
        }
    }

    /**
     * This list must cover every key putDecision writes, or a stale field could leak into a later
     * route read from the same Intent.
     */
    private fun clear(intent: Intent) {
        listOf(
            EXTRA_ROUTE_KIND,
            EXTRA_PRIMARY_ID,
            EXTRA_FALLBACK_RECORD_ID,
            EXTRA_SECTION,
            EXTRA_MESSAGE,
            EXTRA_TARGET_TOAST,
            EXTRA_URL,
            EXTRA_OPEN_LOGIN_DEVICES,
            EXTRA_REQUIRES_AUTH,
        ).forEach(intent::removeExtra)
    }

    /**
     * Missing string extras become an empty string rather than null, and surrounding whitespace is
     * trimmed, so route fields are never null.
     */
    private fun Intent.stringExtra(name: String) = getStringExtra(name)?.trim().orEmpty()

    private const val EXTRA_ROUTE_KIND = "com.bean.client.push.ROUTE_KIND"
    private const val EXTRA_PRIMARY_ID = "com.bean.client.push.PRIMARY_ID"
    private const val EXTRA_FALLBACK_RECORD_ID = "com.bean.client.push.FALLBACK_RECORD_ID"
    private const val EXTRA_SECTION = "com.bean.client.push.SECTION"
    private const val EXTRA_MESSAGE = "com.bean.client.push.MESSAGE"
    private const val EXTRA_TARGET_TOAST = "com.bean.client.push.TARGET_TOAST"
    private const val EXTRA_URL = "com.bean.client.push.URL"
    private const val EXTRA_OPEN_LOGIN_DEVICES = "com.bean.client.push.OPEN_LOGIN_DEVICES"
    private const val EXTRA_REQUIRES_AUTH = "com.bean.client.push.REQUIRES_AUTH"

    /**
     * These values are compared exactly in consume; renaming one makes intents written with the
     * old value decode to None.
     */
    private const val KIND_RECORDING_PAGE = "RECORDING_PAGE"
    private const val KIND_RECORDING_DETAIL = "RECORDING_DETAIL"
    private const val KIND_DELIVERABLE_DETAIL = "DELIVERABLE_DETAIL"
    private const val KIND_DELIVERABLE_TASK = "DELIVERABLE_TASK"
    private const val KIND_DELIVERABLES_LIST = "DELIVERABLES_LIST"
    private const val KIND_USER_FEEDBACK_DETAIL = "USER_FEEDBACK_DETAIL"
    private const val KIND_SUMMARY_WEB = "SUMMARY_WEB"
    private const val KIND_ACCOUNT_SECURITY = "ACCOUNT_SECURITY"
    private const val KIND_UNAVAILABLE = "UNAVAILABLE"
}
