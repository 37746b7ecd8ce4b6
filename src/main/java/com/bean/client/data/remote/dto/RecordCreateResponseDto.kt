/*
 * Reply to creating a record, holding the new record's id, which may be null.
 */
package com.bean.client.data.remote.dto

data class RecordCreateResponseDto(
    val recordId: String?,
)
