/*
 * Holds a share homepage's name, domain and rename-limit fields, each nullable and null by
 * default.
 */
package com.bean.client.me.domain

data class ShareHomepageSetupData(
    val homepageName: String? = null,
    val homepageDomain: String? = null,
    val canModifyHomepageName: Boolean? = null,
    val homepageNameModified: Boolean? = null,
    val homepageNameModifyCount: Int? = null,
    val homepageNameRemainingModifyCount: Int? = null,
)
