/*
 * Response envelope with status code, message, success flag and a list of default-copy items.
 */
package com.bean.client.data.remote.dto

data class DeliverableDefaultCopyResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: List<DeliverableDefaultCopyItemDto>?
)
