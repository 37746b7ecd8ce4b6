/*
 * Two nullable strings default to null, so leaving one out of the constructor gives null rather
 * than an empty string.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyFeishuConfigDto(
    val appId: String? = null,
    val appScheme: String? = null
)
