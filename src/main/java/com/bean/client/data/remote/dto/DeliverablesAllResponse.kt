/*
 * Carries a deliverables listing reply whose nullable entity holds the page of items.
 */
package com.bean.client.data.remote.dto

data class DeliverablesAllResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: DeliverablesAllEntityDto?
)
