// Stand-in for the Aliyun push SDK's HonorRegister (com.alibaba.sdk.android.push), not served by any registry here.
// No vendor push service runs on this device, so the channel is not started: register() answers false.
package com.alibaba.sdk.android.push

import android.app.Application

object HonorRegister {
    @JvmStatic
    fun register(application: Application): Boolean = false
}
