/*
 * Holds one titled summary value with an optional unit.
 */
package com.bean.client.home.domain

data class HomeStableSummaryStat(
    val title: String,
    val value: String,
    val unit: String?
)
