package com.bean.client.recording.navigation

/**
 * 本地转写兜底数据：完整文本、各片段起始秒数与片段文本。
 */
data class LocalTranscriptFallback(
    val transcript: String = "",
    val segmentStartsSec: IntArray = intArrayOf(),
    val segmentTexts: ArrayList<String> = arrayListOf(),
)
