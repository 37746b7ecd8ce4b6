/*
 * Holds one guide metric, an integer value with its description and label text.
 */
package com.bean.client.home.domain

data class HomeReportGuideMetric(
    val value: Int,
    val description: String,
    val label: String
)
