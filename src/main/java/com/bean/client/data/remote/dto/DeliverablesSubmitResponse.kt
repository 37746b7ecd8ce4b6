/*
 * Holds a submit reply; success comes from the flag or a trimmed code of "10000" or "200".
 */
package com.bean.client.data.remote.dto

data class DeliverablesSubmitResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?,
    val message: String? = null
) {
    fun isBusinessSuccess(): Boolean =
        success == true || code?.trim() == "10000" || code?.trim() == "200"

    /**
     * A null or blank msg falls through to message, then to fallback.
     */
    fun failureMessage(fallback: String): String =
        msg?.trim().takeUnless { it.isNullOrEmpty() }
            ?: message?.trim().takeUnless { it.isNullOrEmpty() }
            ?: fallback
}
