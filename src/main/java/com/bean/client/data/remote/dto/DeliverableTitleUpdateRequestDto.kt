/*
 * Request body pairing a deliverable id with its new title.
 */
package com.bean.client.data.remote.dto

data class DeliverableTitleUpdateRequestDto(
    val deliverableId: String,
    val title: String
)
