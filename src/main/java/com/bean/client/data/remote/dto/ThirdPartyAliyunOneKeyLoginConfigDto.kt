/*
 * Carries three nullable string settings, each defaulting to null, so constructing it with no
 * arguments is valid.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyAliyunOneKeyLoginConfigDto(
    val secret: String? = null,
    val sdkInfo: String? = null,
    val backendPath: String? = null
)
