/*
 * Request body for updating the profile; every field defaults to null, so callers set only the
 * fields they need.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MineProfileUpdateRequestDto(
    val username: String? = null,
    val avatarUrl: String? = null,
    val industryId: Int? = null,
    @SerializedName("occupationId")
    val occupationId: Int? = null,
)
