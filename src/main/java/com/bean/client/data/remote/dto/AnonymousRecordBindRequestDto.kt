/*
 * Carries one required, non-null record identifier, and data class equality compares only that
 * string.
 */
package com.bean.client.data.remote.dto

data class AnonymousRecordBindRequestDto(
    val recordId: String
)
