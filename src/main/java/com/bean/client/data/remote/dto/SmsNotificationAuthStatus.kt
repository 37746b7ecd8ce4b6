/*
 * SMS notification authorization states; UNKNOWN is what the status DTO returns for any
 * unrecognized value.
 */
package com.bean.client.data.remote.dto

enum class SmsNotificationAuthStatus {
    NOT_ASKED,
    ALLOWED,
    DECLINED,
    REVOKED,
    PHONE_UNAVAILABLE,
    UNKNOWN
}
