/*
 * Normalizes a deliverable's source text for display. It wraps the body after a leading 来自 in 「」
 * and drops a trailing .ppt, .pptx or .pdf extension, ignoring case.
 */
package com.bean.client.deliverables

object DeliverableSourceFormatter {
    private val CHINESE_QUOTED_SOURCE = Regex("^来自「(.+?)」(.*)$")
    private val GENERATED_EXTENSION_SUFFIX = Regex("(?i)\\.(pptx?|pdf)\\s*$")

    fun sourceLabel(sourceText: String?, recordId: String?): String {
        val explicit = formatSourceText(sourceText)
        if (explicit.isNotEmpty()) return explicit
        // Explicit source text wins. Otherwise a non-blank recordId gives the fixed 来自录音 label,
        // and anything else gives an empty string.
        return if (recordId?.trim()?.isNotEmpty() == true) "来自录音" else ""
    }

    fun formatSourceText(value: String?): String {
        val trimmed = value?.trim().orEmpty()
        if (trimmed.isEmpty()) return ""

        // Example: 来自「Q3.pptx」 notes becomes 来自「Q3」 notes. The lazy group ends at the first 」 and
        // the suffix is kept as is.
        CHINESE_QUOTED_SOURCE.matchEntire(trimmed)?.let { match ->
            val body = stripGeneratedExtension(match.groupValues[1])
            val suffix = match.groupValues[2]
            return "来自「$body」$suffix"
        }

        // The unbracketed form gets brackets added: 来自 Q3.PDF becomes 来自「Q3」. A bare 来自 is
        // returned unchanged.
        if (trimmed.startsWith("来自")) {
            val body = trimmed.removePrefix("来自").trim()
            if (body.isEmpty()) return trimmed
            return "来自「${stripGeneratedExtension(body)}」"
        }

        return stripGeneratedExtension(trimmed)
    }

    private fun stripGeneratedExtension(value: String): String =
        value.trim().replace(GENERATED_EXTENSION_SUFFIX, "")
}
