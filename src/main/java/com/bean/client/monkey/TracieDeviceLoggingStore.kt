/*
 * Keeps one boolean setting in private shared preferences opened from the application context, and
 * makes it read as false and ignores writes whenever BuildConfig.APP_STORE is true.
 */
package com.bean.client.monkey

import android.content.Context
import com.bean.client.BuildConfig

class TracieDeviceLoggingStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Reads false when the key has never been written.
     */
    fun isEnabled(): Boolean =
        !BuildConfig.APP_STORE && prefs.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        if (BuildConfig.APP_STORE) return
        // apply() saves asynchronously, so the call returns before the write reaches disk.
        prefs.edit()
            .putBoolean(KEY_ENABLED, enabled)
            .apply()
    }

    private companion object {
        private const val PREFS_NAME = "tracie_debug_logs"
        private const val KEY_ENABLED = "device_upload_enabled"
    }
}
