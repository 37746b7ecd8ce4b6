/*
 * Pairs a card type string with layout and payload objects, and every field defaults to null.
 */
package com.bean.client.data.remote.dto

data class AppHomeCardDto(
    val type: String? = null,
    val layout: AppHomeCardLayoutDto? = null,
    val payload: AppHomePayloadDto? = null
)
