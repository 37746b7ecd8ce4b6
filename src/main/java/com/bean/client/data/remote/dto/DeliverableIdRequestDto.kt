/*
 * Request body carrying exactly one non-null deliverable id.
 */
package com.bean.client.data.remote.dto

data class DeliverableIdRequestDto(
    val deliverableId: String
)
