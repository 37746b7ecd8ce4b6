/*
 * Request body that pairs a record id with the title it should now carry.
 */
package com.bean.client.data.remote.dto

data class RecordTitleUpdateRequestDto(
    val recordId: String,
    val title: String
)
