/*
 * Request body naming the single audio record to delete by its id.
 */
package com.bean.client.data.remote.dto

data class DeleteAudioRecordRequestDto(
    val recordId: String
)
