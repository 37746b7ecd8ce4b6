/*
 * Chooses the push credentials for the SDK. It uses the androidEmas app key and secret when that
 * block reports pushReady, and otherwise the aliyunPush block unchanged.
 */
package com.bean.client.push

import com.bean.client.data.remote.AliyunPushSecureConfig
import com.bean.client.data.remote.ThirdPartySecureConfig

internal object AliyunPushSdkConfigResolver {
    fun resolve(config: ThirdPartySecureConfig): ResolvedAliyunPushSdkConfig =
        if (config.androidEmas.pushReady) {
            // Only appKey and appSecret are copied into a new config, and source names the branch
            // that was taken.
            ResolvedAliyunPushSdkConfig(
                config = AliyunPushSecureConfig(
                    appKey = config.androidEmas.appKey,
                    appSecret = config.androidEmas.appSecret
                ),
                source = "androidEmas"
            )
        } else {
            ResolvedAliyunPushSdkConfig(
                config = config.aliyunPush,
                source = "aliyunPush"
            )
        }
}
