/*
 * Carries one required, non-null device identifier, so two instances are equal whenever their
 * strings match.
 */
package com.bean.client.data.remote.dto

data class AnonymousSessionClearRequestDto(
    val deviceId: String
)
