/*
 * Carries the result of creating a share: the code, URL and outer text, a clipboard payload, card
 * preview fields, password settings, a download flag, a homepage name and a deliverable id.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null; through Gson, passwordMode and allowDownload also
 * accept snake_case keys, and password also accepts currentPassword or current_password.
 */
data class ShareCreateEntityDto(
    val needSetupHomepage: Boolean? = null,
    val shareCode: String? = null,
    val shareUrl: String? = null,
    val outerText: String? = null,
    val clipboardPayloadType: String? = null,
    val clipboardPayloadText: String? = null,
    val cardTitle: String? = null,
    val cardDescription: String? = null,
    val cardThumbUrl: String? = null,
    @SerializedName(value = "passwordMode", alternate = ["password_mode"])
    val passwordMode: String? = null,
    @SerializedName(value = "password", alternate = ["currentPassword", "current_password"])
    val password: String? = null,
    @SerializedName(value = "allowDownload", alternate = ["allow_download"])
    val allowDownload: Boolean? = null,
    val homepageName: String? = null,
    val deliverableId: String? = null
)
