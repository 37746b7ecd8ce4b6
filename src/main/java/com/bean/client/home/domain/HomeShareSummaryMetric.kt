/*
 * Holds one share metric, keyed by a string, with its value kept as text and optional help text.
 */
package com.bean.client.home.domain

data class HomeShareSummaryMetric(
    val key: String,
    val title: String,
    val value: String,
    val helpText: String?
)
