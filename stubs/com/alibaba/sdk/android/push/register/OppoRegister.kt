// Stand-in for the Aliyun push SDK's OppoRegister (com.alibaba.sdk.android.push.register), not served by any registry here.
// No vendor push service runs on this device, so the channel is not started: register() answers false.
package com.alibaba.sdk.android.push.register

import android.content.Context

object OppoRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String): Boolean = false
}
