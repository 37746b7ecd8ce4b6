package com.bean.client.monkey

import android.content.Context

/**
 * Upload of diagnostic logs to a Tracie log service, switched on from the debug panel. While it is
 * active, network requests are logged as well (NetworkRequestDiagnosticInterceptor).
 */
object TracieRemoteLogger {
    @Volatile
    private var active = false

    fun isActive(): Boolean = active

    /**
     * Called at startup: remote upload never outlives the process, so device upload starts off
     * until the debug panel turns it on again.
     */
    fun disableByDefault(context: Context) {
        TracieDeviceLoggingStore(context).setEnabled(false)
        active = false
    }
}
