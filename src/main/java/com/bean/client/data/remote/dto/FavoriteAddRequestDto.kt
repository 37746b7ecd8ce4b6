/*
 * Body for adding a favorite; source defaults to APP_EXPLORE.
 */
package com.bean.client.data.remote.dto

data class FavoriteAddRequestDto(
  val targetType: String,
  val targetRefId: String,
  val source: String = "APP_EXPLORE",
  val sourceSnapshotId: Int? = null,
)
