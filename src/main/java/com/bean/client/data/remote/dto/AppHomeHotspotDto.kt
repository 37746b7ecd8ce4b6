/*
 * Pairs a frame with an action string; both are nullable but have no defaults, so each must be
 * passed.
 */
package com.bean.client.data.remote.dto

data class AppHomeHotspotDto(
    val frame: AppHomeHotspotFrameDto?,
    val action: String?
)
