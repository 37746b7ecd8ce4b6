package com.bean.client.voice.ui

/**
 * Picks one option id: an exact match on the trimmed selectedId, else the first default, else the
 * first option; null only for an empty list.
 */
object GenerateToolOptionSelectionPolicy {
    fun resolve(selectedId: String?, options: List<GenerateToolOption>): String? {
        if (options.isEmpty()) return null
        val normalizedSelectedId = selectedId?.trim().orEmpty()
        return options.firstOrNull { it.id == normalizedSelectedId }?.id
            ?: options.firstOrNull { it.defaultSelected }?.id
            ?: options.first().id
    }
}
