/*
 * Request naming a record or a deliverable; both default to null.
 */
package com.bean.client.data.remote.dto

data class RecordingLoadingRequestDto(
    val recordId: String? = null,
    val deliverableId: String? = null
)
