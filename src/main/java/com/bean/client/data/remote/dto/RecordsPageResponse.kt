/*
 * Envelope for a records page reply, where every field, including the payload, may be null.
 */
package com.bean.client.data.remote.dto

data class RecordsPageResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: RecordsPageEntityDto?
)
