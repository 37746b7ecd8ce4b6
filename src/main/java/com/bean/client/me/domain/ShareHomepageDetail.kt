package com.bean.client.me.domain

/**
 * 分享主页详情
 */
data class ShareHomepageDetail(
    val created: Boolean? = null,
    val homepageName: String? = null,
    val homepageDomain: String? = null,
    val canModifyHomepageName: Boolean? = null,
    val homepageNameModified: Boolean? = null,
    val homepageNameModifyCount: Int? = null,
    val homepageNameRemainingModifyCount: Int? = null,
    val totalShareCount: Long? = null,
    val totalOpenCount: Long? = null,
    val totalPvCount: Long? = null,
    val totalUvCount: Long? = null,
    val totalEffectiveViewCount: Long? = null,
    val totalEffectiveUvCount: Long? = null,
    val webExposureRate: Double? = null,
    val totalAppDownloadCount: Long? = null,
    val totalResourceDownloadCount: Long? = null,
    val shareRecords: List<ShareRecord> = emptyList(),
)
