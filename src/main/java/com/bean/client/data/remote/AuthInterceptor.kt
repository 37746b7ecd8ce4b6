/*
 * Attaches auth and client headers to every outgoing OkHttp request and reacts to auth failures in
 * the responses. It picks the token in this order: a per-request override tag, then the in-memory
 * holder, then the disk copy, which is read only when the memory token is blank. When the stored
 * credentials say the token is due, it refreshes the token before sending. After the response, an
 * expired-access signal triggers one refresh and one retry with the new token. It then parses a
 * business error from the body, which can emit a dialog event or revoke the session. Because
 * `intercept` is synchronous, suspend calls into the lazily created repository go through
 * `runBlocking`.
 */
package com.bean.client.data.remote

import android.content.Context
import com.bean.client.data.session.SessionRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class AuthInterceptor(context: Context) : Interceptor {
    private val appContext = context.applicationContext
    private val clientContextProvider = ClientContextProvider(appContext)

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Only a header value of "true", in any letter case, skips auth; a missing header or any
        // other value leaves auth on.
        val unauthenticated = original.header("No-Authentication")?.equals("true", ignoreCase = true) == true
        val suppressBusinessErrorDialog = BusinessErrorDialogPolicy.isSuppressedHeaderValue(
            original.header("Suppress-Business-Error-Dialog")
        )
        var sessionRepository: SessionRepository? = null

        // Creates the repository at most once per `intercept` call, and only when a step needs it;
        // override-tagged or unauthenticated requests never build it.
        fun repository(): SessionRepository = sessionRepository ?: SessionRepository(appContext).also {
            sessionRepository = it
        }

        // A whitespace-only or empty override tag counts as absent, so the normal token lookup
        // applies.
        val explicitTokenOverride = original.tag(AuthTokenOverride::class.java)?.bearerToken
            ?.trim()
            ?.takeIf(String::isNotEmpty)

        val memoryToken = if (explicitTokenOverride == null) {
            AuthTokenHolder.get()
        } else {
            null
        }
        // Reads from disk only when auth applies, no override is set and the in-memory token is
        // null or blank.
        val diskToken = if (!unauthenticated && explicitTokenOverride == null) {
            if (memoryToken.isNullOrBlank()) runBlocking { repository().hydrateAuthTokenFromDisk() } else null
        } else {
            null
        }
        // The override wins over disk, which wins over memory; the disk value is non-null only
        // when memory was blank. The unauthenticated flag drops every source: with the header set
        // and override "abc", the result is null.
        val accessTokenBeforeProactiveRefresh = (explicitTokenOverride ?: diskToken ?: memoryToken)
            ?.takeIf(String::isNotBlank)
            ?.takeUnless { unauthenticated }
        // Proactive refresh applies only to tokens this interceptor looked up itself, never to
        // override tokens.
        val accessTokenForRequest = if (
            accessTokenBeforeProactiveRefresh != null && explicitTokenOverride == null
        ) {
            val credentials = runBlocking { repository().currentCredentials() }
            // Refreshes only when the stored credentials still hold the exact token about to be
            // sent and the policy says it is due at the current time.
            if (
                credentials?.accessToken == accessTokenBeforeProactiveRefresh &&
                AccessTokenRefreshPolicy.shouldRefreshProactively(
                    credentials = credentials,
                    nowEpochMs = System.currentTimeMillis()
                )
            ) {
                // Success sends the new token and Terminal aborts the request. Network failure or
                // Rejected aborts only on refresh-critical paths; elsewhere the old token is sent,
                // as it is for NotAvailable.
                when (
                    val refreshResult = AccessTokenRefreshCoordinator.refreshBlocking(
                        context = appContext,
                        requestUrl = original.url,
                        observedAccessToken = accessTokenBeforeProactiveRefresh,
                        trigger = "proactive"
                    )
                ) {
                    is AccessTokenRefreshResult.Success -> refreshResult.accessToken
                    is AccessTokenRefreshResult.Terminal -> throw TokenRefreshSessionRejectedException()
                    is AccessTokenRefreshResult.NetworkFailure,
                    is AccessTokenRefreshResult.Rejected -> {
                        if (AccessTokenRefreshPolicy.isRefreshCriticalPath(original.url.encodedPath)) {
                            throw TokenRefreshTemporarilyUnavailableException()
                        }
                        accessTokenBeforeProactiveRefresh
                    }
                    AccessTokenRefreshResult.NotAvailable ->
                        accessTokenBeforeProactiveRefresh
                }
            } else {
                accessTokenBeforeProactiveRefresh
            }
        } else {
            accessTokenBeforeProactiveRefresh
        }
        val accessToken = accessTokenForRequest
        // Records whether an Authorization header went out; the retry decision and the revocation
        // policy both use this.
        val hadAuthorization = accessToken != null

        val requestWithHeaders = original.newBuilder()
            .headers(
                original.headers.newBuilder().apply {
                    // The default Accept and Content-Type fill only missing or blank values, so
                    // caller-supplied values are kept. GET and HEAD never get a Content-Type.
                    if (original.header("Accept").isNullOrBlank()) {
                        set("Accept", "application/json")
                    }
                    if (
                        original.method != "GET" &&
                        original.method != "HEAD" &&
                        original.header("Content-Type").isNullOrBlank()
                    ) {
                        set("Content-Type", "application/json")
                    }
                    // Internal control headers are stripped so they never reach the server.
                    removeAll("No-Authentication")
                    removeAll("Suppress-Business-Error-Dialog")
                    if (accessToken != null) {
                        set("Authorization", "Bearer $accessToken")
                        set("X-Auth-Identity", AuthIdentityHeader.forBearerToken(accessToken))
                    } else {
                        // With no token, any Authorization or X-Auth-Identity set by the caller is
                        // removed, so unauthenticated requests carry no credentials.
                        removeAll("Authorization")
                        removeAll("X-Auth-Identity")
                    }
                    set("client-type", "4")
                    // Passes the caller's X-Request-Id, or an empty string when it is missing,
                    // into the per-request client context.
                    clientContextProvider
                        .newNetworkRequestContext(original.header("X-Request-Id").orEmpty())
                        .toHttpHeaders()
                        .forEach { (name, value) ->
                            val headerValue = value.httpHeaderValue()
                            // Blank context values are skipped. `removeAll` runs first because
                            // `addUnsafeNonAscii` appends rather than replaces, and a duplicate
                            // header would result without it.
                            if (headerValue.isNotBlank()) {
                                removeAll(name)
                                // Values outside printable ASCII bypass OkHttp's header validation.
                                if (headerValue.all { it == '\t' || it in ' ' until '\u007f' }) {
                                    set(name, headerValue)
                                } else {
                                    addUnsafeNonAscii(name, headerValue)
                                }
                            }
                        }
                }.build()
            )
            .build()

        val response = chain.proceed(requestWithHeaders)
        // Parsed once from a peeked copy of the body, so the body stays readable for the caller.
        val responseBusinessError = response.businessError()
        // A reactive refresh is considered only when this interceptor attached its own token and
        // the policy matches the HTTP status or business code.
        if (
            explicitTokenOverride == null &&
            hadAuthorization &&
            AccessTokenRefreshPolicy.shouldRefreshAfterResponse(
                httpStatus = response.code,
                businessCode = responseBusinessError?.code
            )
        ) {
            val credentials = runBlocking { repository().currentCredentials() }
            // Without a usable refresh token there is no refresh, and the original response goes
            // through normal signal handling below.
            if (AccessTokenRefreshPolicy.hasUsableRefreshToken(credentials, System.currentTimeMillis())) {
                val refreshResult = AccessTokenRefreshCoordinator.refreshBlocking(
                    context = appContext,
                    requestUrl = requestWithHeaders.url,
                    observedAccessToken = accessToken.orEmpty(),
                    trigger = "access_expired"
                )
                // Terminal, NetworkFailure and Rejected return the original response at once, so
                // no dialog event or revocation is raised for them. NotAvailable falls through to
                // normal handling.
                when (refreshResult) {
                    is AccessTokenRefreshResult.Success -> {
                        // The first response is closed before retrying to release its connection.
                        response.close()
                        // The retry reuses all headers except the two auth headers, and it is
                        // attempted only once.
                        val retryResponse = chain.proceed(requestWithHeaders.withBearerToken(refreshResult.accessToken))
                        // The retry's business error is parsed again from the retry's own body.
                        handleResponseSignals(
                            response = retryResponse,
                            request = requestWithHeaders,
                            requestHadAuthorization = true,
                            suppressBusinessErrorDialog = suppressBusinessErrorDialog
                        )
                        return retryResponse
                    }
                    is AccessTokenRefreshResult.Terminal,
                    is AccessTokenRefreshResult.NetworkFailure,
                    is AccessTokenRefreshResult.Rejected -> return response
                    AccessTokenRefreshResult.NotAvailable -> Unit
                }
            }
        }

        // Override-tagged requests are reported as having had no authorization.
        handleResponseSignals(
            response = response,
            request = requestWithHeaders,
            requestHadAuthorization = hadAuthorization && explicitTokenOverride == null,
            suppressBusinessErrorDialog = suppressBusinessErrorDialog,
            parsedBusinessError = responseBusinessError
        )
        return response
    }

    private fun handleResponseSignals(
        response: Response,
        request: Request,
        requestHadAuthorization: Boolean,
        suppressBusinessErrorDialog: Boolean,
        parsedBusinessError: BusinessError? = null
    ) {
        // Reuses the caller's parsed error when given, otherwise peeks the body itself.
        val businessError = parsedBusinessError ?: response.businessError()
        val isLoginRequiredBusinessError = AuthFailureDetector.isLoginRequiredCode(businessError?.code)
        // Requests with an override token never emit a dialog event.
        if (
            request.tag(AuthTokenOverride::class.java)?.bearerToken?.trim().isNullOrEmpty() &&
            businessError != null &&
            BusinessErrorDialogPolicy.shouldEmitBusinessErrorDialog(
                loginRequiredCode = isLoginRequiredBusinessError,
                suppressBusinessErrorDialog = suppressBusinessErrorDialog,
                message = businessError.message
            )
        ) {
            BusinessErrorEventBus.emit(
                code = businessError.code,
                message = businessError.message,
                path = request.url.encodedPath
            )
        }

        // A login-required business code takes precedence over the HTTP status. A 401 without such
        // a code yields "401", and a null login-required code becomes "".
        val invalidCode = when {
            isLoginRequiredBusinessError -> businessError?.code.orEmpty()
            response.code == HTTP_UNAUTHORIZED -> "401"
            else -> null
        }
        // "AUTH_4014" bypasses the event policy and always revokes for non-override requests; any
        // other code goes through the policy, which sees the current home-stage snapshot.
        if (
            invalidCode != null &&
            request.tag(AuthTokenOverride::class.java)?.bearerToken?.trim().isNullOrEmpty() &&
            (
                invalidCode == "AUTH_4014" ||
                    AuthRequiredEventPolicy.shouldEmitAuthRequiredEvent(
                        code = invalidCode,
                        currentHomeStage = HomeLifecycleStageTracker.currentSnapshot().stage,
                        hasEffectiveRecording = HomeLifecycleStageTracker.currentSnapshot().hasEffectiveRecording,
                        requestHadAuthorization = requestHadAuthorization
                    )
                )
        ) {
            AuthSessionRevocationNotifier.revokeOnce(
                context = appContext,
                code = invalidCode,
                message = businessError?.message,
                path = request.url.encodedPath
            )
        }
    }

    /**
     * Returns null on any failure, including malformed JSON, because `runCatching` wraps the whole
     * parse. A body counts as JSON when its content type mentions json or its trimmed text starts
     * with "{".
     */
    private fun Response.businessError(): BusinessError? {
        return runCatching {
            val contentType = body?.contentType()?.toString().orEmpty()
            val raw = peekBody(MAX_AUTH_FAILURE_BODY_BYTES).string().trim()
            val looksLikeJson = raw.startsWith("{")
            if (raw.isBlank() || (!contentType.contains("json", ignoreCase = true) && !looksLikeJson)) {
                return@runCatching null
            }

            val json = JSONObject(raw)
            val code = json.optString("code").takeIf { it.isNotBlank() }
            // "msg" is preferred, and "message" is used only when "msg" is missing or blank.
            val message = json.optString("msg").takeIf { it.isNotBlank() }
                ?: json.optString("message").takeIf { it.isNotBlank() }
            // {"success":false,"code":"X","msg":"m"} gives BusinessError("X","m"). Without a
            // message, an error results only when the code is login-required or access-expired,
            // with the message becoming "".
            if (json.has("success") && !json.optBoolean("success", true) && !message.isNullOrBlank()) {
                BusinessError(code = code, message = message)
            } else if (
                AuthFailureDetector.isLoginRequiredCode(code) ||
                AuthFailureDetector.isAccessTokenExpiredCode(code)
            ) {
                BusinessError(code = code, message = message.orEmpty())
            } else {
                null
            }
        }.getOrNull()
    }

    private data class BusinessError(
        val code: String?,
        val message: String
    )

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
        /**
         * 1 MiB peek limit. A longer body is cut off, so its JSON parse fails and `businessError`
         * returns null.
         */
        const val MAX_AUTH_FAILURE_BODY_BYTES = 1024L * 1024L
    }
}

/**
 * Replaces only the two auth headers and keeps the method, URL, body and the other headers of the
 * request.
 */
private fun Request.withBearerToken(accessToken: String): Request {
    return newBuilder()
        .headers(
            headers.newBuilder()
                .set("Authorization", "Bearer $accessToken")
                .set("X-Auth-Identity", AuthIdentityHeader.forBearerToken(accessToken))
                .build()
        )
        .build()
}
