package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

// 绑定身份列表项。
data class OAuthIdentityDto(
    @SerializedName("identityId") val identityId: Long?,
    val platform: String?,
    @SerializedName("principalDisplay") val principalDisplay: String?,
    @SerializedName("boundAt") val boundAt: String?,
)
