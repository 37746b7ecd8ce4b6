/*
 * Wraps the bearer token that authorizes recording requests.
 */
package com.bean.client.records.domain

data class RecordingAuthContext(
    val bearerToken: String
)
