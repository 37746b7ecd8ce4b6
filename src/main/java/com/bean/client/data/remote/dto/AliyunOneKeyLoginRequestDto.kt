/*
 * Carries an accessToken and an outId, both required non-null strings.
 */
package com.bean.client.data.remote.dto

data class AliyunOneKeyLoginRequestDto(
    val accessToken: String,
    val outId: String
)
