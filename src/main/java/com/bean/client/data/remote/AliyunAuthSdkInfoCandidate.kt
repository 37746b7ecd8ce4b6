/*
 * Holds one candidate value with its source label, raw character count and duplicate flag.
 */
package com.bean.client.data.remote

data class AliyunAuthSdkInfoCandidate(
    val source: String,
    val value: String,
    val rawChars: Int,
    val duplicated: Boolean,
)
