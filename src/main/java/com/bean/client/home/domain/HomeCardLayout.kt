/*
 * Card layout options, where overlapTop is null when not given.
 */
package com.bean.client.home.domain

data class HomeCardLayout(
    val overlapTop: Double? = null
)
