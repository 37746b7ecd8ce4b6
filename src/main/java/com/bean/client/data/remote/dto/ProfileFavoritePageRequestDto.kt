/*
 * Paging request for favorites; target type and title keyword default to null.
 */
package com.bean.client.data.remote.dto

data class ProfileFavoritePageRequestDto(
    val pageNum: Int,
    val pageSize: Int,
    val targetType: String? = null,
    val titleKeyword: String? = null
)
