/*
 * Immutable text content and an action string for a promotional card.
 */
package com.bean.client.home.domain

data class HomeFirstRecordingPromo(
    val badgeText: String,
    val title: String,
    val description: String,
    val buttonTitle: String,
    val action: String
)
