/*
 * Value tying one word to a candidate identifier; equality compares both fields.
 */
package com.bean.client.recording.ui

internal data class BridgeMemoryKeyword(val candidateId: String, val word: String)
