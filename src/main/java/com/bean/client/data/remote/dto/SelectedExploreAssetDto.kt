/*
 * Holds the card type, asset reference id and source snapshot id of a selected explore asset; any
 * of them may be null.
 */
package com.bean.client.data.remote.dto

data class SelectedExploreAssetDto(
    val cardType: String?,
    val assetRefId: String?,
    val sourceSnapshotId: Int?
)
