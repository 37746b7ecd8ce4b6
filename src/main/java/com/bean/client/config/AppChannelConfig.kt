package com.bean.client.config

import com.bean.client.BuildConfig

/**
 * The distribution channel reported to crash reporting, APM and analytics. It starts as the build's
 * channel; AppChannelStore.install() replaces it with the channel kept since first launch.
 */
object AppChannelConfig {
    @Volatile
    var channel: String = BuildConfig.CHANNEL
        internal set
}
