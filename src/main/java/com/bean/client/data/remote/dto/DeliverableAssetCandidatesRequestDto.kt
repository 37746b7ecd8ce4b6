/*
 * Carries the two non-null values sent when requesting candidates.
 */
package com.bean.client.data.remote.dto

data class DeliverableAssetCandidatesRequestDto(
    val recordId: String,
    val cardType: String
)
