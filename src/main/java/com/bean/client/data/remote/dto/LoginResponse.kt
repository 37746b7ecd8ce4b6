/*
 * Holds a Gson-parsed login reply whose token may arrive flat, as accessToken or token, or wrapped
 * in an entity or data object, with optional expiry and refresh fields.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a reply lacking any of these keys still parses.
 */
data class LoginResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    // 兼容扁平字段
    @SerializedName("accessToken") val accessToken: String?,
    val token: String?,
    // 兼容被包裹的 entity 字段
    val entity: LoginEntity?,
    // 兼容被包裹的 data 字段
    val data: LoginEntity?,
    @SerializedName("expiresIn") val expiresIn: Long? = null,
    @SerializedName("refreshToken") val refreshToken: String? = null,
    @SerializedName("refreshExpiresIn") val refreshExpiresIn: Long? = null
)
