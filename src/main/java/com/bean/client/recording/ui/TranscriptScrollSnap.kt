/*
 * Alignment edges a scroll target can be snapped to in the viewport.
 */
package com.bean.client.recording.ui

/**
 * 滚动目标的对齐边。
 */
internal enum class TranscriptScrollSnap {
    START,
    CENTER,
    END
}
