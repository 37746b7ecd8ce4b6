/*
 * Gson maps the industryId, industryCode and industryName JSON keys onto nullable properties of
 * one industry entry.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class IndustryDto(
    @SerializedName("industryId")
    val industryId: Int?,
    @SerializedName("industryCode")
    val industryCode: String?,
    @SerializedName("industryName")
    val industryName: String?
)
