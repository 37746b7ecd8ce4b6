/*
 * Login entry modes that LoginEntryModePolicy chooses between.
 */
package com.bean.client.account.ui

enum class LoginEntryMode {
    ONE_KEY,
    SMS_CODE
}
