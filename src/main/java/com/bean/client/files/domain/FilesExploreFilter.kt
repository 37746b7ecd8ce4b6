/*
 * Models one explore-type filter option for files. The shared "ALL" entry is preselected and has
 * no constraint. A fixed type menu starts with that entry and adds two asset-type entries.
 */
package com.bean.client.files.domain

import com.bean.client.records.domain.RecordingTemplateBinding

data class FilesExploreFilter(
    val id: String,
    val title: String,
    val cardType: String?,
    val assetType: String? = null,
    val sceneId: String? = null,
    val selected: Boolean = false,
    val recordingTemplateBinding: RecordingTemplateBinding? = null,
) {
    companion object {
        /**
         * Default entry with id "ALL", no card, asset or scene constraint, and selected set.
         * FilesExploreFilters compares against its id to tell "no real choice" apart.
         */
        val all = FilesExploreFilter(
            id = "ALL",
            title = "全部探索",
            cardType = null,
            assetType = null,
            sceneId = null,
            selected = true,
            recordingTemplateBinding = null,
        )
        /**
         * The menu order is fixed: the all entry first, then two entries whose id equals their
         * assetType, both unselected.
         */
        val exploreTypeMenuFilters: List<FilesExploreFilter> = listOf(
            all,
            FilesExploreFilter(
                id = "PRESENTATION_TEMPLATE",
                title = "PPT",
                cardType = null,
                assetType = "PRESENTATION_TEMPLATE",
            ),
            FilesExploreFilter(
                id = "INFOGRAPHIC_STYLE",
                title = "信息图",
                cardType = null,
                assetType = "INFOGRAPHIC_STYLE",
            ),
        )
    }
}
