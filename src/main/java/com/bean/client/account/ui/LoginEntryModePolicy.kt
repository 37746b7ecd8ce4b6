/*
 * Maps a SIM snapshot to a preferred login mode and SIM selection, checking conditions in a fixed
 * priority order.
 */
package com.bean.client.account.ui

internal object LoginEntryModePolicy {
    fun resolve(snapshot: LoginSimSnapshot): PreferredLoginEntry {
        // Mobile data off wins over every SIM fact, even an available primary subscription.
        if (!snapshot.mobileDataEnabled) {
            return PreferredLoginEntry(
                mode = LoginEntryMode.SMS_CODE,
                simSelection = LoginSimSelection.NONE,
            )
        }
        if (snapshot.primarySubscriptionAvailable) {
            return PreferredLoginEntry(
                mode = LoginEntryMode.ONE_KEY,
                simSelection = LoginSimSelection.PRIMARY_SUBSCRIPTION,
            )
        }
        // Reached only without a primary subscription; e.g. insertedSimCount 1 gives ONE_KEY on
        // the default device SIM.
        if (snapshot.insertedSimCount > 0) {
            return PreferredLoginEntry(
                mode = LoginEntryMode.ONE_KEY,
                simSelection = LoginSimSelection.DEFAULT_DEVICE_SIM,
            )
        }
        // Data is on but no SIM is inserted.
        return PreferredLoginEntry(
            mode = LoginEntryMode.SMS_CODE,
            simSelection = LoginSimSelection.NONE,
        )
    }
}
