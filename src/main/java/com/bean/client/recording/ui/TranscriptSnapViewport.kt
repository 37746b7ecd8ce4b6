/*
 * Vertical viewport bounds whose height clamps to zero when bottom precedes top.
 */
package com.bean.client.recording.ui

private data class TranscriptSnapViewport(
    val top: Int,
    val bottom: Int
) {
    val height: Int get() = (bottom - top).coerceAtLeast(0)
}
