/*
 * Holds WeChat settings. The open platform counts as available when appId is non-blank and the
 * flag is null or true.
 */
package com.bean.client.data.remote

data class WeChatSecureConfig(
    val appId: String = "",
    val universalLink: String = "",
    val openPlatformEnabled: Boolean? = null
) {
    val openPlatformAvailable: Boolean
        get() = appId.isNotBlank() && openPlatformEnabled != false
}
