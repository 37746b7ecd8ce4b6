/*
 * Lists three SIM choices for login: none, primary subscription, or the device default SIM.
 */
package com.bean.client.account.ui

enum class LoginSimSelection {
    NONE,
    PRIMARY_SUBSCRIPTION,
    DEFAULT_DEVICE_SIM
}
