/*
 * Builds log text and key/value field maps that describe OkHttp requests and their outcomes,
 * masking credentials in URLs, query strings, headers and text bodies. fields gathers the request
 * side once; finishedFields and failedFields copy that map without its "event" key and add
 * response or error data; format, formatFinished and formatFailed turn those maps into short
 * summaries. The summaries show only "<tracie-field>" where a query or body exists, so the actual
 * text stays in the field maps. All three redaction paths decide what to mask through
 * isCredentialName, and body previews are capped first by bytes read and then by characters kept.
 */
package com.bean.client.diagnostics

import java.net.URLDecoder
import java.util.Locale
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

object NetworkRequestLogFormatter {
    /**
     * Key for the readable message that finishedFields and failedFields store and formatFinished
     * reads back.
     */
    const val TRACIE_MESSAGE_FIELD = "_tracieMessage"

    private const val REDACTED = "<redacted>"
    /**
     * Applied after redaction, so a preview keeps at most 12,000 characters plus the truncation
     * marker.
     */
    private const val MAX_BODY_CHARS_TO_LOG = 12_000
    /**
     * 64 * 1024 = 65,536 bytes: request bodies with a known larger length are not read, and
     * response peeks stop at this many bytes.
     */
    private const val MAX_BODY_BYTES_TO_CAPTURE = 64 * 1024L
    /**
     * Matches only quoted string values such as "token":"abc"; numbers, booleans and nested
     * objects are not matched.
     */
    private val JSON_STRING_FIELD_REGEX =
        Regex("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"")
    /**
     * Matches name=value or name: value, with the value ending at a comma, whitespace, semicolon
     * or '&', e.g. "pwd=abc&x=1" yields "pwd" and "abc".
     */
    private val KEY_VALUE_FIELD_REGEX =
        Regex("""(?i)\b([A-Za-z0-9_.-]+)\s*[:=]\s*([^,\s;&]+)""")
    /**
     * Keeps the word Bearer, in its original case, and replaces only the token after it.
     */
    private val BEARER_REGEX =
        Regex("""(?i)\b(Bearer)\s+[A-Za-z0-9._~+/=-]+""")
    /**
     * Entries are stored already normalized (lowercase, no '-', '_' or '.'), so a header such as
     * Set-Cookie is found as "setcookie".
     */
    private val CREDENTIAL_NAMES = setOf(
        "authorization",
        "cookie",
        "setcookie",
        "token",
        "accesstoken",
        "refreshtoken",
        "uploadtoken",
        "pairingtoken",
        "session",
        "sessionid",
        "sessionkey",
        "sessiontoken",
        "apikey",
        "appkey",
        "secret",
        "clientsecret",
        "password",
        "passwd",
        "pwd",
        "captcha",
        "smscode",
        "verificationcode"
    )

    /**
     * Takes its URL from the request instead of from fields["url"]; query and body are only marked
     * as present.
     */
    fun format(
        request: Request,
        fields: Map<String, String> = fields(request)
    ): String = buildString {
        append("event=http_request_input")
        append(" method=").append(fields["method"].orEmpty())
        append(" path=").append(fields["path"].orEmpty())
        append(" url=").append(redactedUrl(request))
        fields["contentType"]?.let { append(" contentType=").append(it) }
        fields["requestBytes"]?.let { append(" requestBytes=").append(it) }
        if (!fields["query"].isNullOrBlank()) append(" query=<tracie-field>")
        if (!fields["requestBody"].isNullOrBlank()) append(" requestBody=<tracie-field>")
    }

    fun fields(request: Request): Map<String, String> {
        val body = request.body
        val contentType = body?.contentType()?.toString().orEmpty()
        val requestBytes = safeContentLength(body)
        // Request bodies are always redacted here; an empty result leaves the "requestBody" key
        // out.
        val requestBody = bodyPreview(body, redactsCredentials = true)
        return mutableMapOf<String, String>().apply {
            put("event", "http_request_input")
            put("method", request.method)
            // An empty encoded path is logged as "/".
            put("path", request.url.encodedPath.ifBlank { "/" })
            put("url", redactedUrl(request))
            request.url.encodedQuery?.takeIf { it.isNotBlank() }?.let { put("query", redactQuery(it)) }
            if (contentType.isNotBlank()) put("contentType", contentType)
            // A body length of -1 (unknown, or the body is absent) leaves "requestBytes" out.
            if (requestBytes >= 0L) put("requestBytes", requestBytes.toString())
            if (requestBody.isNotBlank()) put("requestBody", requestBody)
            put("requestHeaders", headersLogDescription(request.headers))
        }
    }

    fun finishedFields(
        request: Request,
        response: Response,
        durationMs: Long,
        requestFields: Map<String, String> = fields(request)
    ): Map<String, String> {
        // peekBody inside the preview leaves the response body unread for the caller.
        val responseBody = responseBodyPreview(response)
        // When the declared length is unknown, the count falls back to the UTF-8 size of the
        // preview string, which may be capped or a placeholder.
        val responseBytes = safeContentLength(response.body)
            .takeIf { it >= 0L }
            ?: byteLength(responseBody).toLong()
        return mutableMapOf<String, String>().apply {
            // Request keys are copied first so that response keys written afterwards win on any
            // name clash.
            requestFields
                .filterKeys { it != "event" }
                .forEach { (key, value) -> put(key, value) }
            // isSuccessful covers status codes 200 to 299; anything else is recorded as a failed
            // request even though a response arrived.
            put("event", if (response.isSuccessful) "http_request_finished" else "http_request_failed")
            put(TRACIE_MESSAGE_FIELD, if (response.isSuccessful) "request finished" else "request failed")
            put("status", response.code.toString())
            put("durationMs", durationMs.toString())
            put("responseBytes", responseBytes.toString())
            put("responseBody", responseBody)
            put("responseHeaders", headersLogDescription(response.headers))
            response.body?.contentType()?.toString()?.takeIf { it.isNotBlank() }?.let {
                put("responseContentType", it)
            }
        }
    }

    /**
     * Used when no response exists: no status is recorded and the response size is fixed at "0".
     */
    fun failedFields(
        request: Request,
        throwable: Exception,
        durationMs: Long,
        requestFields: Map<String, String> = fields(request)
    ): Map<String, String> = mutableMapOf<String, String>().apply {
        requestFields
            .filterKeys { it != "event" }
            .forEach { (key, value) -> put(key, value) }
        put("event", "http_request_failed")
        put(TRACIE_MESSAGE_FIELD, "request failed")
        put("durationMs", durationMs.toString())
        put("responseBytes", "0")
        put("responseBody", "<no-response>")
        // A null or blank message falls back to the exception's simple class name.
        put("error", throwable.message.orEmpty().ifBlank { throwable.javaClass.simpleName })
    }

    fun formatFinished(
        request: Request,
        response: Response,
        fields: Map<String, String> = finishedFields(request, response, 0L)
    ): String = buildString {
        append(fields[TRACIE_MESSAGE_FIELD].takeIf { !it.isNullOrBlank() } ?: "request finished")
        append('\n')
        append(fields["method"].orEmpty())
        append(' ')
        append(redactedUrl(request))
        append(" HTTP ")
        append(fields["status"].orEmpty())
        fields["durationMs"]?.let { append(' ').append(it).append("ms") }
        // Missing or blank byte counts are printed as 0.
        append(" requestBytes=").append(fields["requestBytes"].orEmpty().ifBlank { "0" })
        append(" responseBytes=").append(fields["responseBytes"].orEmpty().ifBlank { "0" })
        if (!fields["requestBody"].isNullOrBlank()) append(" requestBody=<tracie-field>")
        if (!fields["responseBody"].isNullOrBlank()) append(" responseBody=<tracie-field>")
    }

    fun formatFailed(
        request: Request,
        fields: Map<String, String> = failedFields(request, RuntimeException("unknown"), 0L)
    ): String = buildString {
        append("request failed\n")
        append(fields["method"].orEmpty())
        append(' ')
        append(redactedUrl(request))
        fields["durationMs"]?.let { append(' ').append(it).append("ms") }
        fields["error"]?.let { append(" error=").append(it) }
    }

    /**
     * Checks run in order: absent body, zero length, duplex or one-shot, known length over the
     * cap, non-text type, and only then a read. A length of -1 passes the size check, so a body of
     * unknown length is read in full.
     */
    private fun bodyPreview(body: RequestBody?, redactsCredentials: Boolean): String {
        if (body == null) return ""
        val mediaType = body.contentType()
        val contentLength = safeContentLength(body)
        if (contentLength == 0L) return ""
        // Duplex and one-shot bodies cannot be read without consuming them.
        if (body.isDuplex() || body.isOneShot()) {
            return omittedBody("oneShot=true", contentLength)
        }
        if (contentLength > MAX_BODY_BYTES_TO_CAPTURE) {
            return omittedBody("tooLarge=true", contentLength)
        }
        if (!isTextLike(mediaType)) {
            return omittedBody("contentType=${mediaType?.toString().orEmpty().ifBlank { "unknown" }}", contentLength)
        }
        // Converted to one line before redaction so the regexes see the whole text, and truncated
        // afterwards so a secret is masked before it can be cut in half; any read error becomes
        // "<unavailable reason=...>".
        return runCatching {
            val buffer = Buffer()
            body.writeTo(buffer)
            // Uses the charset named in the media type, or UTF-8 when there is none.
            val charset = mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            buffer.readString(charset)
        }.map { singleLine(it) }
            .map { if (redactsCredentials) redactCredentials(it) else it }
            .map { limitChars(it, MAX_BODY_CHARS_TO_LOG) }
            .getOrElse { "<unavailable reason=${it.javaClass.simpleName}>" }
    }

    /**
     * Unlike bodyPreview, this has no one-shot or size guard, because peekBody reads at most
     * MAX_BODY_BYTES_TO_CAPTURE bytes; response text is always redacted.
     */
    private fun responseBodyPreview(response: Response): String {
        val body = response.body ?: return "<empty>"
        val contentLength = safeContentLength(body)
        if (contentLength == 0L) return "<empty>"
        val mediaType = body.contentType()
        if (!isTextLike(mediaType)) {
            return omittedBody(
                "contentType=${mediaType?.toString().orEmpty().ifBlank { "unknown" }}",
                contentLength
            )
        }
        return runCatching {
            val text = response.peekBody(MAX_BODY_BYTES_TO_CAPTURE).bytes().toString(
                mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            )
            limitChars(redactCredentials(singleLine(text)), MAX_BODY_CHARS_TO_LOG)
        }.getOrElse { "<unavailable reason=${it.javaClass.simpleName}>" }
    }

    /**
     * Rebuilds the URL from scheme, host, port, path and redacted query, so any user info or
     * fragment is not printed.
     */
    private fun redactedUrl(request: Request): String {
        val query = redactQuery(request.url.encodedQuery)
        return buildString {
            append(request.url.scheme)
            append("://")
            append(request.url.host)
            if (request.url.port != defaultPort(request.url.scheme)) {
                append(':').append(request.url.port)
            }
            append(request.url.encodedPath)
            if (query.isNotBlank()) {
                append('?').append(query)
            }
        }
    }

    /**
     * Splits on '&' and keeps pair order; for example "token=abc&page=2" becomes
     * "token=<redacted>&page=2", and a bare "token" stays as it is.
     */
    private fun redactQuery(rawQuery: String?): String {
        if (rawQuery == null) return ""
        return rawQuery.split('&').joinToString("&") { pair ->
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', missingDelimiterValue = "")
            // The name is percent-decoded before the check, so an encoded credential name is still
            // recognized.
            if (isCredentialName(decoded(name))) {
                if (value.isNotEmpty()) "$name=$REDACTED" else name
            } else {
                pair
            }
        }
    }

    /**
     * Produces a JSON-style object with names sorted and repeated values joined by commas; headers
     * with blank values are dropped after redaction.
     */
    private fun headersLogDescription(headers: Headers): String {
        val values = linkedMapOf<String, String>()
        headers.names().sorted().forEach { name ->
            val value = headers.values(name).joinToString(",").trim()
            values[name] = if (value.isNotBlank() && isCredentialName(name)) REDACTED else value
        }
        return values
            .filterValues { it.isNotBlank() }
            .entries
            .joinToString(prefix = "{", postfix = "}") { (name, value) ->
                "\"${escapeJsonString(name)}\":\"${escapeJsonString(value)}\""
            }
    }

    private fun redactCredentials(input: String): String {
        var redacted = input
        // Bearer tokens are masked first so that the key/value pass below does not have to catch
        // them.
        redacted = BEARER_REGEX.replace(redacted) { match ->
            "${match.groupValues[1]} $REDACTED"
        }
        // Rewrites a matched credential pair without the spaces around the colon, e.g. "token" :
        // "x" becomes "token":"<redacted>".
        redacted = JSON_STRING_FIELD_REGEX.replace(redacted) { match ->
            val fieldName = match.groupValues[1]
            if (isCredentialName(fieldName)) {
                "\"$fieldName\":\"$REDACTED\""
            } else {
                match.value
            }
        }
        redacted = KEY_VALUE_FIELD_REGEX.replace(redacted) { match ->
            val fieldName = match.groupValues[1]
            // Recovers the separator the text actually used so that "pwd: x" stays
            // "pwd:<redacted>".
            val separator = match.value.substringAfter(fieldName).firstOrNull { it == ':' || it == '=' } ?: '='
            if (isCredentialName(fieldName)) {
                "$fieldName$separator$REDACTED"
            } else {
                match.value
            }
        }
        return redacted
    }

    // Names are compared case-insensitively with '-', '_' and '.' removed.
    private fun isCredentialName(name: String): Boolean {
        val normalized = name
            .lowercase(Locale.ROOT)
            .replace("-", "")
            .replace("_", "")
            .replace(".", "")
        // The suffix rules catch names not in the set, e.g. "X-Upload-Token" normalizes to
        // "xuploadtoken" and "X-Api-Key" to "xapikey".
        return normalized in CREDENTIAL_NAMES ||
            normalized.endsWith("token") ||
            normalized.endsWith("secret") ||
            normalized.endsWith("apikey")
    }

    /**
     * A null media type counts as non-text, so such bodies are logged as omitted with
     * contentType=unknown.
     */
    private fun isTextLike(mediaType: MediaType?): Boolean {
        if (mediaType == null) return false
        val type = mediaType.type.lowercase(Locale.ROOT)
        val subtype = mediaType.subtype.lowercase(Locale.ROOT)
        // Checked first because multipart/form-data would otherwise pass the "form" subtype test.
        if (type == "multipart") return false
        return type == "text" ||
            subtype == "json" ||
            subtype.endsWith("+json") ||
            subtype.contains("xml") ||
            subtype.contains("form") ||
            subtype.contains("text")
    }

    /**
     * Returns -1 for an absent body or when contentLength throws, the same value that marks an
     * unknown length.
     */
    private fun safeContentLength(body: RequestBody?): Long =
        if (body == null) -1L else runCatching { body.contentLength() }.getOrDefault(-1L)

    private fun safeContentLength(body: ResponseBody?): Long =
        if (body == null) -1L else runCatching { body.contentLength() }.getOrDefault(-1L)

    /**
     * For example, ("tooLarge=true", 70000) gives "<omitted tooLarge=true bytes=70000>"; a
     * negative byte count is left out.
     */
    private fun omittedBody(reason: String, bytes: Long): String = buildString {
        append("<omitted ")
        append(reason)
        if (bytes >= 0L) append(" bytes=").append(bytes)
        append('>')
    }

    /**
     * Writes CR and LF as literal \r and \n so a body cannot break the log onto several lines.
     */
    private fun singleLine(input: String): String =
        input.replace("\r", "\\r").replace("\n", "\\n")

    /**
     * For example, a 12,005-character input keeps its first 12,000 characters followed by
     * "...<truncated>".
     */
    private fun limitChars(input: String, maxChars: Int): String =
        if (input.length <= maxChars) input else input.take(maxChars) + "...<truncated>"

    private fun byteLength(input: String): Int =
        input.toByteArray(Charsets.UTF_8).size

    /**
     * Malformed percent escapes make decode throw, and then the name is checked as it was given.
     */
    private fun decoded(input: String): String = runCatching {
        URLDecoder.decode(input, Charsets.UTF_8.name())
    }.getOrDefault(input)

    private fun escapeJsonString(input: String): String = buildString(input.length) {
        input.forEach { char ->
            when (char) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\b' -> append("\\b")
                '\u000C' -> append("\\f")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> append(char)
            }
        }
    }

    /**
     * Only http and https have a known default port; any other scheme gets -1, so its port is
     * always printed.
     */
    private fun defaultPort(scheme: String): Int = when (scheme.lowercase(Locale.ROOT)) {
        "http" -> 80
        "https" -> 443
        else -> -1
    }
}
