/*
 * Adds a Referer header to downloads from OSS hosts and logs OSS download and upload activity
 * under one log tag. The Referer value is always the current environment's base URL, looked up on
 * each call. A URL counts as OSS when its lowercased host contains ".oss-" or ".oss."; any other
 * URL gets no header and no access log. forUrl and coilHeadersForUrl apply the same check and
 * logging and differ only in the return type. Logged URLs pass through redact, so query strings
 * are never written out.
 */
package com.bean.client.data.remote

import android.content.Context
import android.net.Uri
import android.util.Log
import okhttp3.Headers

object OssRequestHeaders {
    const val REFERER = "Referer"

    private const val TAG = "OssAccessDiag"

    /** Referer 值 = 当前环境的 baseUrl。 */
    fun refererValue(context: Context): String =
        EnvironmentRepository.getEnvironment(context).baseUrl

    /**
     * 给定一个完整 OSS URL，返回下载请求需要附带的 Referer header。
     * 仅当 URL 的 host 为 OSS 域名时才回填。
     */
    fun forUrl(context: Context, url: String, source: String): Map<String, String> {
        // Non-OSS URLs return before the environment is read, so they cause no lookup and no log
        // line.
        if (!isOssUrl(url)) return emptyMap()
        val referer = refererValue(context)
        logAccess(source, url, referer)
        return mapOf(REFERER to referer)
    }

    /**
     * Coil 专用：返回可直接用于 Coil 请求的 Headers 容器。
     * 非 OSS URL 返回空 Headers。
     */
    fun coilHeadersForUrl(context: Context, url: String, source: String): Headers {
        if (!isOssUrl(url)) return Headers.Builder().build()
        val referer = refererValue(context)
        logAccess(source, url, referer)
        return Headers.Builder().add(REFERER, referer).build()
    }

    /** 记录 OSS 上传请求日志。 */
    fun logUpload(source: String, url: String, extra: String = "") {
        // A blank extra adds nothing; for example "  size=10 " becomes " size=10" after the
        // message.
        val tail = extra.trim().ifEmpty { null }?.let { " $it" }.orEmpty()
        Log.i(TAG, "event=oss_upload_request source=$source host=${hostOf(url)} url=${redact(url)}$tail")
    }

    fun logUploadResponse(source: String, url: String, code: Int, extra: String = "") {
        val tail = extra.trim().ifEmpty { null }?.let { " $it" }.orEmpty()
        Log.i(TAG, "event=oss_upload_response source=$source code=$code host=${hostOf(url)} url=${redact(url)}$tail")
    }

    fun isOssUrl(url: String): Boolean = hostOf(url).let { it.contains(".oss-") || it.contains(".oss.") }

    /** Whether [url] is on the current environment's backend host, the only host the user's token goes to. */
    fun isBackendUrl(context: Context, url: String): Boolean = hostOf(url).let { it.isNotEmpty() && it == hostOf(refererValue(context)) }

    private fun logAccess(source: String, url: String, referer: String) {
        Log.i(TAG, "event=oss_file_access source=$source referer=$referer host=${hostOf(url)} url=${redact(url)}")
    }

    /**
     * Parse failures and URLs without a host both yield "", so every check on the host returns
     * false for them.
     */
    private fun hostOf(url: String): String = runCatching { Uri.parse(url).host.orEmpty().lowercase() }.getOrDefault("")

    private fun redact(url: String): String {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return "-"
        val host = uri.host.orEmpty()
        val path = uri.path.orEmpty().takeLast(48)
        return buildString {
            // A URL with no scheme is still logged as https.
            append(uri.scheme.orEmpty().ifBlank { "https" })
            append("://")
            append(host)
            if (path.isNotEmpty()) append("/...").append(path.trimStart('/'))
            if (!uri.query.isNullOrBlank()) append("?<redacted>")
        }
    }
}
