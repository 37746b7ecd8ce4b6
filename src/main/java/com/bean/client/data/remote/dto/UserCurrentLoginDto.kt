/*
 * Holds the current user's login method, OAuth platform and identity-verification flag.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UserCurrentLoginDto(
    @SerializedName("loginMethod")
    val loginMethod: String?,
    @SerializedName("oauthPlatform")
    val oauthPlatform: String?,
    @SerializedName("canVerifyCurrentIdentity")
    val canVerifyCurrentIdentity: Boolean?
)
