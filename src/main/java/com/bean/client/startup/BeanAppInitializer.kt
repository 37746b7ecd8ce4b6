/*
 * Runs the consent-gated client startup. Runtime config is installed on every call; only once the
 * current agreement is accepted does it set up diagnostics, logging, the device snapshot, the
 * dependency graph, tracing and warmup. An atomic flag lets that part run at most once, even under
 * concurrent calls.
 */
package com.bean.client.startup

import android.content.Context
import com.bean.client.AppConsentStore
import com.bean.client.AppGraph
import com.bean.client.analytics.MeetingTrace
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.ClientContextSnapshotStore
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.monkey.TracieRemoteLogger
import com.bean.client.push.PushDiagnostics
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 客户端侧统一初始化入口。
 *
 * 这里集中承接“用户完成隐私授权后才能执行”的初始化动作。当前包括：
 * - 本地诊断日志目录初始化；
 * - 本地稳定设备标识缓存预热；
 * - 应用级依赖图初始化。
 *
 * 说明：
 * - 方法是幂等的，避免不同入口重复初始化；
 * - 协议未同意时直接返回，保持“先授权后初始化”。
 */
object BeanAppInitializer {
    private const val TAG = "BeanAppInitializer"
    private val initialized = AtomicBoolean(false)

    fun initializeAfterPrivacyConsent(context: Context) {
        ProductCommonRuntimeConfig.install()
        if (!AppConsentStore(context).hasAcceptedCurrentAgreement) return
        // The consent check comes before the flag, so a call made before consent does not consume
        // the flag and block the later real initialization.
        if (!initialized.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        RecordingDiagnosticLogger.init(appContext)
        TracieRemoteLogger.disableByDefault(appContext)
        logLocalDeviceId(appContext)
        // The graph is built before MeetingTrace, which receives AppGraph as an argument.
        AppGraph.init(appContext)
        MeetingTrace.initialize(appContext, AppGraph)
        StartupWarmup.schedule(appContext)
    }

    private fun logLocalDeviceId(context: Context) {
        // The snapshot is only used here for a diagnostic line that logs just a short form of the
        // device id.
        val snapshot = ClientContextSnapshotStore.initializeAfterPrivacyConsent(context)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=local_device_id_ready deviceIdTail=${PushDiagnostics.shortId(snapshot.deviceId)} " +
                "model=${snapshot.deviceModel} appVersion=${snapshot.appVersion}",
        )
    }
}
