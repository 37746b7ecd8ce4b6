// Stand-in for the Aliyun push SDK's GcmRegister (com.alibaba.sdk.android.push.register), not served by any registry here.
// No vendor push service runs on this device, so the channel is not started: register() answers false.
package com.alibaba.sdk.android.push.register

import android.content.Context

object GcmRegister {
    @JvmStatic
    fun register(context: Context, projectId: String, appId: String, apiKey: String, senderId: String): Boolean = false
}
