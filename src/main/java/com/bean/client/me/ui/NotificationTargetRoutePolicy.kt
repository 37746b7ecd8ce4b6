/*
 * Maps a notification item to a navigation route. routeFor first normalizes several fields, each
 * taken from the item's own trimmed property or else from its payload, with blank treated as
 * missing. It then switches on the uppercased target type, preferring the target id over the
 * type-specific id. Anything unmatched or lacking an id goes to legacyFallback, which ends at the
 * detail dialog when no id is present. hasDirectTarget calls routeFor, so the two cannot disagree.
 */
package com.bean.client.me.ui

import com.bean.client.data.remote.dto.NotificationItemDto

object NotificationTargetRoutePolicy {
    fun hasDirectTarget(item: NotificationItemDto): Boolean {
        // True for every route but the dialog, including a deliverables list that needs no id.
        return routeFor(item) !is NotificationTargetRoute.DetailDialog
    }

    fun routeFor(item: NotificationItemDto): NotificationTargetRoute {
        val targetType = targetTypeValue(item)
        val targetId = targetIdValue(item)
        val deliverableId = deliverableIdValue(item)
        val recordId = recordIdValue(item)
        val toast = targetToastValue(item)
        // Example: target type "record_detail" with a blank target id and record id "r1" gives
        // RecordDetail("r1"); an unknown or empty type goes straight to legacyFallback.
        return when (targetType) {
            "RECORDING_PAGE",
            "RECORD_DETAIL" -> {
                val directRecordId = targetId.ifEmpty { recordId }
                if (directRecordId.isNotEmpty()) {
                    // The generate tab opens here only for notification types starting with
                    // DELIVERABLE_BATCH_.
                    NotificationTargetRoute.RecordDetail(
                        recordId = directRecordId,
                        openGenerateTab = isDeliverableBatchNotification(item),
                        targetToast = toast,
                    )
                } else {
                    // Both the target id and the record id are empty here, so this yields
                    // DeliverableDetail if a deliverable id exists, else the dialog.
                    legacyFallback(deliverableId, recordId, toast)
                }
            }
            "DELIVERABLE_LIST" -> {
                NotificationTargetRoute.DeliverablesList(targetToast = toast)
            }
            "DELIVERABLE_DETAIL" -> {
                val directDeliverableId = targetId.ifEmpty { deliverableId }
                if (directDeliverableId.isNotEmpty()) {
                    NotificationTargetRoute.DeliverableDetail(
                        deliverableId = directDeliverableId,
                        recordId = recordId,
                        targetToast = toast,
                    )
                } else {
                    // The deliverable id is empty here, so the result is RecordDetail by record
                    // id, or else the dialog.
                    legacyFallback(deliverableId, recordId, toast)
                }
            }
            "DELIVERABLE_TASK" -> {
                val directDeliverableId = targetId.ifEmpty { deliverableId }
                // A known record takes precedence and opens its generate tab.
                when {
                    // Only the item's record id counts here; the target id is used only as a
                    // deliverable id.
                    recordId.isNotEmpty() -> {
                        val directRecordId = recordId
                        NotificationTargetRoute.RecordDetail(
                            recordId = directRecordId,
                            openGenerateTab = true,
                            targetToast = toast,
                        )
                    }
                    // If this is also empty, every id is blank and the fallback below can only
                    // return the dialog.
                    directDeliverableId.isNotEmpty() -> NotificationTargetRoute.DeliverableTask(
                        deliverableId = directDeliverableId,
                        targetToast = toast,
                    )
                    else -> legacyFallback(deliverableId, recordId, toast)
                }
            }
            else -> legacyFallback(deliverableId, recordId, toast)
        }
    }

    // Routes by whichever id is present, falling back to the detail dialog.
    private fun legacyFallback(
        deliverableId: String,
        recordId: String,
        targetToast: String,
    ): NotificationTargetRoute {
        // The deliverable id wins over the record id, which travels along and may be empty.
        return when {
            deliverableId.isNotEmpty() -> NotificationTargetRoute.DeliverableDetail(
                deliverableId = deliverableId,
                recordId = recordId,
                targetToast = targetToast,
            )
            recordId.isNotEmpty() -> NotificationTargetRoute.RecordDetail(
                recordId = recordId,
                targetToast = targetToast,
            )
            else -> NotificationTargetRoute.DetailDialog(targetToast = targetToast)
        }
    }

    private fun isDeliverableBatchNotification(item: NotificationItemDto): Boolean {
        return typeValue(item).startsWith("DELIVERABLE_BATCH_")
    }

    private fun typeValue(item: NotificationItemDto): String {
        // Only the single payload key "type" is tried; the result is uppercased for the prefix
        // check.
        val topLevel = item.type?.trim()?.takeIf { it.isNotEmpty() }
        return (topLevel ?: payloadString(item, "type").orEmpty()).uppercase()
    }

    private fun recordIdValue(item: NotificationItemDto): String {
        // Precedence is the own field, then payload recordId, then record_id; the right side of
        // the elvis never yields null, so the result is empty when all are missing.
        return item.recordId?.trim()?.takeIf { it.isNotEmpty() }
            ?: payloadString(item, "recordId").orEmpty()
            .ifEmpty { payloadString(item, "record_id").orEmpty() }
    }

    private fun deliverableIdValue(item: NotificationItemDto): String {
        return item.deliverableId?.trim()?.takeIf { it.isNotEmpty() }
            ?: payloadString(item, "deliverableId").orEmpty()
            .ifEmpty { payloadString(item, "deliverable_id").orEmpty() }
    }

    private fun targetTypeValue(item: NotificationItemDto): String {
        val topLevel = item.targetType?.trim()?.takeIf { it.isNotEmpty() }
        // Uppercasing makes the match in routeFor case-insensitive.
        return (topLevel ?: payloadString(item, "targetType").orEmpty())
            .ifEmpty { payloadString(item, "target_type").orEmpty() }
            .uppercase()
    }

    private fun targetIdValue(item: NotificationItemDto): String {
        return item.targetId?.trim()?.takeIf { it.isNotEmpty() }
            ?: payloadString(item, "targetId").orEmpty()
            .ifEmpty { payloadString(item, "target_id").orEmpty() }
    }

    private fun targetToastValue(item: NotificationItemDto): String {
        return item.targetToast?.trim()?.takeIf { it.isNotEmpty() }
            ?: payloadString(item, "targetToast").orEmpty()
            .ifEmpty { payloadString(item, "target_toast").orEmpty() }
    }

    private fun payloadString(item: NotificationItemDto, key: String): String? {
        // Any stored value is turned into a string and trimmed; missing or blank values become
        // null so callers can chain the fallbacks.
        return item.payload?.get(key)?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    }
}
