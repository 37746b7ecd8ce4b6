/*
 * Holds a share link for an analysis; url may be null.
 */
package com.bean.client.recording.domain

data class AnalysisShareUrl(
    val url: String?
)
