/*
 * Wraps a favorite change reply; mutationEntity returns entity, or data when entity is null.
 */
package com.bean.client.data.remote.dto

data class FavoriteMutationResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: FavoriteMutationDto?,
    val data: FavoriteMutationDto?,
) {
    fun mutationEntity(): FavoriteMutationDto? = entity ?: data
}
