/*
 * Reply whose entity lists the deliverable types; every field may be null.
 */
package com.bean.client.data.remote.dto

data class DeliverableTypesResponse(
    val code: String?,
    val message: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: List<DeliverableTypeItemDto>?
)
