/*
 * Gson DTO for a business role that also accepts occupationId, occupationCode and occupationName
 * as alternate keys.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BizRoleDto(
    @SerializedName(value = "bizRoleId", alternate = ["occupationId"])
    val bizRoleId: Int?,
    @SerializedName(value = "bizRoleCode", alternate = ["occupationCode"])
    val bizRoleCode: String?,
    @SerializedName(value = "bizRoleName", alternate = ["occupationName"])
    val bizRoleName: String?
)
