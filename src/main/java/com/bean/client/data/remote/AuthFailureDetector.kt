/*
 * Classifies authentication failures, either from a backend business code string or from an
 * exception chain that carries an HTTP 401.
 */
package com.bean.client.data.remote

import retrofit2.HttpException

object AuthFailureDetector {
    private const val HTTP_UNAUTHORIZED = 401
    const val LOGIN_REQUIRED_CODE = "99901"
    const val APP_TOKEN_INVALID_CODE = "AUTH_4011"
    const val APP_TOKEN_EXPIRED_CODE = "AUTH_4012"
    const val APP_SESSION_EXPIRED_CODE = "AUTH_4013"
    const val APP_DEVICE_SWITCHED_CODE = "AUTH_4014"

    /**
     * Compares the trimmed code, so " AUTH_4012 " matches, and null yields false. Besides the
     * named constants, the literal "401" also counts.
     */
    fun isLoginRequiredCode(code: String?): Boolean {
        return code?.trim() == LOGIN_REQUIRED_CODE ||
            code?.trim() == APP_TOKEN_INVALID_CODE ||
            code?.trim() == APP_TOKEN_EXPIRED_CODE ||
            code?.trim() == APP_SESSION_EXPIRED_CODE ||
            code?.trim() == APP_DEVICE_SWITCHED_CODE ||
            code?.trim() == "401"
    }

    fun isAccessTokenExpiredCode(code: String?): Boolean {
        return code?.trim() == APP_TOKEN_EXPIRED_CODE
    }

    /**
     * Walks the cause chain, so a 401 HttpException wrapped inside another exception is still
     * found. Returns false once the chain ends.
     */
    fun isUnauthorized(throwable: Throwable): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            if (current is HttpException && current.code() == HTTP_UNAUTHORIZED) {
                return true
            }
            current = current.cause
        }
        return false
    }
}
