// Stand-in for Aliyun EMAS APM's Apm entry (com.aliyun.emas.apm), not served by any registry here.
// It keeps the options, custom keys and user id; there is no APM server to collect for.
package com.aliyun.emas.apm

object Apm {
    @Volatile
    var options: ApmOptions? = null
        private set

    val customKeys = java.util.concurrent.ConcurrentHashMap<String, String>()

    @Volatile
    var userId: String? = null
        private set

    @JvmStatic
    fun preStart(options: ApmOptions) {
        this.options = options
    }

    /** False until preStart has been given options. */
    @JvmStatic
    fun start(): Boolean = options != null

    @JvmStatic
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    @JvmStatic
    fun setUserId(userId: String) {
        this.userId = userId
    }
}
