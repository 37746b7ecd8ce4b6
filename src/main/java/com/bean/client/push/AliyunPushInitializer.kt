/*
 * Initializes the Aliyun push SDK on demand and reports the device id it assigns, caching that id
 * for later callers. ensureRegistered runs under a mutex: it returns a cached id at once,
 * otherwise checks the config, initializes and registers on the main thread, and then polls for
 * the id. It maps the outcome to an AliyunPushInitializationResult. awaitRegister turns the SDK
 * callback into a suspend call bounded by a timeout, and awaitDeviceId polls the service until an
 * id appears. All paths share the lastKnownDeviceId cache and a once-only flag for registering the
 * offline channels.
 */
package com.bean.client.push

import android.app.Application
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bean.client.account.push.PushAccountBinder
import com.bean.client.data.remote.AliyunPushSecureConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object AliyunPushInitializer {
    private const val TAG = "AliyunPushInitializer"
    /**
     * Worst case for a fresh start is 8 s of register wait plus 50 × 200 ms = 10 s of polling, so
     * about 18 s before a non-Ready result.
     */
    private const val REGISTER_TIMEOUT_MS = 8_000L
    private const val DEVICE_ID_POLL_ATTEMPTS = 50
    private const val DEVICE_ID_POLL_INTERVAL_MS = 200L

    /**
     * Serializes ensureRegistered so concurrent callers cannot start the SDK twice; a caller
     * queued behind a successful one takes the cached-id path.
     */
    private val initMutex = Mutex()
    /**
     * Flipped by compareAndSet so the offline channels are registered at most once per process,
     * whether through the cached path or a fresh init.
     */
    private val offlineChannelsRegistered = AtomicBoolean(false)

    /**
     * Written by the polling coroutine and read by currentDeviceId from any thread, hence the
     * volatile visibility.
     */
    @Volatile
    private var lastKnownDeviceId: String = ""

    fun currentDeviceId(): String {
        // When the guard call returns false, this returns an empty id even if one is cached, so
        // callers see no id until the guard passes.
        if (!AnetworkWifiInfoPrivacyGuard.disableWifiInfoCollection()) {
            return ""
        }
        val cachedDeviceId = lastKnownDeviceId.trim()
        if (cachedDeviceId.isNotBlank()) return cachedDeviceId
        // A throw from the SDK, such as when it was never initialized, is treated as an empty id
        // rather than propagated.
        val actualDeviceId = runCatching {
            PushServiceFactory.getCloudPushService().deviceId.orEmpty().trim()
        }.getOrDefault("")
        if (actualDeviceId.isNotBlank()) {
            lastKnownDeviceId = actualDeviceId
        }
        return actualDeviceId
    }

    suspend fun ensureRegistered(
        application: Application,
        aliyunPushConfig: AliyunPushSecureConfig,
    ): AliyunPushInitializationResult =
        initMutex.withLock {
            // The guard is checked first, so a false result blocks init before any config or SDK
            // call.
            if (!AnetworkWifiInfoPrivacyGuard.disableWifiInfoCollection()) {
                PushDiagnostics.e(TAG, "event=push_init_blocked reason=anetwork_wifi_info_guard_unavailable")
                return@withLock AliyunPushInitializationResult.Exception("push_privacy_guard_unavailable")
            }
            val cachedDeviceId = currentDeviceId()
            if (cachedDeviceId.isNotBlank()) {
                registerOfflineChannelsOnce(application)
                // This early return skips the .also block below, so the stored user is bound only
                // after a fresh registration.
                return@withLock AliyunPushInitializationResult.Ready(cachedDeviceId, alreadyAvailable = true)
            }

            val appKey = aliyunPushConfig.appKey.trim()
            val appSecret = aliyunPushConfig.appSecret.trim()
            if (appKey.isEmpty() || appSecret.isEmpty()) {
                PushDiagnostics.w(TAG, "event=push_init_skip reason=missing_aliyun_push_config")
                return@withLock AliyunPushInitializationResult.MissingConfig
            }

            // Main.immediate keeps the SDK init and register on the main thread and skips a
            // redispatch when the caller is already there.
            return@withLock withContext(Dispatchers.Main.immediate) {
                try {
                    PushDiagnostics.i(TAG, "event=push_init_start")
                    PushServiceFactory.init(
                        PushInitConfig.Builder()
                            .application(application)
                            .appKey(appKey)
                            .appSecret(appSecret)
                            .build(),
                    )
                    val pushService = PushServiceFactory.getCloudPushService()
                    pushService.setLogLevel(1)
                    registerOfflineChannelsOnce(application)
                    PushDiagnostics.i(
                        TAG,
                        "event=push_register_start deviceId=${PushDiagnostics.shortId(pushService.deviceId)}",
                    )
                    // A timeout does not end the attempt; it becomes a result and the id poll
                    // still runs.
                    val registerResult = withTimeoutOrNull(REGISTER_TIMEOUT_MS) {
                        awaitRegister(application, pushService)
                    } ?: RegisterCallbackResult.Timeout
                    // Polling runs even after a failure or timeout, so an id that shows up late
                    // still yields Ready through the first branch.
                    val deviceId = awaitDeviceId(pushService)
                    when {
                        deviceId.isNotBlank() -> {
                            PushDiagnostics.i(TAG, "event=push_device_id_ready deviceId=${PushDiagnostics.shortId(deviceId)}")
                            AliyunPushInitializationResult.Ready(deviceId = deviceId, alreadyAvailable = false)
                        }
                        // This branch must precede the general Failed branch, because a
                        // duplicate-register failure would otherwise be reported as Failed instead
                        // of DeviceIdUnavailable.
                        registerResult is RegisterCallbackResult.Failed && registerResult.isDuplicateRegister() -> {
                            PushDiagnostics.w(TAG, "event=push_register_already_requested_poll_existing")
                            AliyunPushInitializationResult.DeviceIdUnavailable
                        }
                        registerResult is RegisterCallbackResult.Failed -> AliyunPushInitializationResult.Failed(
                            code = registerResult.code,
                            message = registerResult.message,
                        )
                        registerResult is RegisterCallbackResult.Timeout -> {
                            PushDiagnostics.w(TAG, "event=push_register_timeout")
                            AliyunPushInitializationResult.Timeout
                        }
                        else -> {
                            PushDiagnostics.w(TAG, "event=push_register_device_id_unavailable")
                            AliyunPushInitializationResult.DeviceIdUnavailable
                        }
                    }
                } catch (t: Throwable) {
                    PushDiagnostics.e(TAG, "event=push_init_exception message=${PushDiagnostics.sanitize(t.message)}", t)
                    AliyunPushInitializationResult.Exception(t.message)
                }
            }.also { result ->
                if (result is AliyunPushInitializationResult.Ready) {
                    // Binding happens on the IO dispatcher and still inside the mutex, so the next
                    // caller waits until it finishes.
                    withContext(Dispatchers.IO) {
                        PushAccountBinder.bindStoredUser(application.applicationContext)
                    }
                }
            }
        }

    private fun registerOfflineChannelsOnce(application: Application) {
        if (offlineChannelsRegistered.compareAndSet(false, true)) {
            PushChannelRegistrar.registerOfflineChannels(application)
        }
    }

    private suspend fun awaitRegister(
        application: Application,
        pushService: CloudPushService,
    ): RegisterCallbackResult = suspendCancellableCoroutine { continuation ->
        val done = AtomicBoolean(false)

        fun complete(result: RegisterCallbackResult) {
            // done stops a second callback from resuming twice, and isActive skips the resume once
            // withTimeoutOrNull has cancelled the wait.
            if (done.compareAndSet(false, true) && continuation.isActive) {
                continuation.resume(result)
            }
        }

        pushService.register(
            application.applicationContext,
            object : CommonCallback {
                override fun onSuccess(response: String?) {
                    PushDiagnostics.i(
                        TAG,
                        "event=push_register_success deviceId=${PushDiagnostics.shortId(pushService.deviceId)} response=${PushDiagnostics.sanitize(response)}",
                    )
                    complete(RegisterCallbackResult.Success)
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    PushDiagnostics.w(
                        TAG,
                        "event=push_register_failed code=$errorCode message=${PushDiagnostics.sanitize(errorMessage)}",
                    )
                    complete(
                        RegisterCallbackResult.Failed(
                            code = errorCode,
                            message = errorMessage,
                        ),
                    )
                }
            },
        )
    }

    private suspend fun awaitDeviceId(pushService: CloudPushService): String {
        // Checks the id up to 50 times with a 200 ms sleep after each miss, returning and caching
        // the first non-blank value.
        repeat(DEVICE_ID_POLL_ATTEMPTS) {
            val deviceId = pushService.deviceId.orEmpty().trim()
            if (deviceId.isNotBlank()) {
                lastKnownDeviceId = deviceId
                return deviceId
            }
            delay(DEVICE_ID_POLL_INTERVAL_MS)
        }
        // One last read after the final sleep, so the 50th delay still counts; a blank result is
        // returned but never cached.
        return pushService.deviceId.orEmpty().trim().also { deviceId ->
            if (deviceId.isNotBlank()) {
                lastKnownDeviceId = deviceId
            }
        }
    }

}
