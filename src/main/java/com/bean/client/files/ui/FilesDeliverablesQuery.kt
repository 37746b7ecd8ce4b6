/*
 * Groups the deliverable search parameters: keyword, card type, a date range with start and end
 * times, and three explore filters. Every field is nullable, and data-class equality compares
 * queries field by field.
 */
package com.bean.client.files.ui

import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreIndustryOccupationFilter
import com.bean.client.files.domain.FilesExploreSceneFilter

internal data class FilesDeliverablesQuery(
    val keyword: String?,
    val cardType: String?,
    val dateRange: String?,
    val startTime: String?,
    val endTime: String?,
    val exploreFilter: FilesExploreFilter?,
    val industryOccupation: FilesExploreIndustryOccupationFilter?,
    val sceneFilter: FilesExploreSceneFilter?,
)
