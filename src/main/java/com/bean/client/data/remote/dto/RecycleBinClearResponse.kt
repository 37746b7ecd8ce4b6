/*
 * Reads a clear reply whose payload may sit under entity or data, then judges success and message.
 */
package com.bean.client.data.remote.dto

data class RecycleBinClearResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: RecycleBinClearEntityDto?,
    val data: RecycleBinClearEntityDto? = null,
) {
    fun payload(): RecycleBinClearEntityDto? = entity ?: data

    /**
     * Either test suffices: with success null, code " 200 " still passes after trimming.
     */
    fun isBusinessSuccess(): Boolean =
        success == true || code?.trim() == "10000" || code?.trim() == "200"

    /**
     * Blank or whitespace-only fields are skipped, so message wins, then msg, then code.
     */
    fun businessMessage(defaultMessage: String): String =
        message?.trim().takeUnless { it.isNullOrEmpty() }
            ?: msg?.trim().takeUnless { it.isNullOrEmpty() }
            ?: code?.trim().takeUnless { it.isNullOrEmpty() }
            ?: defaultMessage
}
