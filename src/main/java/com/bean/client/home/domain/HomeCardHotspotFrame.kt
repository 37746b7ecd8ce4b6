/*
 * Rectangle given as x, y, width and height, each of which may be null on its own.
 */
package com.bean.client.home.domain

data class HomeCardHotspotFrame(
    val x: Double?,
    val y: Double?,
    val width: Double?,
    val height: Double?
)
