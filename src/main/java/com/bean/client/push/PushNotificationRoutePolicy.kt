/*
 * Maps an incoming push message to the screen it should open, and to whether that screen needs a
 * signed-in session. resolve first trims every text field through normalized. It then checks, in
 * order: whether anything can be opened at all, whether the target was flagged unavailable,
 * summary-success messages, login-device alerts, the explicit target type, and finally fallbacks
 * based on summaryUrl, deliverableId and recordId. The extension helpers read type, status, title
 * and body without regard to case to classify results. A non-empty targetId overrides the
 * message's own record or deliverable id.
 */
package com.bean.client.push

import java.util.Locale

object PushNotificationRoutePolicy {
    /**
     * Earlier checks win, so the order of the returns below decides which screen a message with
     * several matching fields opens.
     */
    fun resolve(message: PushMessageModel): PushNotificationRouteDecision {
        val normalized = normalized(message)
        // Returns before the availability check, so a message with nothing to open yields None
        // rather than an unavailable toast.
        if (!normalized.hasRouteTarget()) return PushNotificationRouteDecision(PushNotificationRoute.None, false)
        // Only an explicit false counts; a null availability is treated as available.
        if (normalized.targetAvailable == false) {
            return PushNotificationRouteDecision(
                PushNotificationRoute.Unavailable(
                    normalized.unavailableToast.ifBlank { DEFAULT_UNAVAILABLE_TOAST }
                ),
                false
            )
        }
        // Takes precedence over targetType: for example, type SUMMARY with status SUCCESS,
        // recordId "r1" and targetType DELIVERABLE_LIST opens r1's summary section, not the list.
        if (normalized.isSummarySucceeded() && normalized.recordId.isNotBlank()) {
            return PushNotificationRouteDecision(
                PushNotificationRoute.RecordingDetail(
                    recordId = normalized.recordId,
                    section = PushRecordingDetailSection.SUMMARY
                ),
                false
            )
        }
        // Multi-device and remote-login alerts open the login device list whatever targetType
        // says.
        if (normalized.opensLoginDeviceManagement()) {
            return PushNotificationRouteDecision(
                route = PushNotificationRoute.AccountSecurity(openLoginDevices = true),
                requiresAuthenticatedSession = false
            )
        }

        // A branch yields null when its required id is blank, which sends the message on to the
        // fallbacks below.
        val targetDecision = when (normalized.normalizedTargetType()) {
            TARGET_RECORDING_PAGE -> {
                PushNotificationRouteDecision(
                    route = PushNotificationRoute.RecordingPage(recordId = normalized.resolvedRecordId()),
                    requiresAuthenticatedSession = false
                )
            }
            // targetId is preferred over recordId; if both are empty, this branch is null.
            TARGET_RECORD_DETAIL -> normalized.resolvedRecordId()
                .takeIf { it.isNotEmpty() }
                ?.let { recordId ->
                    PushNotificationRouteDecision(
                        route = PushNotificationRoute.RecordingDetail(
                            recordId = recordId,
                            section = normalized.targetRecordingDetailSection()
                        ),
                        requiresAuthenticatedSession = false
                    )
                }
            // A record id alone is accepted here. For example, targetId "", deliverableId "" and
            // recordId "r9" give DeliverableTask("", fallback "r9"), and a session is required
            // only when the deliverable id is non-empty.
            TARGET_DELIVERABLE_TASK -> normalized.resolvedDeliverableId()
                .takeIf { it.isNotEmpty() || normalized.recordId.isNotEmpty() }
                ?.let { deliverableId ->
                PushNotificationRouteDecision(
                    route = PushNotificationRoute.DeliverableTask(
                        deliverableId = deliverableId,
                        fallbackRecordId = normalized.recordId,
                        targetToast = normalized.targetToast
                    ),
                    requiresAuthenticatedSession = deliverableId.isNotEmpty()
                )
            }
            // Unlike the task target, a record id alone is not enough here; a deliverable id is
            // mandatory and a session is always required.
            TARGET_DELIVERABLE_DETAIL -> normalized.resolvedDeliverableId().takeIf { it.isNotEmpty() }?.let { deliverableId ->
                PushNotificationRouteDecision(
                    route = PushNotificationRoute.DeliverableDetail(
                        deliverableId = deliverableId,
                        fallbackRecordId = normalized.recordId,
                        targetToast = normalized.targetToast
                    ),
                    requiresAuthenticatedSession = true
                )
            }
            TARGET_DELIVERABLE_LIST -> PushNotificationRouteDecision(
                route = PushNotificationRoute.DeliverablesList(targetToast = normalized.targetToast),
                requiresAuthenticatedSession = true
            )
            TARGET_ACCOUNT_SECURITY -> PushNotificationRouteDecision(
                route = PushNotificationRoute.AccountSecurity(openLoginDevices = false),
                requiresAuthenticatedSession = false
            )
            // Feedback reads targetId only, with no fallback to the other id fields.
            TARGET_USER_FEEDBACK_DETAIL -> normalized.targetId.takeIf { it.isNotEmpty() }?.let { feedbackId ->
                PushNotificationRouteDecision(
                    route = PushNotificationRoute.UserFeedbackDetail(feedbackId),
                    requiresAuthenticatedSession = false
                )
            }
            else -> null
        }
        if (targetDecision != null) return targetDecision

        // Unknown targets, or targets missing their ids, fall back to the message's own fields
        return when {
            // Fallback order: a succeeded summary push with a URL opens a web page, then a
            // deliverable id opens its detail, then a record id opens the recording.
            normalized.isSummaryUrlSucceeded() -> PushNotificationRouteDecision(
                PushNotificationRoute.SummaryWebPage(summaryUrl = normalized.summaryUrl),
                false
            )
            normalized.deliverableId.isNotEmpty() -> PushNotificationRouteDecision(
                route = PushNotificationRoute.DeliverableDetail(
                    deliverableId = normalized.deliverableId,
                    fallbackRecordId = normalized.recordId,
                    targetToast = normalized.targetToast
                ),
                requiresAuthenticatedSession = true
            )
            // The section comes from targetRecordingDetailSection, so, for example, type
            // DELIVERABLE_BATCH_X lands on GENERATE.
            normalized.recordId.isNotEmpty() -> PushNotificationRouteDecision(
                PushNotificationRoute.RecordingDetail(
                    recordId = normalized.recordId,
                    section = normalized.targetRecordingDetailSection()
                ),
                false
            )
            else -> PushNotificationRouteDecision(PushNotificationRoute.None, false)
        }
    }

    /**
     * True when a login-device alert applies, when the target type's required id is present, or
     * when any fallback branch in resolve would match.
     */
    private fun PushMessageModel.hasRouteTarget(): Boolean {
        return opensLoginDeviceManagement() || when (normalizedTargetType()) {
            TARGET_RECORDING_PAGE -> true
            TARGET_RECORD_DETAIL -> resolvedRecordId().isNotEmpty()
            TARGET_DELIVERABLE_TASK -> resolvedDeliverableId().isNotEmpty() || recordId.isNotEmpty()
            TARGET_DELIVERABLE_DETAIL -> resolvedDeliverableId().isNotEmpty()
            TARGET_DELIVERABLE_LIST -> true
            TARGET_ACCOUNT_SECURITY -> true
            TARGET_USER_FEEDBACK_DETAIL -> targetId.isNotEmpty()
            else -> false
        } || isSummaryUrlSucceeded() || deliverableId.isNotEmpty() || recordId.isNotEmpty()
    }

    /**
     * Trims each string field once, so later equality and isNotEmpty checks ignore surrounding
     * whitespace and a whitespace-only id becomes empty. Fields not listed are copied unchanged.
     */
    private fun normalized(message: PushMessageModel): PushMessageModel {
        return message.copy(
            notificationId = message.notificationId.trim(),
            type = message.type.trim(),
            messageType = message.messageType.trim(),
            status = message.status.trim(),
            pushType = message.pushType.trim(),
            recordId = message.recordId.trim(),
            deliverableId = message.deliverableId.trim(),
            h5DslResultId = message.h5DslResultId.trim(),
            summaryUrl = message.summaryUrl.trim(),
            targetType = message.targetType.trim(),
            targetId = message.targetId.trim(),
            unavailableToast = message.unavailableToast.trim(),
            targetToast = message.targetToast.trim(),
            title = message.title.trim(),
            body = message.body.trim()
        )
    }

    /**
     * A non-empty targetId wins; otherwise the message's own deliverableId is used.
     */
    private fun PushMessageModel.resolvedDeliverableId(): String = targetId.ifEmpty { deliverableId }

    private fun PushMessageModel.resolvedRecordId(): String = targetId.ifEmpty { recordId }

    /**
     * Locale.US keeps uppercasing independent of the device locale, avoiding locale-specific
     * letter mappings such as Turkish dotted and dotless i.
     */
    private fun PushMessageModel.normalizedTargetType(): String = targetType.trim().uppercase(Locale.US)

    private fun PushMessageModel.normalizedType(): String = type.trim().uppercase(Locale.US)

    private fun PushMessageModel.normalizedStatus(): String = status.trim().uppercase(Locale.US)

    private fun PushMessageModel.opensLoginDeviceManagement(): Boolean {
        return normalizedType() == "ACCOUNT_SECURITY_MULTI_DEVICE_LOGIN" ||
            normalizedType() == "ACCOUNT_SECURITY_REMOTE_LOGIN"
    }

    /**
     * Stricter than isSummarySucceeded: it needs the exact type SUMMARY, pushType MESSAGE and a
     * non-empty summaryUrl.
     */
    private fun PushMessageModel.isSummaryUrlSucceeded(): Boolean {
        return normalizedType() == "SUMMARY" &&
            isSucceededStatus() &&
            pushType.trim().uppercase(Locale.US) == "MESSAGE" &&
            summaryUrl.isNotEmpty()
    }

    /**
     * Checks type and status first, then the title and body wording, so a message without a
     * summary type still counts when its text reports a generated summary.
     */
    private fun PushMessageModel.isSummarySucceeded(): Boolean {
        if (normalizedType() == "SUMMARY" && isSucceededStatus()) return true
        // For example, type SUMMARY_SUCCEEDED with an empty status passes here, because
        // isSucceededStatus also accepts the type suffix.
        if (normalizedType().startsWith("SUMMARY_") && isSucceededStatus()) return true
        // Title and body are joined with no separator, so a phrase split across the two fields
        // still matches.
        val content = "$title$body"
        return title == SUMMARY_SUCCESS_TITLE ||
            content.contains("分析总结生成成功") ||
            (content.contains("分析总结") && (content.contains("已生成") || content.contains("完成")))
    }

    /**
     * Deliverable targets and batch deliverable types open GENERATE, summary results open SUMMARY,
     * and anything else opens ORIGINAL.
     */
    private fun PushMessageModel.targetRecordingDetailSection(): PushRecordingDetailSection {
        if (normalizedTargetType() in setOf(TARGET_DELIVERABLE_TASK, TARGET_DELIVERABLE_DETAIL)) {
            return PushRecordingDetailSection.GENERATE
        }
        if (normalizedType().startsWith("DELIVERABLE_BATCH_")) {
            return PushRecordingDetailSection.GENERATE
        }
        return if (isSummarySectionTarget()) PushRecordingDetailSection.SUMMARY else PushRecordingDetailSection.ORIGINAL
    }

    /**
     * Broader than isSummarySucceeded: failed and ready results also count, as does failure
     * wording in the title or body.
     */
    private fun PushMessageModel.isSummarySectionTarget(): Boolean {
        if (normalizedType() == "SUMMARY" && isResultStatus()) return true
        if (normalizedType().startsWith("SUMMARY_") && isResultStatus()) return true
        val content = "$title$body"
        return title == SUMMARY_SUCCESS_TITLE ||
            title == SUMMARY_FAILED_TITLE ||
            content.contains("总结生成失败") ||
            content.contains("分析总结生成成功") ||
            content.contains("分析总结生成失败") ||
            (
                content.contains("分析总结") &&
                    (
                        content.contains("已生成") ||
                            content.contains("完成") ||
                            content.contains("失败")
                        )
                )
    }

    /**
     * Any finished outcome counts, whether it is success, failure or ready.
     */
    private fun PushMessageModel.isResultStatus(): Boolean {
        return isSucceededStatus() || isFailedStatus() || isReadyStatus()
    }

    /**
     * Success can come from the status field or from a type suffix, so either source alone is
     * enough.
     */
    private fun PushMessageModel.isSucceededStatus(): Boolean {
        val normalizedType = normalizedType()
        return normalizedStatus() in setOf("SUCCEEDED", "SUCCESS", "COMPLETED", "COMPLETE") ||
            normalizedType.endsWith("_SUCCEEDED") ||
            normalizedType.endsWith("_SUCCESS") ||
            normalizedType.endsWith("_COMPLETED") ||
            normalizedType.endsWith("_COMPLETE")
    }

    /**
     * Follows the same two-source rule as success: status FAILED, FAIL or ERROR, or a matching
     * type suffix.
     */
    private fun PushMessageModel.isFailedStatus(): Boolean {
        val normalizedType = normalizedType()
        return normalizedStatus() in setOf("FAILED", "FAIL", "ERROR") ||
            normalizedType.endsWith("_FAILED") ||
            normalizedType.endsWith("_FAIL") ||
            normalizedType.endsWith("_ERROR")
    }

    /**
     * Ready is either the status READY or a type ending in _READY.
     */
    private fun PushMessageModel.isReadyStatus(): Boolean {
        return normalizedStatus() == "READY" || normalizedType().endsWith("_READY")
    }

    /**
     * The target type values are compared against the trimmed, uppercased targetType.
     */
    private const val TARGET_RECORDING_PAGE = "RECORDING_PAGE"

    private const val TARGET_RECORD_DETAIL = "RECORD_DETAIL"

    private const val TARGET_DELIVERABLE_TASK = "DELIVERABLE_TASK"

    private const val TARGET_DELIVERABLE_DETAIL = "DELIVERABLE_DETAIL"

    private const val TARGET_DELIVERABLE_LIST = "DELIVERABLE_LIST"

    private const val TARGET_ACCOUNT_SECURITY = "ACCOUNT_SECURITY"

    private const val TARGET_USER_FEEDBACK_DETAIL = "USER_FEEDBACK_DETAIL"

    private const val SUMMARY_SUCCESS_TITLE = "总结已生成"

    private const val SUMMARY_FAILED_TITLE = "总结生成失败"

    /**
     * Used when the message marks its target unavailable but carries no toast text of its own.
     */
    private const val DEFAULT_UNAVAILABLE_TOAST = "相关内容已删除"
}
