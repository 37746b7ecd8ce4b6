/*
 * Lists every outcome of an access-token refresh as a sealed set, so a `when` over it is
 * exhaustive; Terminal always carries a code, while Rejected's code may be null.
 */
package com.bean.client.data.remote

sealed interface AccessTokenRefreshResult {
    data class Success(val accessToken: String) : AccessTokenRefreshResult

    data object NotAvailable : AccessTokenRefreshResult

    data class NetworkFailure(val message: String?) : AccessTokenRefreshResult

    data class Terminal(
        val code: String,
        val message: String?,
    ) : AccessTokenRefreshResult

    data class Rejected(
        val code: String?,
        val message: String?,
    ) : AccessTokenRefreshResult
}
