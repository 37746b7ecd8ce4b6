/*
 * Builds the web URLs that push handling opens: a feedback page, a per-item feedback route and an
 * authenticated URL. The feedback URLs drop any existing fragment and add a hash route. The
 * authenticated URL gets token, device, environment, client context and source fields as query
 * parameters. Each parameter goes through appendIfMissing, which skips blank values and keeps any
 * non-empty value the URL already has. isSafeHttpUrl gates feedbackRoute and authenticatedUrl: a
 * failing URL is swapped for the fallback constant or returned unchanged.
 */
package com.bean.client.push

import android.net.Uri
import com.bean.client.data.remote.ClientContext

internal object PushWebUrlBuilder {
    private const val FEEDBACK_FALLBACK_URL = "https://feedback.example/"

    fun feedbackPage(baseUrl: String): String {
        val normalized = baseUrl.trim().substringBefore('#')
        val uri = Uri.parse(normalized)
        val withLocale = if (uri.getQueryParameter("locale").isNullOrEmpty()) {
            uri.buildUpon()
                .appendQueryParameter("locale", "zh-Hans-CN")
                .build()
                .toString()
        } else {
            normalized
        }
        return "$withLocale#/feedback"
    }

    fun feedbackRoute(baseUrl: String?, feedbackId: String): String {
        val raw = baseUrl?.trim()
        // A null or blank base, or one without an http(s) scheme and host, falls back to the
        // constant.
        val base = if (raw.isNullOrEmpty() || !isSafeHttpUrl(raw)) FEEDBACK_FALLBACK_URL else raw
        val route = base.substringBefore('#')
        // The id is trimmed and percent-encoded, so "a b" becomes "a%20b" and a slash in it cannot
        // add route segments.
        return "$route#/feedback/${Uri.encode(feedbackId.trim())}"
    }

    fun authenticatedUrl(
        rawUrl: String,
        token: String,
        deviceId: String,
        clientContext: ClientContext?,
        environment: String? = null,
        sourcePage: String?,
        sourceScene: String?
    ): String {
        // Any other scheme, or a URL with no host, is returned untouched with no parameters added.
        if (!isSafeHttpUrl(rawUrl)) return rawUrl
        val uri = Uri.parse(rawUrl)
        val builder = uri.buildUpon()

        appendIfMissing(builder, uri, "token", token)
        appendIfMissing(builder, uri, "device_id", deviceId)
        appendIfMissing(builder, uri, "env", environment)

        clientContext?.let {
            appendIfMissing(builder, uri, "app_id", it.appId)
            appendIfMissing(builder, uri, "app_name", it.appName)
            appendIfMissing(builder, uri, "app_version", it.appVersion)
            appendIfMissing(builder, uri, "app_build", it.appBuild)
            appendIfMissing(builder, uri, "platform", it.platform.wireValue)
            appendIfMissing(builder, uri, "os_version", it.osVersion)
            appendIfMissing(builder, uri, "push_device_id", it.aliyunPushDeviceId)
            appendIfMissing(builder, uri, "push_provider", "aliyun")
            appendIfMissing(builder, uri, "device_model", it.deviceModel)
            appendIfMissing(builder, uri, "is_simulator", it.simulator.toString())
            appendIfMissing(builder, uri, "is_jailbroken", it.jailbroken.toString())
            appendIfMissing(builder, uri, "locale", it.locale)
            appendIfMissing(builder, uri, "country", it.country)
            appendIfMissing(builder, uri, "timezone", it.timezone)
            appendIfMissing(builder, uri, "network_type", it.networkType)
            appendIfMissing(builder, uri, "channel", it.channel)
        }

        appendIfMissing(builder, uri, "source_page", sourcePage)
        appendIfMissing(builder, uri, "source_scene", sourceScene)
        return builder.build().toString()
    }

    private fun appendIfMissing(builder: Uri.Builder, uri: Uri, key: String, value: String?) {
        val normalized = value?.trim().orEmpty()
        if (normalized.isEmpty()) return
        // Checks the original uri, not the builder. Opaque URIs throw here, and the failure is
        // treated as a missing key.
        val current = runCatching { uri.getQueryParameter(key) }.getOrNull()
        if (current.isNullOrEmpty()) builder.appendQueryParameter(key, normalized)
    }

    fun isSafeHttpUrl(rawUrl: String): Boolean {
        val uri = runCatching { Uri.parse(rawUrl.trim()) }.getOrNull() ?: return false
        return (uri.scheme == "https" || uri.scheme == "http") && !uri.host.isNullOrBlank()
    }
}
