/*
 * Response envelope carrying explore filter data.
 */
package com.bean.client.data.remote.dto

data class ExploreFiltersResponse(
  val code: String?,
  val msg: String?,
  val message: String?,
  val success: Boolean?,
  val entity: ExploreFiltersDto?,
  val data: ExploreFiltersDto?,
) {
  /**
   * Uses entity when present, otherwise data; null if both are absent.
   */
  fun filtersEntity(): ExploreFiltersDto? = entity ?: data
}
