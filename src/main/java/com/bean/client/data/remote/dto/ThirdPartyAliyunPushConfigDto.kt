/*
 * Holds two nullable strings; both default to null, which allows construction with no arguments.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyAliyunPushConfigDto(
    val appKey: String? = null,
    val appSecret: String? = null
)
