/*
 * Holds the response of a share-password ensure call as decoded by Gson; every field is nullable,
 * so keys missing from the response stay null.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each annotated field from its camelCase key or the snake_case alternate, and password
 * also accepts currentPassword or current_password; on writing, only the first name is used.
 */
data class ShareRecordPasswordEnsureEntityDto(
    val shareCode: String? = null,
    @SerializedName(value = "passwordMode", alternate = ["password_mode"])
    val passwordMode: String? = null,
    @SerializedName(value = "passwordType", alternate = ["password_type"])
    val passwordType: String? = null,
    @SerializedName(value = "passwordStatus", alternate = ["password_status"])
    val passwordStatus: String? = null,
    @SerializedName(value = "passwordStatusText", alternate = ["password_status_text"])
    val passwordStatusText: String? = null,
    @SerializedName(value = "password", alternate = ["currentPassword", "current_password"])
    val password: String? = null,
    val regenerated: Boolean? = null,
)
