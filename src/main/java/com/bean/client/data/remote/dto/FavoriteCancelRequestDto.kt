/*
 * Body for cancelling a favorite, identified by type and reference id.
 */
package com.bean.client.data.remote.dto

data class FavoriteCancelRequestDto(
  val targetType: String,
  val targetRefId: String,
)
