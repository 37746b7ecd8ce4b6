/*
 * Pairs a guide item title with an image URL that may be absent.
 */
package com.bean.client.home.domain

data class HomeReportGuideItem(
    val title: String,
    val imageUrl: String?
)
