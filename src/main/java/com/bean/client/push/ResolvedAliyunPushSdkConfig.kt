/*
 * Pairs a resolved push SDK configuration with a label naming its source.
 */
package com.bean.client.push

import com.bean.client.data.remote.AliyunPushSecureConfig

data class ResolvedAliyunPushSdkConfig(
    val config: AliyunPushSecureConfig,
    val source: String
)
