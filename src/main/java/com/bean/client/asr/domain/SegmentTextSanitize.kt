package com.bean.client.asr.domain

private val LEAD_PUNCT = Regex("^[\\s\\u3000，。．、;；:：!！?？,.…\\-—·~～\"'\"「」『』【】（）()\\[\\]《》〈〉]+")

fun sanitizeLiveTranslation(input: String): String {
    if (input.isEmpty()) return input
    // Removes trailing 。 and . characters, then trims whitespace.
    return input.trimEnd().trimEnd('。', '.').trim()
}

fun stripSegmentLeadingPunctuation(input: String): String {
    if (input.isEmpty()) return input
    var s = input
    // Repeat until no leading punctuation is left.
    while (true) {
        val next = LEAD_PUNCT.replaceFirst(s, "")
        if (next == s) return s
        s = next
    }
}
