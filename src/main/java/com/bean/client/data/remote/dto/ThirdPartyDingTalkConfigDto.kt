/*
 * Three nullable string fields default to null, so callers must handle any of them being absent.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyDingTalkConfigDto(
    val appKey: String? = null,
    val appId: String? = null,
    val redirectUri: String? = null
)
