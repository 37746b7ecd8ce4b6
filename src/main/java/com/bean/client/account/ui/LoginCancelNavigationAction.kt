/*
 * The two ways of leaving the login screen when it is cancelled.
 */
package com.bean.client.account.ui

internal enum class LoginCancelNavigationAction {
    POP_LOGIN,
    SYSTEM_BACK,
}
