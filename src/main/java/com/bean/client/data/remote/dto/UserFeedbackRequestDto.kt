/*
 * Feedback submission body; only content and contact way are required, and every other field
 * defaults to null.
 */
package com.bean.client.data.remote.dto

data class UserFeedbackRequestDto(
    // 反馈正文。
    val content: String,
    // 联系方式。
    val contactWay: String,
    // 反馈入口。
    val entryType: String? = null,
    // 来源页面。
    val sourcePage: String? = null,
    val clientTraceId: String? = null,
    // 端侧扩展字段。
    val extraJson: Map<String, Any>? = null,
    // 联系邮箱。
    val contactEmail: String? = null,
    // 联系手机号。
    val contactPhone: String? = null
)
