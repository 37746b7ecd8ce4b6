/*
 * Decides when a logged-in user is asked to bind a phone, and checks entered mobile numbers after
 * normalising them.
 */
package com.bean.client.home.ui

object HomePhoneBindingPromptPolicy {
    private val PHONE_CN = Regex("^1[3-9]\\d{9}$")

    fun shouldShowPrompt(
        hasLoginSession: Boolean,
        phone: Any?,
        skipped: Boolean,
        completed: Boolean,
        visible: Boolean
    ): Boolean {
        return hasLoginSession &&
            !hasBoundPhone(phone) &&
            !skipped &&
            !completed &&
            !visible
    }

    /**
     * Any value counts as bound unless it is null, blank after trimming, or the text "null" in any
     * letter case.
     */
    fun hasBoundPhone(phone: Any?): Boolean {
        return phone
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) } != null
    }

    /**
     * Strips non-digits, then removes a leading 86 from 13 digits or a leading 0 from 12, and
     * otherwise keeps the last 11; "+86 139-1234-5678" becomes 13912345678.
     */
    fun normalizeChinesePhone(raw: String): String {
        val digits = raw.trim().filter(Char::isDigit)
        if (digits.length == 13 && digits.startsWith("86")) {
            return digits.drop(2)
        }
        if (digits.length == 12 && digits.startsWith("0")) {
            return digits.drop(1)
        }
        return if (digits.length >= 11) digits.takeLast(11) else digits
    }

    fun isValidChinesePhone(raw: String): Boolean {
        return PHONE_CN.matches(normalizeChinesePhone(raw))
    }
}
