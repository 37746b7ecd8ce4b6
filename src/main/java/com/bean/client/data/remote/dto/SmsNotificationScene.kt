/*
 * Lists the SMS notification scenes; apiValue holds the string sent to the API, which here matches
 * each constant's name.
 */
package com.bean.client.data.remote.dto

enum class SmsNotificationScene(val apiValue: String) {
    ACCOUNT_SECURITY("ACCOUNT_SECURITY"),
    SYNC_EXCEPTION("SYNC_EXCEPTION"),
    RECORD_PROTECTION_ENDED("RECORD_PROTECTION_ENDED"),
    PENDING_VIEW("PENDING_VIEW")
}
