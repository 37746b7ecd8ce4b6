/*
 * Trims user-entered titles and writes a title onto each deliverable whose trimmed ID equals the
 * trimmed target ID, returning a new list.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.DeliverableItem

object FilesTitleUpdatePolicy {
    fun normalizeTitle(rawTitle: String): String? {
        // A whitespace-only title becomes null instead of a string.
        return rawTitle.trim().takeIf { it.isNotEmpty() }
    }

    fun applyTitle(
        items: List<DeliverableItem>,
        deliverableId: String,
        title: String,
    ): List<DeliverableItem> {
        val targetId = deliverableId.trim()
        // A blank target ID returns the same list instance, so no item is renamed.
        if (targetId.isEmpty()) return items
        return items.map { item ->
            if (item.deliverableId?.trim() == targetId) {
                item.copy(title = title)
            } else {
                item
            }
        }
    }
}
