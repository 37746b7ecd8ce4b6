package com.bean.client.monkey

/** The server's answer to a Tracie events upload. */
data class TracieUploadResult(
    val accepted: Int,
    val nextCursor: String,
)
