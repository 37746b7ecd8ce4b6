/*
 * Names of the custom HTTP request headers that describe the app, device, locale, network and a
 * per-request ID. Only the names are held here; the values are set wherever the headers are
 * written.
 */
package com.bean.client.data.remote

object ClientHeaders {
    const val PLATFORM = "X-Platform"
    const val APP_NAME = "X-App-Name"
    const val APP_ID = "X-App-Id"
    const val CHANNEL = "X-Channel"
    const val APP_VERSION = "X-App-Version"
    const val APP_BUILD = "X-App-Build"
    const val COUNTRY = "X-Country"
    const val LOCALE = "X-Locale"
    const val TIMEZONE = "X-Timezone"
    const val DEVICE_MODEL = "X-Device-Model"
    const val DEVICE_ID = "X-Device-Id"
    const val OS_VERSION = "X-OS-Version"
    const val IS_JAILBROKEN = "X-Is-Jailbroken"
    const val IS_SIMULATOR = "X-Is-Simulator"
    const val ALIYUN_PUSH_DEVICE_ID = "X-Aliyun-Push-Device-Id"
    const val REQUEST_ID = "X-Request-Id"
    const val NETWORK_TYPE = "X-Network-Type"
}
