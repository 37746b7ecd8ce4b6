// Stand-in for Aliyun EMAS APM's ApmRemoteLog (com.aliyun.emas.apm.remote.log), not served by any registry here.
// There is no log server: entries at or above the set level go to the device log, tagged "module/tag".
package com.aliyun.emas.apm.remote.log

import android.util.Log

object ApmRemoteLog {
    @Volatile
    private var level = ApmRemoteLogLevel.INFO

    @JvmStatic
    fun updateLogLevel(level: ApmRemoteLogLevel) {
        this.level = level
    }

    @JvmStatic
    fun d(module: String, tag: String, content: String) = log(ApmRemoteLogLevel.DEBUG, "$module/$tag", content, null)

    @JvmStatic
    fun i(module: String, tag: String, content: String) = log(ApmRemoteLogLevel.INFO, "$module/$tag", content, null)

    @JvmStatic
    fun w(module: String, tag: String, content: String) = log(ApmRemoteLogLevel.WARN, "$module/$tag", content, null)

    @JvmStatic
    fun w(tag: String, content: String, throwable: Throwable) = log(ApmRemoteLogLevel.WARN, tag, content, throwable)

    @JvmStatic
    fun e(module: String, tag: String, content: String) = log(ApmRemoteLogLevel.ERROR, "$module/$tag", content, null)

    @JvmStatic
    fun e(tag: String, content: String, throwable: Throwable) = log(ApmRemoteLogLevel.ERROR, tag, content, throwable)

    private fun log(at: ApmRemoteLogLevel, tag: String, content: String, throwable: Throwable?) {
        if (at < level) return
        val priority = when (at) {
            ApmRemoteLogLevel.DEBUG -> Log.DEBUG
            ApmRemoteLogLevel.INFO -> Log.INFO
            ApmRemoteLogLevel.WARN -> Log.WARN
            ApmRemoteLogLevel.ERROR -> Log.ERROR
        }
        Log.println(priority, tag, if (throwable == null) content else content + "\n" + Log.getStackTraceString(throwable))
    }
}
