/*
 * Masks secrets and personal data in log text. A single volatile switch can make every method
 * return its input unchanged, and it can never be on when BuildConfig.APP_STORE is true.
 * Otherwise, values whose key is on a fixed sensitive list are replaced whole, and free text
 * passes through four regexes in a fixed order.
 */
package com.bean.client.monkey

import com.bean.client.BuildConfig
import java.util.Locale

object TracieLogRedactor {
    @Volatile
    private var redactionDisabled: Boolean = false

    val isRedactionDisabled: Boolean
        get() = !BuildConfig.APP_STORE && redactionDisabled

    fun setRedactionDisabled(disabled: Boolean) {
        redactionDisabled = disabled && !BuildConfig.APP_STORE
    }

    fun redact(
        value: String,
        forKey: String,
    ): String {
        if (isRedactionDisabled) return value
        // The key check wins over the patterns: redact("x", "access_token") gives "<redacted>".
        return if (isSensitiveKey(forKey)) {
            "<redacted>"
        } else {
            redact(value)
        }
    }

    fun redact(value: String): String {
        if (isRedactionDisabled) return value
        var redacted = value
        // Example: "Authorization: Bearer abc.def" becomes "Authorization: Bearer <redacted>".
        redacted = BEARER_REGEX.replace(redacted) { match -> "${match.groupValues[1]} <redacted>" }
        redacted = JSON_SECRET_REGEX.replace(redacted) { match -> "\"${match.groupValues[1]}\":\"<redacted>\"" }
        // The separator is rewritten as well, so "token: abc123, x=1" becomes "token=<redacted>,
        // x=1".
        redacted = KEY_VALUE_SECRET_REGEX.replace(redacted) { match -> "${match.groupValues[1]}=<redacted>" }
        // A query value already masked by the step above is matched again and stays "<redacted>".
        redacted = URL_SECRET_REGEX.replace(redacted) { match -> "${match.groupValues[1]}<redacted>" }
        return redacted
    }

    private fun isSensitiveKey(key: String): Boolean {
        // Underscores and hyphens are dropped before lookup, so "Device-Id" and "sms_code" match
        // "deviceid" and "smscode".
        val normalized = key.replace("_", "").replace("-", "").lowercase(Locale.ROOT)
        return normalized in
            setOf(
                "accesstoken",
                "refreshtoken",
                "authtoken",
                "token",
                "authorization",
                "password",
                "secret",
                "phone",
                "mobile",
                "phonenumber",
                "smscode",
                "verificationcode",
                "pushtoken",
                "deviceid",
                "devicename",
                "pairingtoken",
            )
    }

    /**
     * The replacement also drops any spacing, so "password" : "x" becomes "password":"<redacted>".
     */
    private val JSON_SECRET_REGEX =
        Regex(
            "\"(?i)(authorization|token|accessToken|refreshToken|authToken|uploadToken|pairingToken|cookie|" +
                "sessionToken|sessionKey|password|secret|phone|mobile|phoneNumber|smsCode|verificationCode|" +
                "pushToken|deviceId)\"\\s*:\\s*\"[^\"]*\"",
        )
    private val KEY_VALUE_SECRET_REGEX =
        Regex(
            "(?i)\\b(token|accessToken|refreshToken|authToken|uploadToken|pairingToken|cookie|sessionToken|" +
                "sessionKey|password|secret|phone|mobile|phoneNumber|smsCode|verificationCode|pushToken|" +
                "deviceId)\\s*[:=]\\s*([^,\\s;&]+)",
        )
    private val URL_SECRET_REGEX =
        Regex(
            "(?i)([?&](?:authorization|token|accessToken|refreshToken|authToken|uploadToken|pairingToken|" +
                "sessionToken|sessionKey|password|secret|phone|mobile|phoneNumber|smsCode|verificationCode|" +
                "pushToken|deviceId)=)[^&#\\s]+",
        )
    /**
     * Only the token characters after Bearer are consumed, so trailing punctuation outside that
     * class stays.
     */
    private val BEARER_REGEX = Regex("(?i)\\b(Bearer)\\s+[A-Za-z0-9._~+/=-]+")
}
