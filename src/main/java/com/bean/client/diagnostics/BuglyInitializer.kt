/*
 * Initializes Bugly crash reporting once, after privacy consent, with the app version and channel,
 * and on each call sets the reporting user ID when a non-blank one is passed; a disabled build
 * flag or an empty app ID makes the call a no-op.
 */
package com.bean.client.diagnostics

import android.content.Context
import android.util.Log

import com.bean.client.BuildConfig
import com.bean.client.config.AppChannelConfig
import com.tencent.bugly.crashreport.CrashReport

import java.util.concurrent.atomic.AtomicBoolean

object BuglyInitializer {
    private const val TAG = "BuglyInitializer"
    private val initialized = AtomicBoolean(false)

    fun initializeAfterPrivacyConsent(context: Context, userId: String? = null) {
        if (!BuildConfig.BUGLY_ENABLED) {
            return
        }
        val appId = BuildConfig.BUGLY_APP_ID.trim()
        if (appId.isEmpty()) {
            Log.i(TAG, "Bugly skipped: BUGLY_APP_ID is empty")
            return
        }
        val appContext = context.applicationContext
        // Only the first caller initializes, and later calls go straight to the user-ID step.
        if (initialized.compareAndSet(false, true)) {
            val strategy = CrashReport.UserStrategy(appContext).apply {
                setAppVersion(BuildConfig.VERSION_NAME)
                setAppChannel(AppChannelConfig.channel)
            }
            CrashReport.initCrashReport(appContext, appId, false, strategy)
            Log.i(TAG, "Bugly initialized")
        }
        if (userId != null) {
            // A blank userId returns without calling setUserId.
            CrashReport.setUserId(userId.ifBlank { null } ?: return)
        }
    }
}
