/*
 * Holds a key and a channel, and counts as ready once the key is non-blank, whatever the channel.
 */
package com.bean.client.data.remote

data class UmengSecureConfig(
    val androidKey: String = "",
    val androidChannel: String = DEFAULT_CHANNEL,
) {
    val ready: Boolean
        get() = androidKey.isNotBlank()

    companion object {
        const val DEFAULT_CHANNEL = "android"
    }
}
