/*
 * Holds a retry reply whose body may arrive under entity or data; entity wins when both are set.
 */
package com.bean.client.data.remote.dto

data class DeliverablesRetryResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val data: DeliverablesRetryDataDto?,
    val entity: DeliverablesRetryDataDto?,
    val success: Boolean?
) {
    fun payload(): DeliverablesRetryDataDto? = entity ?: data

    /**
     * A trimmed code of "10000" or "200", or success true, counts as success.
     */
    fun isBusinessSuccess(): Boolean =
        code?.trim() == "10000" || code?.trim() == "200" || success == true

    fun failureMessage(fallback: String): String =
        msg?.trim().takeUnless { it.isNullOrEmpty() } ?: message?.trim().takeUnless { it.isNullOrEmpty() } ?: fallback
}
