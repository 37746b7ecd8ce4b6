/*
 * Holds one metric's key, icon URL and display texts as nullable strings.
 */
package com.bean.client.data.remote.dto

/**
 * Every field defaults to null, so callers may pass any subset by name.
 */
data class AppHomeMetricDto(
    val key: String? = null,
    val iconUrl: String? = null,
    val title: String? = null,
    val value: String? = null,
    val unit: String? = null,
    val description: String? = null,
    val label: String? = null,
    val helpText: String? = null
)
