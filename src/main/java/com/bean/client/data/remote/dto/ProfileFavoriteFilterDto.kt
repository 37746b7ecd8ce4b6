/*
 * Favorite filter state; Gson reads the type filter list from typeFilters, filters or
 * filterOptions.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ProfileFavoriteFilterDto(
    val selectedTargetType: String?,
    @SerializedName(value = "typeFilters", alternate = ["filters", "filterOptions"])
    val typeFilters: List<ExploreFilterDto>?
)
