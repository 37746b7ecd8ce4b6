/*
 * Envelope for the filter tree reply; treeEntity returns entity when present, otherwise data, else
 * null.
 */
package com.bean.client.data.remote.dto

data class ExploreFilterTreeResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: ExploreFilterTreeDto?,
    val data: ExploreFilterTreeDto?,
) {
    fun treeEntity(): ExploreFilterTreeDto? = entity ?: data
}
