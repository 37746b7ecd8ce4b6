/*
 * Models a token-refresh outcome as four cases, so an exhaustive when over it must handle success,
 * rejection, terminal failure and network failure.
 */
package com.bean.client.data.remote

/**
 * Token 刷新请求的结果。
 */
internal sealed interface RefreshHttpResult {
    data class Success(
        val accessToken: String,
        val expiresInSeconds: Long?,
        val refreshToken: String,
        val refreshExpiresInSeconds: Long?,
    ) : RefreshHttpResult

    data class Rejected(
        val code: String?,
        val message: String?,
    ) : RefreshHttpResult

    /**
     * Unlike Rejected, Terminal always carries a non-null code.
     */
    data class Terminal(
        val code: String,
        val message: String?,
    ) : RefreshHttpResult

    data class NetworkFailure(
        val message: String?,
    ) : RefreshHttpResult
}
