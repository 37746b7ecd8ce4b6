/*
 * Homepage setup outcome. The repository leaves message null on success.
 */
package com.bean.client.home.data

data class ShareHomepageSetupResult(
    val success: Boolean,
    val message: String?
)
