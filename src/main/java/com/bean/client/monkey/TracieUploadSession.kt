package com.bean.client.monkey

/** A joined Tracie debug-log session: where to upload and with which token (see TracieLogClient.join). */
data class TracieUploadSession(
    val baseUrl: String,
    val sessionId: String,
    val uploadToken: String,
    val uploadTokenExpiresAt: String,
)
