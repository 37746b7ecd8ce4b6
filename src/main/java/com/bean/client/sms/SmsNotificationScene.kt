/*
 * Lists the SMS notification scenes; each carries the scene string agreed with the backend as its
 * apiValue.
 */
package com.bean.client.sms

/**
 * 短信通知场景枚举。
 *
 * 字段语义：
 * - [apiValue]：后端约定的场景枚举字符串。
 */
enum class SmsNotificationScene(val apiValue: String) {
    ACCOUNT_SECURITY("ACCOUNT_SECURITY"),
    SYNC_EXCEPTION("SYNC_EXCEPTION"),
    RECORD_PROTECTION_ENDED("RECORD_PROTECTION_ENDED"),
    PENDING_VIEW("PENDING_VIEW"),
}
