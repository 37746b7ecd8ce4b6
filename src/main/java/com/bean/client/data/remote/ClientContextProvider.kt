/*
 * Builds ClientContext values that describe the app, device, locale and network for outgoing
 * requests. Both public builders route through newContextForDeviceId, which fills each field from
 * a private helper that catches its own failures and falls back to a fixed value. The device id
 * used by newContext is resolved from shared preferences once per process and cached in the
 * companion. Root status is also cached there, and on the main thread it is computed on a
 * background thread instead. Two top-level extensions clean strings for use as HTTP header values.
 */
package com.bean.client.data.remote

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.provider.Settings
import java.io.File
import java.time.ZoneId
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class ClientContextProvider(context: Context) {
    /**
     * Only the application context is held, so an Activity passed in is not retained by this
     * object.
     */
    private val appContext = context.applicationContext

    /**
     * Resolves the device id through stableDeviceId, which may read and write shared preferences
     * on its first call in the process.
     */
    fun newContext(requestId: String = newRequestId()): ClientContext {
        return newContextForDeviceId(requestId = requestId, deviceId = stableDeviceId())
    }

    /**
     * Takes the device id from ClientContextSnapshotStore and uses an empty string when it has
     * none; this path never reads or writes the preferences.
     */
    fun newNetworkRequestContext(requestId: String = newRequestId()): ClientContext {
        return newContextForDeviceId(
            requestId = requestId,
            deviceId = ClientContextSnapshotStore.currentDeviceIdOrNull().orEmpty(),
        )
    }

    private fun newContextForDeviceId(
        requestId: String,
        deviceId: String,
    ): ClientContext {
        // A failed lookup gives null here, which makes appVersion "android-dev" and appBuild "0"
        // below.
        val packageInfo = packageInfo()
        val locale = Locale.getDefault()
        // A blank requestId is replaced with a fresh UUID. Locale falls back from language tag to
        // toString to "unknown", and an empty country becomes null.
        return ClientContext(
            requestId = requestId.ifBlank { newRequestId() },
            appId = appContext.packageName,
            appName = appName(fallback = appContext.packageName),
            appVersion = packageInfo?.versionName?.takeIf { it.isNotBlank() } ?: "android-dev",
            appBuild = packageInfo?.versionCodeString() ?: "0",
            platform = ClientPlatform.ANDROID,
            osVersion = androidOsVersion(),
            deviceId = deviceId,
            aliyunPushDeviceId = aliyunPushDeviceId(),
            deviceModel = deviceModel(),
            locale = locale.toLanguageTag().ifBlank { locale.toString().ifBlank { "unknown" } },
            timezone = timezoneId(locale),
            country = locale.country.ifBlank { null },
            simulator = isSimulator(),
            jailbroken = isRooted(),
            channel = appChannel(),
            networkType = networkType(),
        )
    }

    /**
     * Flags of 0 request no extra package data. Any exception is turned into null by runCatching.
     */
    private fun packageInfo(): PackageInfo? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.packageManager.getPackageInfo(
                    appContext.packageName,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                @Suppress("DEPRECATION")
                appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            }
        }.getOrNull()
    }

    private fun PackageInfo.versionCodeString(): String {
        return longVersionCode.toString()
    }

    /**
     * Uses the label from the package manager; when lookup fails or the label is blank, the
     * package name is returned.
     */
    private fun appName(fallback: String): String {
        return runCatching {
            val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()),
                )
            } else {
                @Suppress("DEPRECATION")
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.GET_META_DATA,
                )
            }
            appContext.packageManager.getApplicationLabel(applicationInfo).toString()
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: fallback
    }

    /**
     * Reads the BUGLY_APP_CHANNEL meta-data string, trimmed. A missing, blank or failed value
     * gives "android".
     */
    private fun appChannel(): String {
        return runCatching {
            val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()),
                )
            } else {
                @Suppress("DEPRECATION")
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.GET_META_DATA,
                )
            }
            applicationInfo.metaData?.getString("BUGLY_APP_CHANNEL")?.trim()?.takeIf { it.isNotBlank() }
        }.getOrNull() ?: "android"
    }

    /**
     * For example, RELEASE "14" gives "Android 14"; a blank RELEASE falls back to the SDK number,
     * such as "Android 34".
     */
    private fun androidOsVersion(): String {
        return "Android ${(Build.VERSION.RELEASE ?: "").trim().ifBlank { Build.VERSION.SDK_INT.toString() }}"
    }

    /**
     * Double-checked locking: the volatile read skips the lock once cached, and the re-check
     * inside the lock stops two threads from both resolving and writing preferences.
     */
    private fun stableDeviceId(): String {
        apDeviceId?.let { return it }
        synchronized(deviceIdLock) {
            return apDeviceId ?: resolveStableDeviceId().also { apDeviceId = it }
        }
    }

    private fun resolveStableDeviceId(): String {
        val preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val derivedDeviceId = preferences
            .getString(KEY_DEVICE_ID, null)
            .orEmpty()
            .trim()
        val legacyAndroidId = preferences
            .getString(KEY_LEGACY_ANDROID_ID, null)
            .orEmpty()
            .trim()
        // Passes both stored values, a reader for the system ANDROID_ID and a random UUID
        // generator; which of them wins is left to the resolver.
        val resolved = AndroidDeviceIdResolver.resolve(
            derivedDeviceId,
            legacyAndroidId,
            ::readSystemAndroidId,
            { UUID.randomUUID().toString() },
        )
        // Persist the resolved id and drop the legacy key unless nothing changed.
        if (derivedDeviceId != resolved || preferences.contains(KEY_LEGACY_ANDROID_ID)) {
            preferences.edit()
                .putString(KEY_DEVICE_ID, resolved)
                .remove(KEY_LEGACY_ANDROID_ID)
                .apply()
        }
        return resolved
    }

    /**
     * Reaches the push SDK only through reflection, so when the class is absent or any call
     * throws, the result is null. A literal "null" string or an empty id is also treated as
     * absent.
     */
    private fun aliyunPushDeviceId(): String? {
        return runCatching {
            val cloudPushService = Class
                .forName("com.alibaba.sdk.android.push.noonesdk.PushServiceFactory")
                .getMethod("getCloudPushService")
                .invoke(null)
            val deviceId = cloudPushService?.javaClass
                ?.getMethod("getDeviceId")
                ?.invoke(cloudPushService)
                ?.toString()
                ?.trim()
            deviceId?.takeIf { it.isNotEmpty() && it != "null" }
        }.getOrNull()
    }

    /**
     * Returns an empty string rather than null when the setting is missing or reading it throws.
     */
    private fun readSystemAndroidId(): String {
        return runCatching {
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
                .orEmpty()
                .trim()
        }.getOrDefault("")
    }

    private fun deviceModel(): String {
        val manufacturer = (Build.MANUFACTURER ?: "").trim()
        val model = (Build.MODEL ?: "").trim()
        // Prepends the manufacturer unless the model already starts with it, ignoring case:
        // manufacturer "Acme" with model "X1" gives "Acme X1", but with model "acme X1" it gives
        // "acme X1".
        return when {
            manufacturer.isBlank() && model.isBlank() -> "unknown"
            manufacturer.isNotBlank() && model.isNotBlank() && !model.lowercase(Locale.US).startsWith(manufacturer.lowercase(Locale.US)) -> {
                "$manufacturer $model"
            }
            else -> model.ifBlank { manufacturer.ifBlank { "unknown" } }
        }
    }

    private fun timezoneId(locale: Locale): String {
        val timezoneId = runCatching { ZoneId.systemDefault().id.trim() }.getOrDefault("")
        if (timezoneId.isBlank()) return "unknown"
        // Bare legacy aliases PRC and CTT are mapped to the region id. Apart from Etc/GMT-8
        // below, ids containing "/" are never rewritten.
        if (
            timezoneId.contains("/").not() &&
            (timezoneId.equals("PRC", ignoreCase = true) || timezoneId.equals("CTT", ignoreCase = true))
        ) {
            return "Asia/Shanghai"
        }
        // Offset-style ids map to the region id only for a CN locale. For example, "GMT+08:00"
        // with country "CN" returns "Asia/Shanghai", while the same id with country "US" is
        // returned unchanged.
        if (
            (timezoneId.contains("/").not() || timezoneId.equals("Etc/GMT-8", ignoreCase = true)) &&
            locale.country.equals("CN", ignoreCase = true) &&
            (
                timezoneId.equals("GMT+08:00", ignoreCase = true) ||
                    timezoneId.equals("UTC+08:00", ignoreCase = true) ||
                    timezoneId.equals("Etc/GMT-8", ignoreCase = true)
                )
        ) {
            return "Asia/Shanghai"
        }
        return timezoneId
    }

    /**
     * Heuristic match on build fields; any one matching condition is enough to report an emulator.
     */
    private fun isSimulator(): Boolean {
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        val brand = Build.BRAND ?: ""
        val device = Build.DEVICE ?: ""
        val product = Build.PRODUCT ?: ""
        return fingerprint.startsWith("generic") ||
            fingerprint.startsWith("unknown") ||
            model.contains("google_sdk", ignoreCase = true) ||
            model.contains("Emulator", ignoreCase = true) ||
            model.contains("Android SDK built for", ignoreCase = true) ||
            manufacturer.contains("Genymotion", ignoreCase = true) ||
            (brand.startsWith("generic", ignoreCase = true) && device.startsWith("generic", ignoreCase = true)) ||
            product == "google_sdk"
    }

    /**
     * The result is cached in the companion, so it is shared by all instances. A test-keys build
     * is stored as rooted right away, without any file checks.
     */
    private fun isRooted(): Boolean {
        if (isTestKeysBuild()) {
            rootStatus = true
            return true
        }
        rootStatus?.let { return it }
        // Avoid file checks on the main thread; compute in the background and report false for now.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            warmUpRootStatus()
            // The first main-thread call reports false while the warm-up runs; later calls return
            // the cached value once the background thread has stored it.
            return false
        }
        return computeRootStatus().also { rootStatus = it }
    }

    private fun isTestKeysBuild(): Boolean {
        return (Build.TAGS ?: "").contains("test-keys")
    }

    /**
     * A path that throws on exists() counts as not present, so one unreadable path does not end
     * the scan.
     */
    private fun computeRootStatus(): Boolean {
        if (isTestKeysBuild()) {
            return true
        }
        return ROOT_PATHS.any { path ->
            runCatching { File(path).exists() }.getOrDefault(false)
        }
    }

    private fun warmUpRootStatus() {
        // The compare-and-set lets only one warm-up thread run at a time; concurrent callers
        // return at once.
        if (rootStatusWarmupInFlight.compareAndSet(false, true).not()) return
        runCatching {
            Thread(
                {
                    try {
                        rootStatus = computeRootStatus()
                    } finally {
                        // Clearing the flag in finally lets a later call retry even if
                        // computeRootStatus throws.
                        rootStatusWarmupInFlight.set(false)
                    }
                },
                "BeanRootStatusWarmup",
            ).apply {
                isDaemon = true
                start()
            }
        }.onFailure {
            // Resets the flag when creating or starting the thread fails, so the warm-up is not
            // blocked for the rest of the process.
            rootStatusWarmupInFlight.set(false)
        }
    }

    /**
     * Returns null when the connectivity service is unavailable or any call throws, "offline" when
     * there is no active network, and "unknown" when capabilities are missing.
     */
    private fun networkType(): String? {
        return runCatching {
            val connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)
                ?: return null
            val activeNetwork = connectivityManager.activeNetwork ?: return "offline"
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return "unknown"
            // The first match wins in this order, so a network that reports both Wi-Fi and VPN
            // transports gives "wifi".
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
                else -> "unknown"
            }
        }.getOrNull()
    }

    companion object {
        private const val PREFS_NAME = "bean_client_context"
        private const val KEY_DEVICE_ID = "DerivedDeviceId"
        private const val KEY_LEGACY_ANDROID_ID = "AndroidId"
        /**
         * Process-wide cache of the resolved device id, written only while holding deviceIdLock.
         */
        @Volatile
        private var apDeviceId: String? = null
        private val deviceIdLock = Any()
        private val rootStatusWarmupInFlight = AtomicBoolean(false)
        /**
         * Null means not computed yet; the volatile field lets the warm-up thread publish its
         * result to the main thread.
         */
        @Volatile
        private var rootStatus: Boolean? = null
        private val ROOT_PATHS = listOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
        )

        fun newRequestId(): String {
            return UUID.randomUUID().toString()
        }
    }
}

fun String.httpHeaderValue(): String {
    return trim()
        .map { char -> if (char == '\t' || char.code >= 0x20 && char.code != 0x7f) char else ' ' }
        .joinToString(separator = "")
        .replace(Regex(" {2,}"), " ")
        .trim()
}

/**
 * Runs httpHeaderValue first, then replaces any remaining non-ASCII character with an underscore,
 * so "Café" becomes "Caf_". A result that is blank after trimming gives the fallback.
 */
fun String.asciiHeaderValue(fallback: String = "unknown"): String {
    return httpHeaderValue()
        .map { char -> if (char == '\t' || char.code in 0x20..0x7e) char else '_' }
        .joinToString(separator = "")
        .trim()
        .ifBlank { fallback }
}
