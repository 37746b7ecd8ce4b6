/*
 * Holds one batch of candidate assets and picks out its usable items once the batch is ready.
 */
package com.bean.client.data.remote.dto

data class DeliverableAssetCandidateBatchDto(
    val status: String?,
    val cardType: String?,
    val batchId: String?,
    val canRefresh: Boolean?,
    val items: List<DeliverableAssetCandidateItemDto>?
) {
    /**
     * Status must trim to exactly READY; items with blank asset ids drop out, and null ranks sort
     * last, e.g. ranks 2, null, 1 become 1, 2, null.
     */
    fun readyItems(): List<DeliverableAssetCandidateItemDto> =
        if (status?.trim() == "READY") {
            (items ?: emptyList())
                .filter { it.assetRefId.orEmpty().trim().isNotEmpty() }
                .sortedBy { it.rank ?: Int.MAX_VALUE }
        } else {
            emptyList()
        }
}
