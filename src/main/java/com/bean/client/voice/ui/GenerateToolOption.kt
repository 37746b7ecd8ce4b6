package com.bean.client.voice.ui

/**
 * One choice with an id, display text and a default flag.
 */
data class GenerateToolOption(
    val id: String,
    val title: String,
    val description: String,
    val defaultSelected: Boolean
)
