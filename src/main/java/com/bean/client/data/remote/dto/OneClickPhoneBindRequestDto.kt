/*
 * Request body with an access token and optional outId for one-click phone binding.
 */
package com.bean.client.data.remote.dto

data class OneClickPhoneBindRequestDto(
    val accessToken: String,
    val outId: String? = null
)
