/*
 * Wraps the explore tree's industry/occupation filter list, which is empty by default.
 */
package com.bean.client.files.domain

data class FilesExploreFilterTree(
    val industryOccupations: List<FilesExploreIndustryOccupationFilter> = emptyList(),
)
