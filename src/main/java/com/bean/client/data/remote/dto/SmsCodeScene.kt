/*
 * Purposes an SMS code can be requested for; each apiValue is spelled exactly like its constant's
 * name.
 */
package com.bean.client.data.remote.dto

enum class SmsCodeScene(val apiValue: String) {
    LOGIN("LOGIN"),
    VERIFY_CURRENT_PHONE("VERIFY_CURRENT_PHONE"),
    REBIND_PHONE("REBIND_PHONE"),
    BIND_NEW_PHONE("BIND_NEW_PHONE"),
    OAUTH_RISK_VERIFY_BOUND_PHONE("OAUTH_RISK_VERIFY_BOUND_PHONE")
}
