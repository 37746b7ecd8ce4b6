/*
 * Holds one row of the deliverables file list, with display labels already formatted.
 */
package com.bean.client.deliverables

data class FileDeliverableRow(
  val item: DeliverableItem,
  val title: String,
  val statusLabel: String,
  val dateTimeLabel: String,
  val sizeLabel: String,
  val canDelete: Boolean,
  val canRetry: Boolean = false
)
