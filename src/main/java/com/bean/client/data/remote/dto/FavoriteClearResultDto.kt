/*
 * Holds how many favorites were cleared; it defaults to zero.
 */
package com.bean.client.data.remote.dto

data class FavoriteClearResultDto(
    val clearedCount: Int = 0,
)
