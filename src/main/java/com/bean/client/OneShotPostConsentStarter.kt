/*
 * Runs a start action at most once, and only once consent is accepted.
 */
package com.bean.client

import java.util.concurrent.atomic.AtomicBoolean

internal class OneShotPostConsentStarter {
    private val started = AtomicBoolean(false)

    fun startIfAllowed(consentAccepted: Boolean, start: () -> Unit): Boolean {
        if (!consentAccepted) return false
        // Returns true only for the one call that ran start; refused consent leaves the flag
        // unset.
        if (!started.compareAndSet(false, true)) return false
        start()
        return true
    }
}
