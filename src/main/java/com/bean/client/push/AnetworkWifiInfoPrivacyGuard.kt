/*
 * Turns off Wi-Fi info collection in the Anetwork config at most once per process and reports
 * whether it is now off; a failed attempt can be retried.
 */
package com.bean.client.push

import anet.channel.AwcnConfig

import java.util.concurrent.atomic.AtomicBoolean

internal object AnetworkWifiInfoPrivacyGuard {
    private const val TAG = "AnetworkWifiInfoGuard"
    private val applied = AtomicBoolean(false)

    fun disableWifiInfoCollection(): Boolean {
        // Lock-free fast path for later calls; the second check inside synchronized stops two
        // threads from both applying and logging.
        if (applied.get()) return true
        synchronized(this) {
            if (applied.get()) return true
            return runCatching {
                AwcnConfig.setWifiInfoEnable(false)
                // Reads the switch back, so a setter that had no effect counts as a failure,
                // leaves applied false and returns false.
                check(!AwcnConfig.isWifiInfoEnable()) {
                    "Anetwork Wi-Fi info collection switch remained enabled"
                }
            }.onFailure { error ->
                PushDiagnostics.w(
                    TAG,
                    "event=anetwork_wifi_info_guard_failed reason=${PushDiagnostics.sanitize(error.message)}"
                )
            }.onSuccess {
                // Set only after the read-back check passes.
                applied.set(true)
                PushDiagnostics.i(TAG, "event=anetwork_wifi_info_collection_disabled")
            }.isSuccess
        }
    }
}
