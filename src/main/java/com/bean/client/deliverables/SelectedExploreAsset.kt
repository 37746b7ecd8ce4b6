/*
 * Identifies a selected explore asset by card type, reference id and snapshot.
 */
package com.bean.client.deliverables

data class SelectedExploreAsset(
  val cardType: String,
  val assetRefId: String,
  val sourceSnapshotId: Int
)
