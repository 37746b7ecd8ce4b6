/*
 * Records the SIM state seen at login; with no arguments it describes zero SIMs, no primary
 * subscription and mobile data off.
 */
package com.bean.client.account.ui

data class LoginSimSnapshot(
    val insertedSimCount: Int = 0,
    val primarySubscriptionAvailable: Boolean = false,
    val mobileDataEnabled: Boolean = false
)
