/*
 * Submission outcome; message is null on success, failure text otherwise.
 */
package com.bean.client.data.sms

data class SmsNotificationSubmitResult(
    val success: Boolean,
    val message: String?,
)
