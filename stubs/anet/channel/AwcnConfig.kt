// Stand-in for the Aliyun network library's AwcnConfig (anet.channel), not served by any registry here:
// the switch for Wi-Fi info collection.
package anet.channel

object AwcnConfig {
    @Volatile
    private var wifiInfoEnable = true

    @JvmStatic
    fun setWifiInfoEnable(enable: Boolean) {
        wifiInfoEnable = enable
    }

    @JvmStatic
    fun isWifiInfoEnable(): Boolean = wifiInfoEnable
}
