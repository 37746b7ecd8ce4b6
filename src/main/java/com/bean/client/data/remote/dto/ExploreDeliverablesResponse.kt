/*
 * Wraps a paged deliverables reply whose payload may arrive as entity or data; pageEntity prefers
 * entity.
 */
package com.bean.client.data.remote.dto

data class ExploreDeliverablesResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: ExploreDeliverablesPageDto?,
    val data: ExploreDeliverablesPageDto?,
) {
    fun pageEntity(): ExploreDeliverablesPageDto? = entity ?: data
}
