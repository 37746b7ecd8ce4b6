/*
 * Next steps after one-key login ends, as LoginOneKeyResultPolicy maps results.
 */
package com.bean.client.account.ui

enum class LoginOneKeyExitAction {
    SHOW_SMS,
    DISMISS_LOGIN,
    RESTORE_ONE_KEY,
}
