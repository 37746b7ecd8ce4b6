/*
 * Holds one selectable scene filter entry: id, title, optional scene group, scene and item ids,
 * selection flags and an optional recording template binding.
 */
package com.bean.client.files.domain

import com.bean.client.records.domain.RecordingTemplateBinding

data class FilesExploreSceneFilter(
    val id: String,
    val title: String,
    val sceneGroupId: Int? = null,
    val sceneId: String? = null,
    val sceneItemId: Int? = null,
    val virtualAll: Boolean = false,
    val selected: Boolean = false,
    val recordingTemplateBinding: RecordingTemplateBinding? = null,
) {
    companion object {
        /**
         * Preselected virtual entry with no scene ids set, marked by virtualAll.
         */
        val all = FilesExploreSceneFilter(
            id = "ALL",
            title = "全部场景",
            virtualAll = true,
            selected = true,
        )
    }
}
