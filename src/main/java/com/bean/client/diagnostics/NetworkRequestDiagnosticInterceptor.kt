/*
 * An OkHttp interceptor that times each call and writes a start entry, then either a finished or a
 * failed entry, through NetworkRequestLogFormatter. The request fields are built once and passed
 * into the later field builders so that all entries share them. The enabled check runs on every
 * call, so toggling it applies to the next request.
 */
package com.bean.client.diagnostics

import com.bean.client.monkey.TracieRemoteLogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Logs each request, and its completion or failure with latency, to
 * [RecordingDiagnosticLogger]. Only active while Tracie is enabled; otherwise
 * requests pass through untouched.
 */
class NetworkRequestDiagnosticInterceptor(
    private val isTracieEnabled: () -> Boolean = { TracieRemoteLogger.isActive() },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if (!isTracieEnabled()) {
            return chain.proceed(request)
        }

        // nanoTime is monotonic and ignores wall-clock changes. The conversion truncates:
        // 1,999,999 ns becomes 1 ms.
        val startNanos = System.nanoTime()
        val requestFields = NetworkRequestLogFormatter.fields(request)
        RecordingDiagnosticLogger.i(
            REQUEST_TAG,
            NetworkRequestLogFormatter.format(request, requestFields),
            requestFields,
        )

        // Only Exception is caught, so an Error propagates without a failure entry.
        return try {
            val response = chain.proceed(request)
            val latencyMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)
            val responseFields = NetworkRequestLogFormatter.finishedFields(
                request = request,
                response = response,
                durationMs = latencyMs,
                requestFields = requestFields,
            )
            RecordingDiagnosticLogger.i(
                API_CLIENT_TAG,
                NetworkRequestLogFormatter.formatFinished(request, response, responseFields),
                responseFields,
            )
            response
        } catch (throwable: Exception) {
            // Latency here runs until the exception surfaced, not until a response.
            val latencyMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)
            val failedFields = NetworkRequestLogFormatter.failedFields(
                request = request,
                throwable = throwable,
                durationMs = latencyMs,
                requestFields = requestFields,
            )
            RecordingDiagnosticLogger.i(
                API_CLIENT_TAG,
                NetworkRequestLogFormatter.formatFailed(request, failedFields),
                failedFields,
            )
            // Rethrowing the same exception leaves the caller's error handling unchanged.
            throw throwable
        }
    }

    private companion object {
        /**
         * Start entries use this tag, while both outcome entries share the client tag.
         */
        private const val REQUEST_TAG = "NetworkRequest"
        private const val API_CLIENT_TAG = "APIClient"
    }
}
