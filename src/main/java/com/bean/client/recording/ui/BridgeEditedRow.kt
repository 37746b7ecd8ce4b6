/*
 * Pairs an editable row with a separate string value for that row.
 */
package com.bean.client.recording.ui

internal data class BridgeEditedRow(val row: BridgeEditableRow, val value: String)
