/*
 * Image card data; every field is nullable, and the hotspot defaults to null.
 */
package com.bean.client.home.domain

data class HomeImageCard(
    val image: HomeCardImage?,
    val accessibilityLabel: String?,
    val action: String?,
    val hotspot: HomeCardHotspot? = null
)
