/*
 * Sends the app's analytics events and user sign-in state to the Umeng SDK through one
 * process-wide object. Callers may call preInitialize early. They then call initialize, which
 * stores the application context, creates the client context provider once and starts Umeng. track
 * and setUserId reach Umeng only after that start has succeeded. Every public entry point takes
 * one lock, so the flags, the stored context and the current user ID change together. Each event's
 * properties are merged with fields from the client context, then cleaned into keys and values the
 * SDK accepts.
 */
package com.bean.client.analytics

import android.content.Context
import android.util.Log
import com.bean.client.data.remote.ClientContext
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.UmengSecureConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object BeanAnalytics {
    private const val TAG = "BeanAnalytics"
    /**
     * Strings, and other values turned into strings, are cut to their first 256 characters;
     * numbers are passed unchanged.
     */
    private const val UMENG_VALUE_MAX_CHARS = 256

    /**
     * Guards every mutable field below; the private helpers assume the caller already holds it.
     */
    private val lock = Any()
    private var appContext: Context? = null
    private var clientContextProvider: ClientContextProvider? = null
    /**
     * Becomes true only when preInit returns without throwing, so a skipped or failed attempt can
     * be retried by a later call.
     */
    private var preInitialized: Boolean = false
    /**
     * Marks that the provider has been created; it becomes true on the first initialize call even
     * when Umeng stays off.
     */
    private var initialized: Boolean = false
    /**
     * Becomes true only after init succeeds, and gates every event and profile call.
     */
    private var umengInitialized: Boolean = false
    /**
     * Stored even while Umeng is not ready, so initializeUmeng can sign this user in once init
     * succeeds.
     */
    private var currentUserId: String? = null

    fun preInitialize(
        context: Context,
        umengConfig: UmengSecureConfig = ThirdPartySecureConfigRepository.cachedUmengConfig(),
        enabled: Boolean = true,
    ) {
        synchronized(lock) {
            // Checked before the enabled and key tests, so once preInit has succeeded, later calls
            // do nothing even with a different config.
            if (preInitialized) return
            if (!enabled) {
                Log.i(TAG, "Umeng preInit skipped: disabled")
                return
            }
            // Whitespace is trimmed first, so a key of only spaces counts as empty and skips the
            // SDK.
            val appKey = umengConfig.androidKey.trim()
            if (appKey.isEmpty()) {
                Log.i(TAG, "Umeng preInit skipped: android key is empty")
                return
            }

            try {
                disableUnneededPersonalInfoCollections()
                UMConfigure.preInit(
                    context.applicationContext,
                    appKey,
                    umengConfig.androidChannel.cleanUmengChannel(),
                )
                // Left false when the call throws, so a later call tries again.
                preInitialized = true
                Log.i(TAG, "Umeng preInit completed")
            } catch (error: Throwable) {
                Log.w(TAG, "Umeng preInit failed: ${error::class.java.simpleName}")
            }
        }
    }

    fun initialize(
        context: Context,
        umengConfig: UmengSecureConfig = ThirdPartySecureConfigRepository.cachedUmengConfig(),
        enabled: Boolean = true,
    ) {
        synchronized(lock) {
            val applicationContext = context.applicationContext
            // Replaced on every call, even when Umeng is already running, and read by trackUmeng
            // when sending events.
            appContext = applicationContext
            if (!initialized) {
                initialized = true
                clientContextProvider = ClientContextProvider(applicationContext)
            }
            // If Umeng was disabled, had no key or failed to start, a later initialize call with a
            // usable config can still start it.
            initializeUmeng(applicationContext, umengConfig, enabled)
        }
    }

    fun setUserId(userId: String?) {
        // For example, " 42 " becomes "42", while "   " becomes null and signs the user off.
        val normalizedUserId = userId?.trim()?.takeIf { it.isNotBlank() }
        synchronized(lock) {
            currentUserId = normalizedUserId
            applyUmengUserId(normalizedUserId)
        }
    }

    fun clearUserId() {
        setUserId(null)
    }

    fun track(
        eventName: String,
        properties: Map<String, Any?> = emptyMap(),
    ) {
        val normalizedEventName = eventName.trim()
        if (normalizedEventName.isEmpty()) return
        synchronized(lock) {
            // Null before initialize, so no client fields are added; otherwise each event gets a
            // fresh context.
            val clientContext = clientContextProvider?.newContext()
            val mergedProperties = buildMap<String, Any?> {
                putAll(properties)
                // Context keys overwrite caller keys of the same name; for example, a caller's
                // "channel" is replaced by the client context's value.
                putAll(clientContext?.analyticsProperties().orEmpty())
            }
            trackUmeng(normalizedEventName, mergedProperties)
        }
    }

    private fun initializeUmeng(
        context: Context,
        umengConfig: UmengSecureConfig,
        enabled: Boolean,
    ) {
        // After one successful init, repeated calls change nothing, whatever config they pass.
        if (umengInitialized) return
        if (!enabled) {
            Log.i(TAG, "Umeng skipped: disabled")
            return
        }
        val appKey = umengConfig.androidKey.trim()
        if (appKey.isEmpty()) {
            Log.i(TAG, "Umeng skipped: android key is empty")
            return
        }

        try {
            disableUnneededPersonalInfoCollections()
            val channel = umengConfig.androidChannel.cleanUmengChannel()
            UMConfigure.setLogEnabled(false)
            UMConfigure.init(
                context,
                appKey,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                "",
            )
            // Passes a granted result unconditionally right after init; nothing here checks a user
            // choice.
            UMConfigure.submitPolicyGrantResult(context, true)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            umengInitialized = true
            // Replays any ID set before Umeng was ready.
            applyUmengUserId(currentUserId)
            Log.i(TAG, "Umeng initialized: channel=$channel")
        } catch (error: Throwable) {
            Log.w(TAG, "Umeng initialization failed: ${error::class.java.simpleName}")
        }
    }

    private fun disableUnneededPersonalInfoCollections() {
        UMConfigure.enableWiFiMacCollection(false)
        UMConfigure.enableImeiCollection(false)
        UMConfigure.enableImsiCollection(false)
        UMConfigure.enableIccidCollection(false)
        UMConfigure.enableAplCollection(false)
        UMConfigure.enableInstallReferrerCollection(false)
    }

    private fun trackUmeng(eventName: String, properties: Map<String, Any?>) {
        // Events tracked before initialize, or while Umeng is off, are dropped, not queued.
        val context = appContext ?: return
        if (!umengInitialized) return
        val normalizedProperties = properties.toUmengProperties()
        try {
            // If every property was dropped by cleaning, the plain event call is used instead of
            // the object form.
            if (normalizedProperties.isEmpty()) {
                MobclickAgent.onEvent(context, eventName)
            } else {
                MobclickAgent.onEventObject(context, eventName, normalizedProperties)
            }
        } catch (error: Throwable) {
            Log.w(TAG, "Umeng event failed: ${error::class.java.simpleName}")
        }
    }

    private fun applyUmengUserId(userId: String?) {
        if (!umengInitialized) return
        try {
            if (userId == null) {
                MobclickAgent.onProfileSignOff()
            } else {
                MobclickAgent.onProfileSignIn(userId)
            }
        } catch (error: Throwable) {
            Log.w(TAG, "Umeng profile update failed: ${error::class.java.simpleName}")
        }
    }

    private fun String.cleanUmengChannel(): String {
        // A blank channel falls back to "android"; for example, "  " becomes "android".
        return trim().takeIf { it.isNotBlank() } ?: "android"
    }

    private fun Map<String, Any?>.toUmengProperties(): Map<String, Any> {
        val normalized = LinkedHashMap<String, Any>()
        forEach { (key, value) ->
            val normalizedKey = key.trim()
            // Keys are trimmed, so " page " and "page" end up under the same key and the later
            // entry wins; null values are dropped.
            if (normalizedKey.isEmpty() || value == null) return@forEach
            normalized[normalizedKey] = when (value) {
                is String -> value.take(UMENG_VALUE_MAX_CHARS)
                is Number -> value
                is Boolean -> value.toString()
                else -> value.toString().take(UMENG_VALUE_MAX_CHARS)
            }
        }
        return normalized
    }

    /**
     * Null fields pass through here and are dropped later by toUmengProperties.
     */
    private fun ClientContext.analyticsProperties(): Map<String, Any?> = mapOf(
        "app_id" to appId,
        "app_name" to appName,
        "app_version" to appVersion,
        "app_build" to appBuild,
        "platform" to platform.wireValue,
        "os_version" to osVersion,
        "device_id" to deviceId,
        "device_model" to deviceModel,
        "locale" to locale,
        "timezone" to timezone,
        "country" to country,
        "is_simulator" to simulator,
        "is_jailbroken" to jailbroken,
        "channel" to channel,
        "network_type" to networkType,
    )
}
