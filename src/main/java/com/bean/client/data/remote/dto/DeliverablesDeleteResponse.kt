/*
 * Reply for deleting deliverables, with the result held in a nullable Boolean entity beside status
 * fields.
 */
package com.bean.client.data.remote.dto

data class DeliverablesDeleteResponse(
    val code: String?,
    val entity: Boolean?,
    val msg: String?,
    val success: Boolean?
)
