/*
 * Outcome of a push registration callback: success, timeout, or a failure that is a duplicate
 * registration when its trimmed code or message matches.
 */
package com.bean.client.push

sealed interface RegisterCallbackResult {
    data object Success : RegisterCallbackResult
    data object Timeout : RegisterCallbackResult
    data class Failed(
        val code: String?,
        val message: String?
    ) : RegisterCallbackResult {
        fun isDuplicateRegister(): Boolean {
            val normalizedCode = code.orEmpty().trim()
            return normalizedCode.equals("PUSH_20110", ignoreCase = true) ||
                message.orEmpty().contains("重复调用")
        }
    }
}
