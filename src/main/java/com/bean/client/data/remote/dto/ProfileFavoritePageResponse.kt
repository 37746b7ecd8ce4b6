/*
 * Response envelope for a favorites page; pageEntity returns entity when non-null, otherwise data.
 */
package com.bean.client.data.remote.dto

data class ProfileFavoritePageResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: ProfileFavoritePageDto?,
    val data: ProfileFavoritePageDto?
) {
    fun pageEntity(): ProfileFavoritePageDto? = entity ?: data
}
