// Stand-in for Aliyun EMAS APM's ApmOptions (com.aliyun.emas.apm), not served by any registry here.
package com.aliyun.emas.apm

import android.app.Application

class ApmOptions private constructor(
    val application: Application?,
    val appKey: String,
    val appSecret: String,
    val appRsaSecret: String,
    val components: List<Class<*>>,
    val channel: String?,
    val debug: Boolean,
) {
    class Builder {
        private var application: Application? = null
        private var appKey = ""
        private var appSecret = ""
        private var appRsaSecret = ""
        private val components = ArrayList<Class<*>>()
        private var channel: String? = null
        private var debug = false

        fun setApplication(application: Application) = apply { this.application = application }

        fun setAppKey(appKey: String) = apply { this.appKey = appKey }

        fun setAppSecret(appSecret: String) = apply { this.appSecret = appSecret }

        fun setAppRsaSecret(appRsaSecret: String) = apply { this.appRsaSecret = appRsaSecret }

        fun addComponent(component: Class<*>) = apply { components += component }

        fun setChannel(channel: String?) = apply { this.channel = channel }

        fun openDebug(debug: Boolean) = apply { this.debug = debug }

        fun build() = ApmOptions(application, appKey, appSecret, appRsaSecret, components.toList(), channel, debug)
    }
}
