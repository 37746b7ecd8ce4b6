/*
 * Wraps the query page entity with a code, a message and a success flag, all nullable.
 */
package com.bean.client.data.remote.dto

data class DeliverablesQueryResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: DeliverablesQueryEntityDto?
)
