/*
 * Holds optional profile fields for an update request, each defaulting to null.
 */
package com.bean.client.data.remote.dto

data class UserMeUpdateRequestDto(
    val username: String? = null,
    val avatarUrl: String? = null,
    val industryId: Int? = null,
    val bizRoleId: Int? = null
)
