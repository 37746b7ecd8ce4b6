/*
 * Groups three nullable strings with null defaults, and the generated equals compares all three
 * fields.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyAndroidEmasConfigDto(
    val appKey: String? = null,
    val appSecret: String? = null,
    val appRsaSecret: String? = null
)
