/*
 * Wraps a code, message, success flag and one nullable summary entity.
 */
package com.bean.client.data.remote.dto

data class RecordsSummaryResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: RecordsSummaryEntityDto?,
)
