/*
 * Feedback submission reply; it carries both msg and message, and either may be null.
 */
package com.bean.client.data.remote.dto

data class UserFeedbackResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: UserFeedbackEntityDto?
)
