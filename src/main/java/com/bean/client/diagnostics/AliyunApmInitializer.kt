/*
 * Sets up Aliyun EMAS APM in two stages. preStart configures the SDK with crash, memory and
 * remote-log components, tags reports with device and app details, and routes recording
 * diagnostics into remote logs. startAfterPrivacyConsent then sets the device ID as user ID and
 * starts collection. Two atomic flags enforce this order and let each stage run at most once at a
 * time; each flag is cleared when its stage fails, so a later call can try again. Start does
 * nothing unless preStart has set its flag, and SDK calls are wrapped so that failures are logged
 * rather than thrown.
 */
package com.bean.client.diagnostics

import android.app.Application
import android.content.Context
import android.util.Log

import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent
import com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent
import com.aliyun.emas.apm.performance.ApmPerformanceComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLog
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLogLevel
import com.bean.client.BuildConfig
import com.bean.client.config.AppChannelConfig
import com.bean.client.data.remote.AndroidEmasSecureConfig
import com.bean.client.data.remote.ClientContextProvider

import java.util.concurrent.atomic.AtomicBoolean

object AliyunApmInitializer {
    private const val TAG = "AliyunApmInitializer"
    /**
     * Set before the SDK work begins and cleared on failure, so concurrent callers cannot
     * configure twice, yet a failed attempt can be retried.
     */
    private val preStarted = AtomicBoolean(false)
    /**
     * Guards Apm.start(), and is cleared again when start throws or reports false.
     */
    private val started = AtomicBoolean(false)

    fun preStart(application: Application, androidEmasConfig: AndroidEmasSecureConfig) {
        if (!BuildConfig.EMAS_APM_ENABLED) {
            return
        }
        val appKey = androidEmasConfig.appKey.trim()
        val appSecret = androidEmasConfig.appSecret.trim()
        val appRsaSecret = androidEmasConfig.appRsaSecret.trim()
        // All three credentials are required; if any one is blank after trimming, nothing is
        // configured and preStarted stays false, which also turns startAfterPrivacyConsent into a
        // no-op.
        if (appKey.isEmpty() || appSecret.isEmpty() || appRsaSecret.isEmpty()) {
            Log.i(TAG, "EMAS APM skipped: missing appKey/appSecret/appRsaSecret")
            return
        }
        // The flag is checked only after the build flag and the credentials, so a skipped call
        // leaves it clear for a later attempt with valid credentials.
        if (!preStarted.compareAndSet(false, true)) {
            return
        }

        runCatching {
            val clientContext = ClientContextProvider(application).newContext()
            val optionsBuilder = ApmOptions.Builder()
                .setApplication(application)
                .setAppKey(appKey)
                .setAppSecret(appSecret)
                .setAppRsaSecret(appRsaSecret)
                .addComponent(ApmCrashAnalysisComponent::class.java)
                .addComponent(ApmMemMonitorComponent::class.java)
                .addComponent(ApmRemoteLogComponent::class.java)
                .setChannel(AppChannelConfig.channel)
                .openDebug(BuildConfig.EMAS_APM_DEBUG_LOG_ENABLED)
            // Performance monitoring is an extra component added only when its build flag is on;
            // the other three components are always included.
            if (BuildConfig.EMAS_APM_PERFORMANCE_ENABLED) {
                optionsBuilder.addComponent(ApmPerformanceComponent::class.java)
            }
            val options = optionsBuilder.build()
            Apm.preStart(options)
            // Custom keys are set after Apm.preStart, and the device ID is stored under two key
            // names.
            Apm.setCustomKey("platform", clientContext.platform.wireValue)
            Apm.setCustomKey("appId", clientContext.appId)
            Apm.setCustomKey("deviceId", clientContext.deviceId)
            Apm.setCustomKey("X-Device-Id", clientContext.deviceId)
            Apm.setCustomKey("appVersion", clientContext.appVersion)
            Apm.setCustomKey("appBuild", clientContext.appBuild)
            // This runs inside the outer runCatching but has its own, so a failure to attach the
            // sink is logged without clearing preStarted.
            attachRecordingRemoteLogSink()
            Log.i(
                TAG,
                "EMAS APM preStart configured " +
                    "performance=${BuildConfig.EMAS_APM_PERFORMANCE_ENABLED} " +
                    "debugLog=${BuildConfig.EMAS_APM_DEBUG_LOG_ENABLED}",
            )
        }.onFailure { throwable ->
            preStarted.set(false)
            Log.w(TAG, "EMAS APM preStart failed: ${throwable.message.orEmpty()}", throwable)
        }
    }

    fun startAfterPrivacyConsent(context: Context, userId: String? = null) {
        if (!BuildConfig.EMAS_APM_ENABLED || !preStarted.get()) {
            return
        }
        // Runs before the started check, so the user ID is set again on every call, even when APM
        // is already running.
        updateDeviceIdAsUserId(context)
        if (!started.compareAndSet(false, true)) {
            return
        }
        runCatching {
            if (Apm.start()) {
                Log.i(TAG, "EMAS APM started")
            } else {
                // Clearing the flag lets a later call retry start.
                started.set(false)
                Log.w(TAG, "EMAS APM start returned false")
            }
        }.onFailure { throwable ->
            started.set(false)
            Log.w(TAG, "EMAS APM start failed: ${throwable.message.orEmpty()}", throwable)
        }
    }

    private fun updateDeviceIdAsUserId(context: Context) {
        if (!BuildConfig.EMAS_APM_ENABLED || !preStarted.get()) {
            return
        }
        val deviceId = ClientContextProvider(context.applicationContext)
            .newContext()
            .deviceId
            .trim()
        // An empty device ID skips setUserId; a 200-character ID is cut to its first 128
        // characters.
        if (deviceId.isEmpty()) {
            return
        }
        runCatching {
            Apm.setUserId(deviceId.take(MAX_APM_USER_ID_LENGTH))
        }.onFailure { throwable ->
            Log.w(TAG, "EMAS APM setUserId failed: ${throwable.message.orEmpty()}")
        }
    }

    private fun attachRecordingRemoteLogSink() {
        runCatching {
            ApmRemoteLog.updateLogLevel(ApmRemoteLogLevel.DEBUG)
            RecordingDiagnosticLogger.addRemoteSink(
                object : RecordingDiagnosticLogger.RemoteSink {
                    override fun log(
                        level: String,
                        tag: String,
                        entry: String,
                        throwable: Throwable?,
                    ) {
                        // A blank tag falls back to a fixed tag, and each entry loses trailing
                        // whitespace and is capped at 3800 characters, so a 5000-character entry
                        // keeps only its first 3800.
                        val logTag = tag.ifBlank { "RecordingDiagnostic" }
                        val logContent = entry.trimEnd().take(MAX_REMOTE_LOG_CONTENT_LENGTH)
                        // Levels are mapped by their one-letter code, and any code other than D,
                        // I, W or E is sent at info level; W and E use a different overload when a
                        // throwable is attached.
                        when (level) {
                            "D" -> ApmRemoteLog.d(REMOTE_LOG_MODULE, logTag, logContent)
                            "I" -> ApmRemoteLog.i(REMOTE_LOG_MODULE, logTag, logContent)
                            "W" -> {
                                if (throwable == null) {
                                    ApmRemoteLog.w(REMOTE_LOG_MODULE, logTag, logContent)
                                } else {
                                    ApmRemoteLog.w(logTag, logContent, throwable)
                                }
                            }
                            "E" -> {
                                if (throwable == null) {
                                    ApmRemoteLog.e(REMOTE_LOG_MODULE, logTag, logContent)
                                } else {
                                    ApmRemoteLog.e(logTag, logContent, throwable)
                                }
                            }
                            else -> ApmRemoteLog.i(REMOTE_LOG_MODULE, logTag, logContent)
                        }
                    }
                },
            )
            RecordingDiagnosticLogger.i(
                TAG,
                "event=aliyun_remote_log_sink_attached module=$REMOTE_LOG_MODULE level=DEBUG",
            )
        }.onFailure { throwable ->
            Log.w(TAG, "EMAS remote log sink attach failed: ${throwable.message.orEmpty()}", throwable)
        }
    }

    private const val REMOTE_LOG_MODULE = "recording"
    private const val MAX_APM_USER_ID_LENGTH = 128
    private const val MAX_REMOTE_LOG_CONTENT_LENGTH = 3800
}
