/*
 * Helpers for showing a template preview page. They add auth query parameters to the preview URL,
 * read the result of a script that detects a not-found page, and build a cache key for a preview.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object HomeTemplatePreviewPolicy {
    /**
     * A script to run in the loaded page. It returns true only when the main.runtimeState text or
     * the whole body text, trimmed and lower-cased, exactly equals a not-found message; partial
     * matches do not count.
     */
    const val SEMANTIC_ERROR_JAVASCRIPT =
        "(function(){" +
            "var main=document.querySelector('main.runtimeState');" +
            "var mainText=(main&&main.textContent||'').trim().toLowerCase();" +
            "var bodyText=(document.body&&document.body.innerText||'').trim().toLowerCase();" +
            "return mainText==='page not found'||bodyText==='page not found'||" +
                "bodyText==='404: this page could not be found.';" +
        "})()"

    fun authenticatedUrl(
        rawUrl: String?,
        token: String?,
        deviceId: String?
    ): String? {
        // A null, blank or unparsable URL gives null; toHttpUrlOrNull accepts only http and https.
        val parsed = rawUrl
            ?.trim()
            ?.toHttpUrlOrNull()
            ?: return null
        val builder = parsed.newBuilder()
        // A non-empty value already in the URL is kept. An empty one does not block the append, so
        // "?token=" plus "abc" yields "?token=&token=abc".
        appendIfMissing(parsed, builder, "token", token)
        appendIfMissing(parsed, builder, "device_id", deviceId)
        return builder.build().toString()
    }

    private fun appendIfMissing(
        parsed: HttpUrl,
        builder: HttpUrl.Builder,
        name: String,
        value: String?
    ) {
        val normalized = value?.trim().orEmpty()
        if (normalized.isNotEmpty() && parsed.queryParameter(name).isNullOrEmpty()) {
            builder.addQueryParameter(name, normalized)
        }
    }

    /**
     * Anything other than "false" (trimmed, any case) means error, including null and an empty
     * string; " FALSE " gives false.
     */
    fun shouldShowErrorState(result: String?): Boolean =
        !result?.trim().equals("false", ignoreCase = true)

    /**
     * Joins the fields with "|" labels, with null ids written as empty. The position and the
     * authenticated URL are part of the key, so the same item at another position, or with a new
     * token, gets a different key.
     */
    fun cacheKey(
        item: HomeRecommendedRecordingSceneItem,
        position: Int,
        authenticatedUrl: String?
    ): String =
        buildString {
            append("sceneItemId=").append(item.sceneItemId ?: "")
            append("|id=").append(item.id ?: "")
            append("|group=").append(item.sceneGroupId ?: "")
            append("|title=").append(item.title.trim())
            append("|preview=").append(item.previewUrl?.trim().orEmpty())
            append("|position=").append(position)
            append("|url=").append(authenticatedUrl?.trim().orEmpty())
        }
}
