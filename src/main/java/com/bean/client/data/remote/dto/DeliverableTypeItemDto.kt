/*
 * Describes one deliverable type: its display texts, theme colour and icon, its visible prompts,
 * and the option lists for information density and aspect ratio.
 */
package com.bean.client.data.remote.dto

data class DeliverableTypeItemDto(
    val cardType: String?,
    val title: String?,
    val subtitle: String?,
    val templateText: String?,
    val themeColor: String?,
    val iconType: String?,
    val visiblePrompts: List<String>?,
    val informationDensityOptions: List<DeliverableGenerationOptionItemDto>?,
    val aspectRatioOptions: List<DeliverableGenerationOptionItemDto>?
)
