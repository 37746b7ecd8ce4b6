/*
 * The two responses the main shell has when voice entry needs a login.
 */
package com.bean.client.ui.main

internal enum class MainShellLoginNavigationAction {
    OPEN_LOGIN,
    SHOW_MESSAGE
}
