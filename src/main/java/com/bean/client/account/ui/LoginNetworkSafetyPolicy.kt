/*
 * Prefers SMS over one-key login once the proxy host has any non-blank text.
 */
package com.bean.client.account.ui

object LoginNetworkSafetyPolicy {
    fun shouldUseSmsInsteadOfOneKey(proxyHost: String?): Boolean =
        !proxyHost.isNullOrBlank()
}
