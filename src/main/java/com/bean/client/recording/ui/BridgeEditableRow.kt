/*
 * Immutable value holding an optional label, a key and its original text.
 */
package com.bean.client.recording.ui

internal data class BridgeEditableRow(val label: String?, val key: String, val original: String)
