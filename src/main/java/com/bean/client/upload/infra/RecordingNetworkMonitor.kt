/*
 * Classifies the device's default network as GOOD, WEAK or OFFLINE and reports changes to a
 * caller-supplied listener. start registers a default-network callback and launches a loop that
 * calls evaluateNow repeatedly, and stop undoes both. Every evaluation runs computeQuality, which
 * reads the network's capabilities and, for an unvalidated network, times a DNS lookup.
 * evaluateNow then applies hysteresis and backoff before storing the result. The quality, the
 * bad-probe streak and the next probe delay are read and written both by the network callback and
 * by coroutines in the supplied scope.
 */
package com.bean.client.upload.infra

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * onQualityChanged is posted to the main looper, so it runs on the main thread no matter which
 * thread or coroutine detected the change.
 */
internal class RecordingNetworkMonitor(
    context: Context,
    private val scope: CoroutineScope,
    private val onQualityChanged: (previous: RecordingNetworkQuality, current: RecordingNetworkQuality) -> Unit,
) {
    private val appContext = context.applicationContext
    private val connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var callback: ConnectivityManager.NetworkCallback? = null
    private var probeJob: Job? = null
    private var started = false
    /**
     * Starts as GOOD, and stop resets it to GOOD, so every monitoring session begins from an
     * optimistic state.
     */
    private var quality: RecordingNetworkQuality = RecordingNetworkQuality.GOOD
    /**
     * Together with lastCapabilitiesLogAtMs, this suppresses repeated capability log lines that
     * carry the same content.
     */
    private var lastCapabilitiesLogKey = ""
    private var lastCapabilitiesLogAtMs = 0L
    /**
     * Counts consecutive non-GOOD probes while the stored quality is still GOOD. It is cleared
     * whenever a GOOD probe arrives or the quality actually changes.
     */
    private var badProbeStreak = 0
    /**
     * The probe loop reads this value when each delay begins, so a reset made by a callback during
     * a sleep only shortens the following wait.
     */
    private var nextProbeDelayMs = PROBE_INTERVAL_MS

    fun currentQuality(): RecordingNetworkQuality = quality

    fun isGood(): Boolean = quality == RecordingNetworkQuality.GOOD

    /** True when the default network has internet and DNS may be ready (soft precheck before host resolution). */
    fun isReadyForHostResolution(): Boolean {
        // With no active network or no capabilities, the method reports not ready instead of
        // guessing.
        val network = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false
        }
        // A validated network has passed the platform's connectivity check, so the DNS server list
        // is not consulted.
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return true
        }
        // An unvalidated network with internet capability counts as ready only if its link
        // properties list at least one DNS server.
        val linkProperties = connectivityManager.getLinkProperties(network) ?: return false
        return linkProperties.dnsServers.isNotEmpty()
    }

    /**
     * Repeated calls are ignored while the monitor is running, so only one callback and one probe
     * loop exist at a time.
     */
    fun start() {
        if (started) {
            return
        }
        started = true
        badProbeStreak = 0
        nextProbeDelayMs = PROBE_INTERVAL_MS
        RecordingDiagnosticLogger.i(TAG, "event=monitor_start initialQuality=$quality")
        registerCallback()
        // The loop evaluates once right away and then sleeps. It exits after stop clears started
        // or cancels the job.
        probeJob = scope.launch {
            while (started) {
                evaluateNow()
                delay(nextProbeDelayMs)
            }
        }
    }

    /**
     * Resets quality to GOOD without calling onQualityChanged, so listeners are not told about
     * this reset.
     */
    fun stop() {
        if (!started) {
            return
        }
        started = false
        probeJob?.cancel()
        probeJob = null
        callback?.let { registered ->
            runCatching {
                connectivityManager.unregisterNetworkCallback(registered)
            }
        }
        callback = null
        badProbeStreak = 0
        nextProbeDelayMs = PROBE_INTERVAL_MS
        quality = RecordingNetworkQuality.GOOD
        RecordingDiagnosticLogger.i(TAG, "event=monitor_stop")
    }

    private fun registerCallback() {
        // Each callback launches an extra evaluation in addition to the periodic loop, so a change
        // is judged without waiting for the next scheduled probe.
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                RecordingDiagnosticLogger.i(TAG, "event=network_available network=$network")
                nextProbeDelayMs = PROBE_INTERVAL_MS
                scope.launch { evaluateNow() }
            }

            override fun onLost(network: Network) {
                RecordingDiagnosticLogger.w(TAG, "event=network_lost network=$network")
                nextProbeDelayMs = PROBE_INTERVAL_MS
                scope.launch { evaluateNow() }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                logCapabilitiesChanged(network, networkCapabilities)
                // Only a validated network resets the backoff here. Other capability changes still
                // trigger an evaluation but keep the current delay.
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    nextProbeDelayMs = PROBE_INTERVAL_MS
                }
                scope.launch { evaluateNow() }
            }
        }
        callback = cb
        connectivityManager.registerDefaultNetworkCallback(cb)
    }

    private fun logCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val transports = buildString {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) append("wifi,")
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) append("cellular,")
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) append("ethernet,")
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) append("vpn,")
        }.trimEnd(',').ifBlank { "-" }
        val key = "$network|$hasInternet|$validated|$transports"
        val now = SystemClock.elapsedRealtime()
        // Example: the same network, flags and transports arriving 4 seconds after the last log
        // are skipped, while the same key after 10 seconds or more is logged again.
        if (key == lastCapabilitiesLogKey && now - lastCapabilitiesLogAtMs < CAPABILITIES_LOG_MIN_INTERVAL_MS) {
            return
        }
        lastCapabilitiesLogKey = key
        lastCapabilitiesLogAtMs = now
        RecordingDiagnosticLogger.i(
            TAG,
            "event=network_capabilities_changed network=$network internet=$hasInternet " +
                "validated=$validated transports=$transports",
        )
    }

    /**
     * Hysteresis rule: leaving GOOD takes BAD_PROBES_BEFORE_LEAVING_GOOD consecutive bad probes,
     * while returning to GOOD takes a single GOOD probe. Example: GOOD, then WEAK with streak 1
     * (held as GOOD), then WEAK with streak 2, which switches to WEAK and clears the streak.
     */
    suspend fun evaluateNow() {
        if (!started) {
            return
        }
        val previous = quality
        val probe = computeQuality()
        // stop may have run while computeQuality was suspended. This check keeps a late result
        // from overwriting the GOOD state that stop restored.
        if (!started) {
            return
        }
        val computed = probe.quality
        val newQuality = if (computed == RecordingNetworkQuality.GOOD) {
            badProbeStreak = 0
            nextProbeDelayMs = PROBE_INTERVAL_MS
            computed
        } else if (previous == RecordingNetworkQuality.GOOD) {
            badProbeStreak += 1
            RecordingDiagnosticLogger.w(
                TAG,
                "event=bad_probe_streak streak=$badProbeStreak computed=$computed",
            )
            if (badProbeStreak >= BAD_PROBES_BEFORE_LEAVING_GOOD) {
                badProbeStreak = 0
                computed
            } else {
                previous
            }
        } else {
            // The quality is already non-GOOD here, so each further probe backs off through
            // nextProbeDelayAfter, unless a GOOD result resets the delay.
            badProbeStreak = 0
            nextProbeDelayMs = nextProbeDelayAfter(computed)
            computed
        }
        // The listener fires only when the stored value actually changes. A bad probe that is held
        // back produces only the quality_probe_held log.
        if (newQuality != quality) {
            quality = newQuality
            RecordingDiagnosticLogger.w(
                TAG,
                "event=quality_changed previous=$previous current=$newQuality computed=$computed " +
                    "activeNetwork=${probe.networkLabel} internet=${probe.hasInternet} " +
                    "validated=${probe.validated} transports=${probe.transports} streak=$badProbeStreak",
            )
            mainHandler.post { onQualityChanged(previous, newQuality) }
        } else if (computed != previous) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=quality_probe_held previous=$previous computed=$computed retained=$newQuality " +
                    "activeNetwork=${probe.networkLabel} internet=${probe.hasInternet} " +
                    "validated=${probe.validated} transports=${probe.transports} streak=$badProbeStreak",
            )
        }
    }

    /**
     * The order of checks decides the result: no network or no capabilities gives OFFLINE, no
     * internet capability gives OFFLINE, and validated gives GOOD with probeMs 0 and no lookup.
     * Only an unvalidated network with internet reaches the timed DNS lookup.
     */
    private suspend fun computeQuality(): QualityProbe = withContext(Dispatchers.IO) {
        val network = connectivityManager.activeNetwork
            ?: return@withContext QualityProbe(RecordingNetworkQuality.OFFLINE, "none", false, false, "-")
        val caps = connectivityManager.getNetworkCapabilities(network)
            ?: return@withContext QualityProbe(RecordingNetworkQuality.OFFLINE, network.toString(), false, false, "-")
        val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val transports = buildString {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) append("wifi,")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) append("cellular,")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) append("ethernet,")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) append("vpn,")
        }.trimEnd(',').ifBlank { "-" }
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return@withContext QualityProbe(
                RecordingNetworkQuality.OFFLINE,
                network.toString(),
                hasInternet,
                validated,
                transports,
            )
        }
        if (validated) {
            return@withContext QualityProbe(
                RecordingNetworkQuality.GOOD,
                network.toString(),
                hasInternet,
                validated,
                transports,
                0L,
            )
        }
        val startedAt = SystemClock.elapsedRealtime()
        // withTimeoutOrNull returns null after LOOKUP_BUDGET_MS. A resolution error or an empty
        // result becomes false.
        val lookup = withTimeoutOrNull(LOOKUP_BUDGET_MS) {
            scope.async(Dispatchers.IO) {
                runCatching {
                    InetAddress.getAllByName(PROBE_HOST).isNotEmpty()
                }.getOrDefault(false)
            }.await()
        }
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        val probeMs = elapsed
        when {
            // A null from the timeout and a false from a failed lookup both fall into this branch
            // and count as OFFLINE.
            lookup != true -> QualityProbe(
                RecordingNetworkQuality.OFFLINE,
                network.toString(),
                hasInternet,
                validated,
                transports,
                probeMs,
            )
            // Example: a lookup that succeeds after 1,200 ms is WEAK, and one that succeeds after
            // 300 ms is GOOD.
            elapsed >= WEAK_LOOKUP_MS -> QualityProbe(
                RecordingNetworkQuality.WEAK,
                network.toString(),
                hasInternet,
                validated,
                transports,
                probeMs,
            )
            else -> QualityProbe(
                RecordingNetworkQuality.GOOD,
                network.toString(),
                hasInternet,
                validated,
                transports,
                probeMs,
            )
        }
    }

    /**
     * Doubles the current delay and clamps it between the base and maximum intervals. Starting at
     * 15,000 ms, successive non-GOOD probes give 30,000, then 60,000, then 120,000 ms, and it
     * stays at 120,000.
     */
    private fun nextProbeDelayAfter(computed: RecordingNetworkQuality): Long = when (computed) {
        RecordingNetworkQuality.GOOD -> PROBE_INTERVAL_MS
        RecordingNetworkQuality.WEAK,
        RecordingNetworkQuality.OFFLINE,
        -> (nextProbeDelayMs * 2).coerceIn(PROBE_INTERVAL_MS, MAX_PROBE_INTERVAL_MS)
    }

    /**
     * Holds one probe's verdict plus the values shown in the diagnostic logs. probeMs stays -1 on
     * the early OFFLINE returns, where no lookup was attempted.
     */
    private data class QualityProbe(
        val quality: RecordingNetworkQuality,
        val networkLabel: String,
        val hasInternet: Boolean,
        val validated: Boolean,
        val transports: String,
        val probeMs: Long = -1L,
    )

    private companion object {
        const val TAG = "RecordingNetworkDiag"
        /**
         * The host that is resolved to test DNS when the network is not validated.
         */
        const val PROBE_HOST = "www.baidu.com"
        const val LOOKUP_BUDGET_MS = 2_000L
        /**
         * A lookup that succeeds but takes at least this long counts as WEAK instead of GOOD.
         */
        const val WEAK_LOOKUP_MS = 900L
        const val PROBE_INTERVAL_MS = 15_000L
        const val MAX_PROBE_INTERVAL_MS = 120_000L
        const val CAPABILITIES_LOG_MIN_INTERVAL_MS = 10_000L
        const val BAD_PROBES_BEFORE_LEAVING_GOOD = 2
    }
}
