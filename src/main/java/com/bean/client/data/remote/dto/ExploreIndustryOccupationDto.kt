/*
 * Industry or occupation entry with nested scene filters, parsed by Gson.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ExploreIndustryOccupationDto(
  @SerializedName("id", alternate = ["key", "code"])
  val id: String?,
  @SerializedName("title", alternate = ["name"])
  val title: String?,
  val industryOptionId: Int? = null,
  val occupationOptionId: Int? = null,
  val source: String? = null,
  val scenes: List<ExploreFilterDto>? = null,
  @SerializedName("virtualAll", alternate = ["isVirtualAll"])
  val virtualAll: Boolean? = null,
  @SerializedName("selected", alternate = ["isSelected"])
  val selected: Boolean? = null,
)
