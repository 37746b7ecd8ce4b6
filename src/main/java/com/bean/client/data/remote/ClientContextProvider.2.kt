package com.bean.client.data.remote

/**
 * Control characters other than tab become spaces, then runs of spaces collapse to one.
 */
fun String.httpHeaderValue(): String {
    return trim()
        .map { char -> if (char == '\t' || char.code >= 0x20 && char.code != 0x7f) char else ' ' }
        .joinToString(separator = "")
        .replace(Regex(" {2,}"), " ")
        .trim()
}

/**
 * Non-ASCII characters become '_'; a blank result returns fallback.
 */
fun String.asciiHeaderValue(fallback: String = "unknown"): String {
    return httpHeaderValue()
        .map { char -> if (char == '\t' || char.code in 0x20..0x7e) char else '_' }
        .joinToString(separator = "")
        .trim()
        .ifBlank { fallback }
}
