/*
 * Describes one favorite change: target type, target reference and resulting state.
 */
package com.bean.client.data.remote.dto

data class FavoriteMutationDto(
    val targetType: String?,
    val targetRefId: String?,
    val favorite: Boolean?,
)
