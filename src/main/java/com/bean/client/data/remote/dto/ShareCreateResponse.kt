/*
 * Models a share-creation reply whose result may come under either of two fields.
 */
package com.bean.client.data.remote.dto

data class ShareCreateResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: ShareCreateEntityDto? = null,
    val data: ShareCreateEntityDto? = null
) {
    /**
     * Returns entity when present, otherwise data, and null when both are absent.
     */
    fun payload(): ShareCreateEntityDto? = entity ?: data
}
