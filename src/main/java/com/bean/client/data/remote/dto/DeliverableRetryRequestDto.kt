/*
 * Request body naming the deliverable and the card type to retry.
 */
package com.bean.client.data.remote.dto

data class DeliverableRetryRequestDto(
    val deliverableId: String,
    val cardType: String
)
