/*
 * Industry attached to the user profile, read from the industry object by Gson.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UserMeIndustryDto(
    @SerializedName("industryCode")
    val industryCode: String?,
    @SerializedName("industryId")
    val industryId: Int?,
    @SerializedName("industryName")
    val industryName: String?
)
