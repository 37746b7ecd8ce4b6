/*
 * Root of the explore filter tree, holding its industry-occupation nodes, possibly null.
 */
package com.bean.client.data.remote.dto

data class ExploreFilterTreeDto(
    val industryOccupations: List<ExploreIndustryOccupationDto>?,
)
