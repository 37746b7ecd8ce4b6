/*
 * Picks the first login surface from the preferred entry's mode. One-key mode starts as pending,
 * and SMS-code mode shows the SMS form at once.
 */
package com.bean.client.account.ui

object LoginPreferredEntrySurfacePolicy {
    fun initialSurface(entry: PreferredLoginEntry): LoginPreferredEntrySurface =
        when (entry.mode) {
            LoginEntryMode.ONE_KEY -> LoginPreferredEntrySurface.ONE_KEY_PENDING
            LoginEntryMode.SMS_CODE -> LoginPreferredEntrySurface.SMS_VISIBLE
        }
}
