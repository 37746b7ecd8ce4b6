/*
 * Holds optional Umeng settings, each null unless given.
 */
package com.bean.client.data.remote.dto

data class ThirdPartyUmengConfigDto(
    val androidKey: String? = null,
    val androidChannel: String? = null,
    val channel: String? = null,
)
