/*
 * One industry with id, code, name and roles; Gson fills roles from a "roles" or "occupations"
 * key.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class IndustryRoleOptionItemDto(
    @SerializedName("industryCode") val industryCode: String?,
    @SerializedName("industryId") val industryId: Int?,
    @SerializedName("industryName") val industryName: String?,
    @SerializedName(value = "roles", alternate = ["occupations"]) val roles: List<BizRoleDto>?
)
