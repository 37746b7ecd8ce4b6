/*
 * Pairs an image URL with its aspect ratio; either may be null.
 */
package com.bean.client.data.remote.dto

data class AppHomeImageDto(
    val url: String?,
    val aspectRatio: Double?
)
