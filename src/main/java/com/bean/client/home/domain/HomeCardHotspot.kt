/*
 * A hotspot pairs a nullable frame with a nullable action string.
 */
package com.bean.client.home.domain

data class HomeCardHotspot(
    val frame: HomeCardHotspotFrame?,
    val action: String?
)
