package com.bean.client.voice.ui

/**
 * Maps a home label to a tool name by substring, case-insensitive for PDF and PPT; "信息图" is
 * checked first. For example, "my ppt" gives "PPT", and a blank or unmatched label gives null.
 */
object GenerateToolPrefillMapper {
    fun homeLabelToToolName(homeLabel: String?): String? {
        val normalized = homeLabel?.trim().orEmpty()
        if (normalized.isEmpty()) return null
        return when {
            normalized.contains("信息图") -> "信息图"
            normalized.contains("PDF", ignoreCase = true) -> "PDF"
            normalized.contains("PPT", ignoreCase = true) -> "PPT"
            else -> null
        }
    }
}
