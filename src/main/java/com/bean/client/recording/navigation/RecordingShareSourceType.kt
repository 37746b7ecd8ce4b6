/*
 * Each source carries the upper-case string exposed as apiValue.
 */
package com.bean.client.recording.navigation

/**
 * 录音分析可分享的内容来源。
 */
enum class RecordingShareSourceType(val apiValue: String) {
    AnalysisSummary("ANALYSIS_SUMMARY"),
    Infographic("INFOGRAPHIC"),
    Ppt("PPT"),
    Pdf("PDF"),
    H5("H5"),
    Html("HTML"),
}
