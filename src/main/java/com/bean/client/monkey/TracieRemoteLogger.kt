package com.bean.client.monkey

import android.content.Context
import com.bean.client.BuildConfig
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.time.Instant
import java.util.UUID

/**
 * Upload of diagnostic logs to a Tracie log service, switched on from the debug panel: to a joined
 * session (scanned join URL) and/or, where the build allows it, to the device endpoint. While it is
 * active, network requests are logged as well (NetworkRequestDiagnosticInterceptor).
 */
object TracieRemoteLogger {
    private const val PREFS_NAME = "tracie_remote_session"
    private const val KEY_BASE_URL = "base_url"
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_UPLOAD_TOKEN = "upload_token"
    private const val KEY_EXPIRES_AT = "upload_token_expires_at"

    private val client = TracieLogClient()

    @Volatile
    private var sink: TracieDiagnosticRemoteSink? = null

    fun isActive(): Boolean = sink != null

    /**
     * Called at startup: device upload never outlives the process, so it starts off until the
     * debug panel turns it on again. A joined session keeps uploading until it is disconnected.
     */
    fun disableByDefault(context: Context) {
        TracieDeviceLoggingStore(context).setEnabled(false)
        updateSink(context)
    }

    fun currentSession(context: Context): TracieUploadSession? {
        val prefs = prefs(context)
        val session = TracieUploadSession(
            baseUrl = prefs.getString(KEY_BASE_URL, null).orEmpty(),
            sessionId = prefs.getString(KEY_SESSION_ID, null).orEmpty(),
            uploadToken = prefs.getString(KEY_UPLOAD_TOKEN, null).orEmpty(),
            uploadTokenExpiresAt = prefs.getString(KEY_EXPIRES_AT, null).orEmpty(),
        )
        return session.takeIf { it.sessionId.isNotBlank() && it.uploadToken.isNotBlank() }
    }

    fun isDeviceLoggingEnabled(context: Context): Boolean = TracieDeviceLoggingStore(context).isEnabled()

    fun setDeviceLoggingEnabled(context: Context, enabled: Boolean) {
        TracieDeviceLoggingStore(context).setEnabled(enabled)
        // Switching off drops what is still waiting for the device endpoint.
        if (!enabled) sink?.clearPendingDeviceEvents()
        updateSink(context)
    }

    /** Joins the session of a scanned join URL and starts uploading to it. */
    suspend fun connect(context: Context, joinUrl: String): TracieUploadSession {
        val session = client.join(joinUrl, TracieLogDevice.current(context))
        prefs(context).edit()
            .putString(KEY_BASE_URL, session.baseUrl)
            .putString(KEY_SESSION_ID, session.sessionId)
            .putString(KEY_UPLOAD_TOKEN, session.uploadToken)
            .putString(KEY_EXPIRES_AT, session.uploadTokenExpiresAt)
            .apply()
        updateSink(context)
        return session
    }

    /** One test event, to the joined session when there is one, else to the device endpoint. */
    suspend fun sendTestLog(context: Context): TracieUploadResult {
        val event = TracieLogEvent(
            id = "bean_android_${UUID.randomUUID()}",
            timestamp = Instant.now().toString(),
            level = "info",
            category = "MonkeyControl",
            message = "Tracie test log",
            deviceId = ClientContextProvider(context).newContext().deviceId,
        )
        val session = currentSession(context)
        return if (session != null) {
            client.upload(listOf(event), session)
        } else {
            client.uploadDeviceEvents(listOf(event), context.applicationContext, BuildConfig.TRACIE_BASE_URL)
        }
    }

    /** Forgets the joined session; device upload keeps its own switch. */
    fun disconnect(context: Context) {
        prefs(context).edit().clear().apply()
        updateSink(context)
    }

    /** The remote sink is registered exactly while a session or device upload is on. */
    private fun updateSink(context: Context) {
        val appContext = context.applicationContext
        synchronized(this) {
            val wanted = currentSession(appContext) != null || isDeviceLoggingEnabled(appContext)
            val current = sink
            if (wanted && current == null) {
                val created = TracieDiagnosticRemoteSink(
                    context = appContext,
                    client = client,
                    sessionProvider = { currentSession(appContext) },
                    deviceUploadEnabledProvider = { isDeviceLoggingEnabled(appContext) },
                    deviceBaseUrlProvider = { BuildConfig.TRACIE_BASE_URL },
                )
                created.start()
                RecordingDiagnosticLogger.addRemoteSink(created)
                sink = created
            } else if (!wanted && current != null) {
                RecordingDiagnosticLogger.removeRemoteSink(current)
                sink = null
            }
        }
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
