package com.bean.client.recording.ui

/** 录音详情：概览 / 原文 / 全部产物。 */
enum class RecordingDetailTab {
    /**
     * Adding a value forces new branches in the exhaustive when blocks of
     * RecordingDetailTabVisualPolicy.
     */
    SUMMARY,
    ORIGINAL,
    GENERATE,
}
