/*
 * Holds the result of updating share settings as decoded by Gson; every field is nullable, so keys
 * the response omits stay null instead of failing.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Annotated fields match either camelCase keys or their snake_case alternates on read, while
 * success matches only its own name.
 */
data class ShareRecordUpdateSettingsEntityDto(
    val success: Boolean? = null,
    @SerializedName(value = "newPassword", alternate = ["new_password"])
    val newPassword: String? = null,
    @SerializedName(value = "passwordMode", alternate = ["password_mode"])
    val passwordMode: String? = null,
    @SerializedName(value = "allowDownload", alternate = ["allow_download"])
    val allowDownload: Boolean? = null,
    @SerializedName(value = "linkStatus", alternate = ["link_status"])
    val linkStatus: String? = null,
    @SerializedName(value = "expireAt", alternate = ["expire_at"])
    val expireAt: String? = null,
)
