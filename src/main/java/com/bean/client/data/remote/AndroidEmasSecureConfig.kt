/*
 * Holds EMAS credentials; APM readiness needs push readiness plus a non-blank RSA secret.
 */
package com.bean.client.data.remote

data class AndroidEmasSecureConfig(
    val appKey: String = "",
    val appSecret: String = "",
    val appRsaSecret: String = "",
) {
    val pushReady: Boolean get() = appKey.isNotBlank() && appSecret.isNotBlank()
    val apmReady: Boolean get() = pushReady && appRsaSecret.isNotBlank()
}
