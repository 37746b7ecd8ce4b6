/*
 * Holds push credentials, which count as ready only when both key and secret are non-blank.
 */
package com.bean.client.data.remote

data class AliyunPushSecureConfig(
    val appKey: String = "",
    val appSecret: String = "",
) {
    val ready: Boolean get() = appKey.isNotBlank() && appSecret.isNotBlank()
}
