/*
 * Builds the display text of a prompt: both inputs are trimmed, a blank prompt gives "", and a
 * blank prefix gives the bare prompt.
 */
package com.bean.client.voice.ui

object GeneratePromptPlaceholderFormatter {
    fun displayPrompt(prompt: String, prefix: String): String {
        val normalizedPrompt = prompt.trim()
        if (normalizedPrompt.isBlank()) return ""
        val normalizedPrefix = prefix.trim()
        if (normalizedPrefix.isBlank()) return normalizedPrompt
        // A full-width colon is added unless the prefix already ends in a colon: "Idea" and "Draw"
        // give Idea：“Draw”.
        val suffix = if (normalizedPrefix.endsWith("：") || normalizedPrefix.endsWith(":")) "" else "："
        return "$normalizedPrefix$suffix“$normalizedPrompt”"
    }
}
