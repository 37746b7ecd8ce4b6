/*
 * Gson-mapped response wrapper for a business API. It carries the status in code, msg, message and
 * success, and a generic payload under entity or data. It also holds optional password and link
 * fields, each accepted in camelCase or snake_case.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BizEnvelope<T>(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: T? = null,
    val data: T? = null,
    @SerializedName(value = "newPassword", alternate = ["new_password"])
    val newPassword: String? = null,
    @SerializedName(value = "passwordMode", alternate = ["password_mode"])
    val passwordMode: String? = null,
    @SerializedName(value = "allowDownload", alternate = ["allow_download"])
    val allowDownload: Boolean? = null,
    @SerializedName(value = "linkStatus", alternate = ["link_status"])
    val linkStatus: String? = null,
    @SerializedName(value = "expireAt", alternate = ["expire_at"])
    val expireAt: String? = null
) {
    /**
     * entity wins when both are set; data is returned only when entity is null.
     */
    fun payload(): T? = entity ?: data
}
