/*
 * First login surface: one-key pending, or the SMS form already visible.
 */
package com.bean.client.account.ui

enum class LoginPreferredEntrySurface {
    ONE_KEY_PENDING,
    SMS_VISIBLE,
}
