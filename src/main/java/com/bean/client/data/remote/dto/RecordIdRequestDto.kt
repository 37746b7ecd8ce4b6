/*
 * Request body carrying a single, required, non-null record id.
 */
package com.bean.client.data.remote.dto

data class RecordIdRequestDto(
    val recordId: String,
)
