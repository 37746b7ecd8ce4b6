/*
 * Feedback submission result: the server's feedback number and a message.
 */
package com.bean.client.data.remote.dto

data class UserFeedbackEntityDto(
    /**
     * 服务端反馈单号。
     */
    val feedbackId: String?,
    val message: String?
)
