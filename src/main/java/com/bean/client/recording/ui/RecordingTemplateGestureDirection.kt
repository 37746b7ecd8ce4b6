/*
 * Gesture direction for the recording-detail template; UNDECIDED until an axis is known.
 */
package com.bean.client.recording.ui

/**
 * 录音详情模板手势方向。
 */
enum class RecordingTemplateGestureDirection {
    UNDECIDED,
    HORIZONTAL,
    VERTICAL
}
