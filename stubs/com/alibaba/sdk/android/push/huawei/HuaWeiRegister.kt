// Stand-in for the Aliyun push SDK's HuaWeiRegister (com.alibaba.sdk.android.push.huawei), not served by any registry here.
// No vendor push service runs on this device, so the channel is not started: register() answers false.
package com.alibaba.sdk.android.push.huawei

import android.app.Application

object HuaWeiRegister {
    @JvmStatic
    fun register(application: Application): Boolean = false
}
