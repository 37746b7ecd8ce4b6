/*
 * Carries a deliverable card's preview images and their count; every field is nullable, so callers
 * must check each one.
 */
package com.bean.client.data.remote.dto

data class DeliverablePresentationPreviewImagesDto(
    val code: String?,
    val deliverableId: String?,
    val recordId: String?,
    val cardType: String?,
    val previewImageCount: Int?,
    val images: List<DeliverablePresentationPreviewImageItemDto>?
)
