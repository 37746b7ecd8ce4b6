/*
 * Pairs a deliverable item with a URL string; equality compares both fields.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.DeliverableItem

data class DeliverableExportResource(
    val item: DeliverableItem,
    val url: String,
)
