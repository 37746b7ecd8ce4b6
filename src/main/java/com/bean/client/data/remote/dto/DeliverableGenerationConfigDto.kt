/*
 * Generation settings for a card type: prompt source, prefix and prompt suggestions.
 */
package com.bean.client.data.remote.dto

data class DeliverableGenerationConfigDto(
    val cardType: String?,
    val promptSource: String?,
    val prefix: String?,
    val promptSuggestions: List<String>?
)
