/*
 * Config may arrive under either entity or data, and message text under message or msg; every
 * field is nullable.
 */
package com.bean.client.data.remote.dto

data class DeliverableGenerationConfigResponse(
    val code: String?,
    val message: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: DeliverableGenerationConfigDto?,
    val data: DeliverableGenerationConfigDto?
)
