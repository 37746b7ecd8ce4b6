/*
 * Exchanges a refresh token for a new access and refresh token pair by POSTing JSON and mapping
 * the reply to a RefreshHttpResult. Each attempt rebuilds the request with the client context
 * headers, reads the whole body, then checks outcomes in order: retryable HTTP status, other HTTP
 * failure, unparsable JSON, success code, terminal session code, business code "429", and finally
 * a plain rejection. Up to three attempts are made. Retryable statuses, business "429" and
 * IOExceptions sleep via sleepBeforeRetry and go to the next attempt, and on the last attempt they
 * become NetworkFailure.
 */
package com.bean.client.data.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object AccessTokenRefreshHttpClient {
    private const val SUCCESS_CODE = "10000"
    private const val TOO_MANY_REQUESTS_CODE = "429"
    private const val MAX_ATTEMPTS = 3
    private const val BASE_BACKOFF_MS = 250L
    private const val MAX_RETRY_AFTER_SECONDS = 30L
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()
    private val client =
        OkHttpClient
            .Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    fun refresh(
        requestUrl: HttpUrl,
        refreshToken: String,
        clientContext: ClientContext,
    ): RefreshHttpResult {
        val url = requestUrl.refreshUrl()
        // The body is built once and reused on every attempt.
        val body = gson.toJson(mapOf("refreshToken" to refreshToken)).toRequestBody(jsonMediaType)
        var lastFailureMessage: String? = null
        repeat(MAX_ATTEMPTS) { attemptIndex ->
            val request =
                Request
                    .Builder()
                    .url(url)
                    .post(body)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .apply {
                        // Blank context values are skipped. header() replaces any earlier value
                        // with the same name, so a context entry named Accept or Content-Type
                        // would override the defaults above.
                        clientContext.toHttpHeaders().forEach { (name, value) ->
                            val headerValue = value.httpHeaderValue()
                            if (headerValue.isNotBlank()) {
                                header(name, headerValue)
                            }
                        }
                    }.build()
            try {
                client.newCall(request).execute().use { response ->
                    val raw = response.body?.string().orEmpty()
                    // This runs before the isSuccessful check so that 429 and 5xx are retried
                    // rather than rejected. For example, a third 503 returns NetworkFailure("HTTP
                    // 503").
                    if (AccessTokenRefreshPolicy.isRetryableRefreshHttpStatus(response.code)) {
                        lastFailureMessage = "HTTP ${response.code}"
                        if (attemptIndex + 1 >= MAX_ATTEMPTS) {
                            return RefreshHttpResult.NetworkFailure(lastFailureMessage)
                        }
                        // Only a numeric Retry-After is honoured. An HTTP-date value fails
                        // toLongOrNull and falls back to exponential backoff.
                        sleepBeforeRetry(attemptIndex, response.header("Retry-After"))
                        // This leaves only the current lambda call, so the next attempt starts.
                        return@repeat
                    }
                    if (!response.isSuccessful) {
                        return RefreshHttpResult.Rejected(code = "HTTP_${response.code}", message = null)
                    }
                    // A non-JSON body, or JSON that is not an object, is a rejection and is not
                    // retried.
                    val json =
                        runCatching { JsonParser.parseString(raw).asJsonObject }
                            .getOrNull()
                            ?: return RefreshHttpResult.Rejected("INVALID_REFRESH_RESPONSE", null)
                    val code = json.string("code").orEmpty().trim()
                    // "msg" is preferred, and "message" is used when "msg" is absent or blank.
                    val message =
                        json
                            .string("msg")
                            .orEmpty()
                            .ifBlank { json.string("message").orEmpty() }
                    lastFailureMessage = message
                    if (code == SUCCESS_CODE) {
                        // The tokens may sit under "entity" or "data".
                        val entity = json.objectValue("entity") ?: json.objectValue("data")
                        val accessToken = entity?.string("accessToken").orEmpty().trim()
                        val nextRefreshToken = entity?.string("refreshToken").orEmpty().trim()
                        // Both tokens are required, because the caller stores a rotated refresh
                        // token.
                        if (accessToken.isEmpty() || nextRefreshToken.isEmpty()) {
                            return RefreshHttpResult.Rejected("MISSING_REFRESH_TOKENS", null)
                        }
                        return RefreshHttpResult.Success(
                            accessToken = accessToken,
                            expiresInSeconds = entity?.positiveLong("expiresIn"),
                            refreshToken = nextRefreshToken,
                            refreshExpiresInSeconds = entity?.positiveLong("refreshExpiresIn"),
                        )
                    }
                    // Terminal codes are checked before the business-level 429 and the generic
                    // rejection, so a dead session is never retried.
                    if (AccessTokenRefreshPolicy.isTerminalSessionCode(code)) {
                        return RefreshHttpResult.Terminal(code = code, message = message)
                    }
                    // A throttling code in a 2xx body is retried with plain backoff, since no
                    // Retry-After header is consulted here.
                    if (code == TOO_MANY_REQUESTS_CODE) {
                        if (attemptIndex + 1 >= MAX_ATTEMPTS) {
                            return RefreshHttpResult.NetworkFailure(lastFailureMessage)
                        }
                        sleepBeforeRetry(attemptIndex, null)
                        return@repeat
                    }
                    // Any other code ends up here, including a blank one.
                    return RefreshHttpResult.Rejected(code = code, message = message)
                }
            } catch (error: IOException) {
                lastFailureMessage = error.message
                if (attemptIndex + 1 >= MAX_ATTEMPTS) {
                    return RefreshHttpResult.NetworkFailure(lastFailureMessage)
                }
                sleepBeforeRetry(attemptIndex, null)
            }
        }
        return RefreshHttpResult.NetworkFailure(lastFailureMessage)
    }

    /**
     * Retry-After seconds are clamped to 0..30 and converted to milliseconds. Without that header
     * the delay doubles per attempt: index 0 waits 250 ms and index 1 waits 500 ms.
     */
    private fun sleepBeforeRetry(attemptIndex: Int, retryAfterHeader: String?) {
        val retryAfterSeconds = retryAfterHeader?.trim()?.toLongOrNull()
        val delayMs = if (retryAfterSeconds != null) {
            retryAfterSeconds.coerceIn(0, MAX_RETRY_AFTER_SECONDS) * 1_000L
        } else {
            BASE_BACKOFF_MS * (1L shl attemptIndex)
        }
        try {
            Thread.sleep(delayMs)
        } catch (error: InterruptedException) {
            // The interrupt flag is restored, and the next attempt proceeds at once.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * A JSON null yields null instead of a value.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.objectValue(name: String): JsonObject? =
        get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Gson's asLong also accepts numeric strings. Zero and negative values become null, so they
     * count as no expiry given.
     */
    private fun JsonObject.positiveLong(name: String): Long? =
        get(name)
            ?.takeIf { !it.isJsonNull }
            ?.asLong
            ?.takeIf { it > 0L }
}
