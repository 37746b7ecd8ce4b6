/*
 * Response holder whose code, message texts and boolean result fields may each be absent.
 */
package com.bean.client.data.remote.dto

data class IndustryOccupationSelectionResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: Boolean? = null,
    val data: Boolean? = null
)
