/*
 * Data holder for one tool card's text, theme color, icon and visible prompts, plus option lists
 * that default to empty.
 */
package com.bean.client.voice.ui

data class GenerateToolType(
    val tool: String,
    val cardType: String,
    val title: String,
    val subtitle: String,
    val templateText: String,
    val themeColor: String,
    val iconType: String,
    val visiblePrompts: List<String>,
    val informationDensityOptions: List<GenerateToolOption> = emptyList(),
    val aspectRatioOptions: List<GenerateToolOption> = emptyList()
)
