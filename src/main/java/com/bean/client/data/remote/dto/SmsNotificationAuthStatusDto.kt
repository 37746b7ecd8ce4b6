/*
 * Server response describing SMS notification authorization: a raw status string, whether to
 * prompt, the next prompt time, a prompt count and whether a phone is available. status() turns
 * the raw string into the enum.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class SmsNotificationAuthStatusDto(
    @SerializedName("authStatus")
    val authStatus: String?,
    @SerializedName("needPrompt")
    val needPrompt: Boolean?,
    @SerializedName("nextPromptAt")
    val nextPromptAt: String?,
    @SerializedName("promptCount30d")
    val promptCount30d: Int?,
    @SerializedName("phoneAvailable")
    val phoneAvailable: Boolean?
) {
    fun status(): SmsNotificationAuthStatus {
        // Trims and uppercases with Locale.ROOT so locale-specific case rules cannot change the
        // text, so " allowed " maps to ALLOWED; null or any other text gives UNKNOWN.
        return when (authStatus?.trim()?.uppercase(Locale.ROOT)) {
            "ALLOWED" -> SmsNotificationAuthStatus.ALLOWED
            "DECLINED" -> SmsNotificationAuthStatus.DECLINED
            "REVOKED" -> SmsNotificationAuthStatus.REVOKED
            "PHONE_UNAVAILABLE" -> SmsNotificationAuthStatus.PHONE_UNAVAILABLE
            "NOT_ASKED" -> SmsNotificationAuthStatus.NOT_ASKED
            else -> SmsNotificationAuthStatus.UNKNOWN
        }
    }
}
