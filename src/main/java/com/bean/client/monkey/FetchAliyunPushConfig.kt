/*
 * Refreshes third-party secure config through a repository built from the MetaApiService in
 * AppGraph and the product runtime decoder. It then passes the result to
 * AliyunPushSdkConfigResolver and returns only its config. Errors from refresh or resolve are not
 * caught here and reach the caller.
 */
package com.bean.client.monkey

import com.bean.client.AppGraph
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.AliyunPushSecureConfig
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.push.AliyunPushSdkConfigResolver

suspend fun fetchAliyunPushConfig(): AliyunPushSecureConfig {
    val refreshed = ThirdPartySecureConfigRepository(
        AppGraph.service(MetaApiService::class.java),
        "",
        ProductCommonRuntimeConfig.newThirdPartySecureConfigDecoder()
    ).refresh()
    return AliyunPushSdkConfigResolver.resolve(refreshed).config
}
