/*
 * Builds one-line key=value log entries for HTTP calls of the recording API and passes them to
 * RecordingDiagnosticLogger at info, warn or error level. A call is logged with request, then one
 * of success, rejected or failure, which reuse the caller's startedAtMs to report tookMs. failure
 * skips the exceptions that both responseError overloads throw, so a caller can log a rejected
 * response with rejected and then throw without a second error entry. shortId, present, clean and
 * code shape field values for these lines.
 */
package com.bean.client.voice.data.remote

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.voice.domain.RecordingBusinessException
import org.json.JSONObject

object RecordingHttpApiLogger {
    private const val TAG = "RecordingHttpApi"
    private val whitespaceRegex = Regex("\\s+")

    fun request(api: String, method: String, path: String, extra: String = "") {
        RecordingDiagnosticLogger.i(
            TAG,
            line("event=http_request api=$api method=$method path=$path", extra)
        )
    }

    fun success(api: String, method: String, path: String, startedAtMs: Long, extra: String = "") {
        RecordingDiagnosticLogger.i(
            TAG,
            line("event=http_response api=$api method=$method path=$path tookMs=${tookMs(startedAtMs)} outcome=success", extra)
        )
    }

    fun rejected(
        api: String,
        method: String,
        path: String,
        startedAtMs: Long,
        root: JSONObject,
        outcome: String = "biz_error",
        extra: String = ""
    ) {
        RecordingDiagnosticLogger.w(
            TAG,
            line(
                "event=http_response api=$api method=$method path=$path tookMs=${tookMs(startedAtMs)} outcome=$outcome code=${code(root)} msg=${clean(root.optString("msg").ifBlank { "-" })}",
                extra
            )
        )
    }

    fun failure(api: String, method: String, path: String, startedAtMs: Long, throwable: Throwable, extra: String = "") {
        // Both exception types come from responseError, so the response behind them is not logged
        // again here as an exception.
        if (throwable is LoggedHttpResponseException || throwable is RecordingBusinessException) {
            return
        }
        // The throwable goes to the logger as well as into the line; a blank message falls back to
        // the class's simple name.
        RecordingDiagnosticLogger.e(
            TAG,
            line(
                "event=http_exception api=$api method=$method path=$path tookMs=${tookMs(startedAtMs)} message=${clean(throwable.message.orEmpty().ifBlank { throwable.javaClass.simpleName })}",
                extra
            ),
            throwable
        )
    }

    fun responseError(message: String): Nothing {
        throw LoggedHttpResponseException(message)
    }

    fun responseError(code: String?, message: String): Nothing {
        throw RecordingBusinessException(code, message)
    }

    fun shortId(value: String?): String {
        // Example: "  abcdef1234567890 " trims and keeps the last 8 characters, "34567890"; null
        // or blank gives "-".
        return value.orEmpty().trim().takeLast(8).ifBlank { "-" }
    }

    fun present(value: String?): Boolean = !value.isNullOrBlank()

    /**
     * Collapses every whitespace run, newlines included, to one space so an entry stays on one
     * line. Example: a 130-character message becomes its first 120 characters plus "...", 123 in
     * all.
     */
    fun clean(value: String?, maxChars: Int = 120): String {
        val normalized = value.orEmpty()
            .replace(whitespaceRegex, " ")
            .trim()
        return if (normalized.length <= maxChars) normalized else normalized.take(maxChars) + "..."
    }

    fun code(root: JSONObject): String {
        // A missing or null "code" gives "-"; a numeric code such as 0 prints as "0".
        return root.opt("code")?.toString()?.trim().orEmpty().ifBlank { "-" }
    }

    private fun line(prefix: String, extra: String): String {
        val suffix = extra.trim()
        // A blank extra adds nothing, so no trailing space is written.
        return if (suffix.isEmpty()) prefix else "$prefix $suffix"
    }

    private fun tookMs(startedAtMs: Long): Long {
        // Clamped at 0 so a clock that moves backwards never gives a negative duration.
        return (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
    }

    private class LoggedHttpResponseException(message: String) : IllegalStateException(message)
}
