/*
 * Holds a verify token and its expiresIn value, both nullable, mapped by Gson names.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VerifyIdentityEntityDto(
    @SerializedName("verifyToken") val verifyToken: String?,
    @SerializedName("expiresIn") val expiresIn: Int?
)
