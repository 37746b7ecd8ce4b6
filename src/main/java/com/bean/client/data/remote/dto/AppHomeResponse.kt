/*
 * Wraps a home response whose content may arrive under entity, under data or as a bare cards list.
 */
package com.bean.client.data.remote.dto

data class AppHomeResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: AppHomeEntityDto? = null,
    val data: AppHomeEntityDto? = null,
    val cards: List<AppHomeCardDto>? = null,
) {
    fun payload(): AppHomeEntityDto? {
        // Prefers entity, then data, and wraps cards into an entity only when both are null, so
        // the result is null only if all three are.
        return entity ?: data ?: cards?.let { AppHomeEntityDto(cards = it) }
    }
}
