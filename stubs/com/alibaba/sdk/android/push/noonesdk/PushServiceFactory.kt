// Stand-in for the Aliyun push SDK's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk), not served by any registry here.
package com.alibaba.sdk.android.push.noonesdk

import com.alibaba.sdk.android.push.CloudPushService

object PushServiceFactory {
    @Volatile
    private var service: CloudPushService? = null

    @JvmStatic
    fun init(config: PushInitConfig) {
        service = CloudPushService(config)
    }

    /** Throws before init(), as the SDK does. */
    @JvmStatic
    fun getCloudPushService(): CloudPushService = checkNotNull(service) { "PushServiceFactory.init not called" }
}
