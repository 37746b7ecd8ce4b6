/*
 * Decides when a history records page should be retried with a temporary token and builds log-safe
 * summaries of the responses involved. A records page that fails with a login-required code while
 * no login session is stored is retried, and its error is hidden. A temporary-token response
 * counts as successful by its flag or its code, and its token comes from the first populated
 * field. The diagnostic methods print key=value summaries and pass free-text fields through
 * redaction and a length cap.
 */
package com.bean.client.history.ui

import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.RecordsPageResponse

internal object HistoryTemporaryTokenPolicy {
    private const val SUCCESS_CODE = "10000"
    private const val HTTP_OK_CODE = "200"
    private val BEARER_REGEX = Regex("(?i)Bearer\\s+[^,;\\s]+")
    /**
     * Group 1 keeps the key, separator and opening quote, so "token":"abc" becomes
     * "token":"<redacted>".
     */
    private val SENSITIVE_ASSIGNMENT_REGEX = Regex(
        "(?i)(\"?(?:access[_-]?token|refresh[_-]?token|token|authorization|password|secret)\"?\\s*[:=]\\s*\"?)[^\",;\\s}]+",
    )

    fun shouldRetryRecordsPageWithTemporaryToken(
        responseCode: String?,
        hasStoredLoginSession: Boolean,
    ): Boolean {
        return !hasStoredLoginSession && AuthFailureDetector.isLoginRequiredCode(responseCode)
    }

    fun shouldSuppressGuestLoginRequiredError(
        responseCode: String?,
        hasStoredLoginSession: Boolean,
    ): Boolean {
        // Delegates to the retry rule, so an error is hidden exactly when a retry will happen.
        return shouldRetryRecordsPageWithTemporaryToken(responseCode, hasStoredLoginSession)
    }

    fun isTemporaryTokenSuccess(response: LoginResponse): Boolean {
        // Any one of the three checks is enough, so success=false with code "200" still passes.
        return response.success == true || response.code == SUCCESS_CODE || response.code == HTTP_OK_CODE
    }

    fun temporaryAccessToken(response: LoginResponse): String? {
        // Returns the first non-null value, checking top level, then entity, then data, with
        // accessToken before token at each level; an empty non-null string still wins.
        return response.accessToken
            ?: response.token
            ?: response.entity?.accessToken
            ?: response.entity?.token
            ?: response.data?.accessToken
            ?: response.data?.token
    }

    fun recordsPageDiagnostic(response: RecordsPageResponse): String {
        val entity = response.entity
        val itemCount = entity?.items()?.size ?: 0
        val sampleCount = entity?.samples()?.size ?: 0
        val total = entity?.total ?: "-"
        // Falls back to current when pageNum is null, then to "-".
        val pageNum = entity?.pageNum ?: entity?.current ?: "-"
        return "code=${response.code.orDash()} msg=${response.msg.redactedOrDash()} success=${response.success} " +
            "entityPresent=${entity != null} items=$itemCount samples=$sampleCount total=$total pageNum=$pageNum"
    }

    fun temporaryTokenDiagnostic(response: LoginResponse): String {
        val token = temporaryAccessToken(response)
        return "code=${response.code.orDash()} msg=${response.msg.redactedOrDash()} " +
            "message=${response.message.redactedOrDash()} success=${response.success} " +
            "tokenPresent=${!token.isNullOrBlank()} tokenChars=${token?.length ?: 0} " +
            "entityPresent=${response.entity != null} dataPresent=${response.data != null} " +
            "identityType=${response.entity?.identityType ?: response.data?.identityType ?: "-"} " +
            "deviceIdTail=${(response.entity?.deviceId ?: response.data?.deviceId).orEmpty().takeLast(8).ifBlank { "-" }}"
    }

    fun rawResponseDiagnostic(raw: String?): String {
        return raw.redactedOrDash()
    }

    private fun String?.orDash(): String {
        return this?.trim()?.takeIf { it.isNotEmpty() } ?: "-"
    }

    // Masks bearer tokens and credential-like assignments, then caps the length.
    private fun String?.redactedOrDash(): String {
        // Runs orDash first, so null or blank input becomes "-" before any pattern is applied.
        return orDash()
            .replace(BEARER_REGEX, "Bearer <redacted>")
            .replace(SENSITIVE_ASSIGNMENT_REGEX) { match ->
                "${match.groupValues[1]}<redacted>"
            }
            .take(MAX_DIAGNOSTIC_VALUE_CHARS)
    }

    /**
     * The cap counts characters of the already-redacted text.
     */
    private const val MAX_DIAGNOSTIC_VALUE_CHARS = 240
}
