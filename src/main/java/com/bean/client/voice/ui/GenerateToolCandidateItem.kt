package com.bean.client.voice.ui

/**
 * One selectable candidate keyed by assetRefId; localImageResId defaults to null.
 */
data class GenerateToolCandidateItem(
    val assetRefId: String,
    val title: String,
    val imageUrl: String?,
    val previewImageUrls: List<String>,
    val tags: List<String>,
    val rank: Int?,
    val defaultSelected: Boolean,
    val localImageResId: Int? = null
)
