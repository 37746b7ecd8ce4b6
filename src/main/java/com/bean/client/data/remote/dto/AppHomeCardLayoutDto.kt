/*
 * Holds two nullable layout values, but only fullBleedTop has a default, so callers must always
 * pass overlapTop.
 */
package com.bean.client.data.remote.dto

data class AppHomeCardLayoutDto(
    val overlapTop: Double?,
    val fullBleedTop: Boolean? = null
)
