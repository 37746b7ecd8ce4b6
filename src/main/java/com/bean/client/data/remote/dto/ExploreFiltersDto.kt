/*
 * Groups the type and scene filter lists; Gson also accepts several alternate list keys, so
 * differently named server fields still map onto these two.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ExploreFiltersDto(
    @SerializedName(value = "typeFilters", alternate = ["filters", "filterOptions"])
    val typeFilters: List<ExploreFilterDto>?,
    @SerializedName(value = "sceneFilters", alternate = ["candidateScenes", "sceneCandidates", "sceneList", "scenes", "candidateSceneList", "candidates"])
    val sceneFilters: List<ExploreFilterDto>?,
)
