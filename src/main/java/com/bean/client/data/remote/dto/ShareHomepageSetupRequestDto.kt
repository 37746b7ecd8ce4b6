/*
 * Request payload that needs a homepage name; useSubdomain may stay null.
 */
package com.bean.client.data.remote.dto

data class ShareHomepageSetupRequestDto(
    val homepageName: String,
    val useSubdomain: Boolean? = null,
)
