/*
 * A card pairs a type string and an optional layout with a required payload.
 */
package com.bean.client.home.domain

data class HomeCard(
    val type: String,
    val layout: HomeCardLayout? = null,
    val payload: HomeCardPayload
)
