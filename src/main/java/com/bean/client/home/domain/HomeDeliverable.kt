/*
 * Holds one deliverable entry as display-ready text plus optional artifact links, and its
 * companion builds a filled-in sample entry.
 */
package com.bean.client.home.domain

/**
 * Dates and sizes come in as preformatted strings, so this class does no formatting. Every
 * parameter after action defaults to null, so callers such as fallback() can leave them out.
 */
data class HomeDeliverable(
    val deliverableId: String,
    val recordId: String,
    val title: String,
    val createdAtText: String,
    val sourceText: String,
    val fileSizeText: String,
    val coverImageUrl: String?,
    val coverImageName: String?,
    val coverIconName: String?,
    val pageBadges: List<String>,
    val summaryBadges: List<String>,
    val action: String,
    val cardType: String? = null,
    val fileName: String? = null,
    val mimeType: String? = null,
    val artifactUrl: String? = null,
    val pdfArtifactUrl: String? = null,
    val htmlArtifactUrl: String? = null,
    val pdfFileName: String? = null,
    val htmlFileName: String? = null,
    val artifactPreviewImageUrl: String? = null,
    val status: String? = null,
) {
    companion object {
        /**
         * The IDs are empty strings and every artifact field keeps its null default. A caller that
         * needs real identifiers or links overrides them with copy, as HomeFigmaPreview does.
         */
        fun fallback(): HomeDeliverable {
            return HomeDeliverable(
                deliverableId = "",
                recordId = "",
                title = "施工协调会：现场问题与责任人分工",
                createdAtText = "03-05 11:20",
                sourceText = "来自「5月22日客户沟通」",
                fileSizeText = "2.5M",
                coverImageUrl = null,
                coverImageName = null,
                coverIconName = "sparkles",
                pageBadges = listOf("交付周期"),
                summaryBadges = listOf("2个问题", "4个共识"),
                action = "OPEN_DELIVERABLE",
            )
        }
    }
}
