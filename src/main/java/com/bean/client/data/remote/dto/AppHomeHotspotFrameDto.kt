/*
 * Holds a hotspot's position and size as four nullable doubles.
 */
package com.bean.client.data.remote.dto

data class AppHomeHotspotFrameDto(
    val x: Double?,
    val y: Double?,
    val width: Double?,
    val height: Double?
)
