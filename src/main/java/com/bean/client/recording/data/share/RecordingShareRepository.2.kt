package com.bean.client.recording.data.share

import com.bean.client.data.remote.dto.ShareCreateResponse

internal fun String?.cleanOrFallback(fallback: String): String {
    // Null, empty or whitespace-only input yields the fallback; otherwise the trimmed value is
    // returned.
    return this?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
}

internal fun String.isNetworkUrl(): Boolean {
    return startsWith("http://", ignoreCase = true) ||
        startsWith("https://", ignoreCase = true)
}

internal fun ShareCreateResponse.isBizSuccess(): Boolean {
    val code = code?.trim()
    // Either signal is enough, so success == false still passes on a matching code; code is
    // trimmed first, so " 200 " matches.
    return success == true || code == "10000" || code == "200"
}

internal fun ShareCreateResponse.bizMessage(defaultMessage: String): String {
    // Takes the first non-blank of message, msg, code; e.g. blank message, null msg, code "500"
    // gives "500".
    val raw = message?.trim()?.takeIf { it.isNotEmpty() }
        ?: msg?.trim()?.takeIf { it.isNotEmpty() }
        ?: code?.trim()?.takeIf { it.isNotEmpty() }
        ?: defaultMessage
    return raw.toShareDisplayMessage()
}

internal fun String.isHomepageSetupRequiredMessage(): Boolean {
    val text = trim()
    return text.contains("请先创建我的主页") ||
        text.contains("请先创建个人主页") ||
        (
            text.contains("homepage", ignoreCase = true) &&
                (
                    text.contains("create", ignoreCase = true) ||
                        text.contains("setup", ignoreCase = true) ||
                        text.contains("required", ignoreCase = true)
                    )
            )
}

private fun String.toShareDisplayMessage(): String {
    // Only this server text is replaced with a waiting notice; anything else passes through
    // unchanged.
    return if (contains("h5 dsl result not found", ignoreCase = true)) {
        "AI 正在生成总结，请稍候…"
    } else {
        this
    }
}
