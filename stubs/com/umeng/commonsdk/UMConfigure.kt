// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), not served by any registry here.
// There is no analytics server to configure or report to, so every call is accepted and nothing is collected.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {}

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {}

    @JvmStatic
    fun submitPolicyGrantResult(context: Context, granted: Boolean) {}

    @JvmStatic
    fun enableWiFiMacCollection(enable: Boolean) {}

    @JvmStatic
    fun enableImeiCollection(enable: Boolean) {}

    @JvmStatic
    fun enableImsiCollection(enable: Boolean) {}

    @JvmStatic
    fun enableIccidCollection(enable: Boolean) {}

    @JvmStatic
    fun enableAplCollection(enable: Boolean) {}

    @JvmStatic
    fun enableInstallReferrerCollection(enable: Boolean) {}
}
