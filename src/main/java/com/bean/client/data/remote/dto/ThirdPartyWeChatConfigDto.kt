/*
 * Holds optional WeChat settings; all four fields default to null.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyWeChatConfigDto(
    val appId: String? = null,
    val secret: String? = null,
    val universalLink: String? = null,
    val openPlatformEnabled: Boolean? = null,
)
