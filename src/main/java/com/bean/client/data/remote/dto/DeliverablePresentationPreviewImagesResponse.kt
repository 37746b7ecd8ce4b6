/*
 * Wraps the preview-image reply, whose payload may arrive under either entity or data.
 */
package com.bean.client.data.remote.dto

data class DeliverablePresentationPreviewImagesResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val entity: DeliverablePresentationPreviewImagesDto?,
    val data: DeliverablePresentationPreviewImagesDto?,
    val success: Boolean?
) {
    /**
     * Returns entity when it is non-null, otherwise data, and null when both are missing.
     */
    fun pageEntity(): DeliverablePresentationPreviewImagesDto? = entity ?: data
}
