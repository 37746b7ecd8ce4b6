/*
 * Keeps a local queue of meeting trace events as a JSON array in SharedPreferences and uploads it
 * in batches through TraceApiService. initialize must run first: until then prefs is null, so
 * store reads come back empty, writes are skipped and flushes are not launched. track cleans an
 * event and fills in missing trace, session and source ids from per-record maps written by the
 * remember methods. It then appends the event under stateLock and either flushes at once or
 * schedules one deferred flush. Uploads are serialized by flushMutex, while each read-modify-write
 * of the store happens under stateLock.
 */
package com.bean.client.analytics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.TraceApiService
import com.bean.client.data.remote.dto.TraceEventDto
import com.bean.client.data.remote.dto.TraceEventsReportRequestDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object MeetingTrace {
    const val BUSINESS_REALTIME_TRANSCRIPT = "REALTIME_TRANSCRIPT"
    const val BUSINESS_IMPORT_TRANSCRIPT = "IMPORT_TRANSCRIPT"
    const val BUSINESS_MANUAL_DELIVERABLE = "MANUAL_DELIVERABLE"
    const val TRIGGER_ANDROID_MANUAL = "ANDROID_MANUAL"
    const val SOURCE_REALTIME = "REALTIME"
    const val SOURCE_IMPORT = "IMPORT"
    const val STAGE_CLIENT = "CLIENT"
    const val STAGE_UPLOAD = "UPLOAD"
    const val STAGE_TRANSCRIPT = "TRANSCRIPT"
    const val STAGE_SUMMARY = "SUMMARY"
    const val STAGE_DELIVERABLE = "DELIVERABLE"
    const val STATUS_STARTED = "STARTED"
    const val STATUS_ACCEPTED = "ACCEPTED"
    const val STATUS_SUCCEEDED = "SUCCEEDED"
    const val STATUS_FAILED = "FAILED"

    private const val TAG = "MeetingTrace"
    private const val PREFS_NAME = "meeting_trace_events"
    private const val KEY_EVENTS = "events_json"
    private const val KEY_RECORD_TRACES = "record_traces_json"
    private const val KEY_RECORD_SESSIONS = "record_sessions_json"
    private const val KEY_RECORD_SOURCES = "record_sources_json"
    private const val KEY_ONCE_EVENTS = "once_events_json"
    /**
     * Cap on stored events; the oldest are dropped first once it is exceeded.
     */
    private const val MAX_EVENTS = 1000
    private const val BATCH_SIZE = 30
    /**
     * Seven days, 604,800,000 ms; older events are pruned on every append and flush.
     */
    private const val TTL_MS = 7L * 24 * 60 * 60 * 1000L
    private const val ATTR_VALUE_MAX_CHARS = 256
    /**
     * Non-key events wait this long, 15 s, so several can share one upload.
     */
    private const val DEFERRED_FLUSH_DELAY_MS = 15_000L

    /**
     * stateLock guards every read-modify-write of the preference keys and delayedFlushJob;
     * flushMutex separately keeps a single upload loop running.
     */
    private val stateLock = Any()
    private val flushMutex = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var initialized = false

    @Volatile
    private var prefs: SharedPreferences? = null

    @Volatile
    private var contextProvider: ClientContextProvider? = null

    @Volatile
    private var serviceLocator: NetworkServiceLocator? = null

    /**
     * Not volatile because it is only read and written inside stateLock.
     */
    private var delayedFlushJob: Job? = null

    /**
     * A second call returns from inside the lock, so it neither replaces the locator nor triggers
     * another startup flush.
     */
    fun initialize(context: Context, locator: NetworkServiceLocator) {
        synchronized(stateLock) {
            if (initialized) return
            val appContext = context.applicationContext
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            contextProvider = ClientContextProvider(appContext)
            serviceLocator = locator
            initialized = true
        }
        // Launched outside the lock so events left from an earlier run upload without blocking the
        // caller.
        flushAsync("startup")
    }

    /**
     * Later calls overwrite the record's mappings; a blank sessionId keeps any session mapping
     * already stored.
     */
    fun rememberRealtimeSession(recordId: String, traceId: String, sessionId: String) {
        val cleanRecordId = recordId.trim()
        val cleanTraceId = traceId.trim()
        if (cleanRecordId.isEmpty() || cleanTraceId.isEmpty()) return
        synchronized(stateLock) {
            updateStringMap(KEY_RECORD_TRACES) { it[cleanRecordId] = cleanTraceId }
            sessionId.trim().takeIf(String::isNotEmpty)?.let { sid ->
                updateStringMap(KEY_RECORD_SESSIONS) { it[cleanRecordId] = sid }
            }
            updateStringMap(KEY_RECORD_SOURCES) { it[cleanRecordId] = SOURCE_REALTIME }
        }
    }

    fun rememberImportRecord(recordId: String, traceId: String) {
        val cleanRecordId = recordId.trim()
        val cleanTraceId = traceId.trim()
        if (cleanRecordId.isEmpty() || cleanTraceId.isEmpty()) return
        synchronized(stateLock) {
            updateStringMap(KEY_RECORD_TRACES) { it[cleanRecordId] = cleanTraceId }
            updateStringMap(KEY_RECORD_SOURCES) { it[cleanRecordId] = SOURCE_IMPORT }
        }
    }

    /**
     * When nothing is stored and createIfMissing is true, an id is made and persisted, e.g. record
     * "rec_123456789" gives "trace_android_<now ms>_23456789" from its last eight characters.
     */
    fun traceIdForRecord(recordId: String, createIfMissing: Boolean = true): String? {
        val cleanRecordId = recordId.trim()
        if (cleanRecordId.isEmpty()) return null
        synchronized(stateLock) {
            val existing = readStringMap(KEY_RECORD_TRACES)[cleanRecordId]?.takeIf(String::isNotBlank)
            if (existing != null || !createIfMissing) return existing
            val created = "trace_android_${System.currentTimeMillis()}_${cleanRecordId.takeLast(8)}"
            updateStringMap(KEY_RECORD_TRACES) { it[cleanRecordId] = created }
            return created
        }
    }

    fun sessionIdForRecord(recordId: String): String? {
        synchronized(stateLock) {
            return readStringMap(KEY_RECORD_SESSIONS)[recordId.trim()]?.takeIf(String::isNotBlank)
        }
    }

    fun sourceTypeForRecord(recordId: String): String? {
        synchronized(stateLock) {
            return readStringMap(KEY_RECORD_SOURCES)[recordId.trim()]?.takeIf(String::isNotBlank)
        }
    }

    /**
     * The default for immediate checks the untrimmed name, so a name with trailing spaces such as
     * "x_failed " is not treated as a key event.
     */
    fun track(event: MeetingTraceEvent, immediate: Boolean = isKeyEvent(event.eventName)) {
        val cleanEventName = event.eventName.trim()
        if (cleanEventName.isEmpty()) return
        // An explicit traceId wins; otherwise a record id yields its stored trace id or a newly
        // created one, so a recorded event always carries a trace id.
        val traceId = event.traceId.cleanOrNull() ?: event.recordId.cleanOrNull()?.let { traceIdForRecord(it, true) }
        val recordId = event.recordId.cleanOrNull()
        val sessionId = event.sessionId.cleanOrNull() ?: event.recordId.cleanOrNull()?.let { sessionIdForRecord(it) }
        val normalized = event.copy(
            eventName = cleanEventName,
            traceId = traceId,
            recordId = recordId,
            sessionId = sessionId,
            deliverableId = event.deliverableId.cleanOrNull(),
            pythonTaskId = event.pythonTaskId.cleanOrNull(),
            businessType = event.businessType.cleanOrNull(),
            sourceType = event.sourceType.cleanOrNull() ?: event.recordId.cleanOrNull()?.let { sourceTypeForRecord(it) },
            triggerSource = event.triggerSource.cleanOrNull(),
            cardType = event.cardType.cleanOrNull(),
            stage = event.stage.cleanOrNull(),
            status = event.status.cleanOrNull(),
            errorCode = event.errorCode.cleanOrNull(),
            errorMessage = event.errorMessage.cleanOrNull()?.take(ATTR_VALUE_MAX_CHARS),
            attrs = sanitizeAttrs(event.attrs)
        )
        synchronized(stateLock) {
            // Expired rows are dropped before appending, so the store is pruned on every track
            // call.
            val rows = readStoredEventsLocked()
                .filterNot { isExpired(it, System.currentTimeMillis()) }
                .toMutableList()
            rows.add(StoredTraceEvent(normalized))
            // With 1000 stored rows, adding one makes 1001 and the oldest row at index 0 is
            // removed.
            while (rows.size > MAX_EVENTS) rows.removeAt(0)
            writeStoredEventsLocked(rows)
        }
        // Key events flush now; others rely on the shared deferred flush.
        if (immediate) flushAsync("event:$cleanEventName") else scheduleDeferredFlush()
    }

    /**
     * Uses a persisted marker keyed "recordId:eventName", e.g. "rec1:transcript_first_visible";
     * events without a record id are ignored.
     */
    fun trackOncePerRecord(event: MeetingTraceEvent, immediate: Boolean = isKeyEvent(event.eventName)) {
        val recordId = event.recordId.cleanOrNull() ?: return
        val eventName = event.eventName.trim()
        if (eventName.isEmpty()) return
        val key = "$recordId:$eventName"
        val shouldTrack = synchronized(stateLock) {
            val done = readStringMap(KEY_ONCE_EVENTS)
            if (done.containsKey(key)) {
                false
            } else {
                // The marker is saved before track runs, so two concurrent callers cannot both
                // pass the check.
                done[key] = System.currentTimeMillis().toString()
                val json = JSONObject()
                done.forEach { (k, v) ->
                    if (k.isNotBlank() && v.isNotBlank()) json.put(k, v)
                }
                prefs?.edit()?.putString(KEY_ONCE_EVENTS, json.toString())?.apply()
                true
            }
        }
        if (shouldTrack) track(event, immediate)
    }

    fun flushAsync(reason: String = "manual") {
        // Before initialize, events stay stored and are uploaded by the startup flush.
        if (!initialized) return
        scope.launch {
            flush(reason)
        }
    }

    // Uploads stored events batch by batch until the store is empty or a request fails.
    private suspend fun flush(reason: String) {
        val locator = serviceLocator ?: return
        val clientContext = contextProvider ?: return
        // The mutex is taken after the null checks, so a flush running before initialize returns
        // without waiting.
        flushMutex.withLock {
            while (true) {
                // Expired rows are pruned and written back before the batch is taken, so they are
                // never uploaded.
                val batch = synchronized(stateLock) {
                    val rows = readStoredEventsLocked()
                        .filterNot { isExpired(it, System.currentTimeMillis()) }
                    writeStoredEventsLocked(rows)
                    rows.take(BATCH_SIZE)
                }
                if (batch.isEmpty()) return

                val contextInfo = clientContext.newContext()
                // A batch can mix records; the request-level traceId and recordId come from the
                // first event that has one.
                val request = TraceEventsReportRequestDto(
                    traceId = batch.firstNotNullOfOrNull { it.event.traceId },
                    recordId = batch.firstNotNullOfOrNull { it.event.recordId },
                    platform = contextInfo.platform.wireValue,
                    appVersion = contextInfo.appVersion,
                    appBuild = contextInfo.appBuild,
                    osVersion = contextInfo.osVersion,
                    deviceModel = contextInfo.deviceModel,
                    networkType = contextInfo.networkType ?: "unknown",
                    events = batch.map { it.event.toDto() }
                )
                val response = runCatching {
                    // runCatching turns network and service errors into a failure result instead
                    // of ending the coroutine.
                    locator.service(TraceApiService::class.java).reportEvents(request.traceId.orEmpty(), request)
                }
                // A response that is not isBizSuccess is only logged and still falls through to
                // removal, so those events are not sent again.
                response.onSuccess { result ->
                    if (result.isBizSuccess) {
                        val entity = result.entity
                        Log.i(TAG, "event=trace_flush_success reason=$reason size=${batch.size} accepted=${entity?.accepted ?: result.data?.accepted ?: -1} dropped=${entity?.dropped ?: result.data?.dropped ?: -1}")
                    } else {
                        Log.w(TAG, "event=trace_flush_rejected reason=$reason code=${result.code.orEmpty()} msg=${result.msg.orEmpty().take(80)}")
                    }
                }.onFailure { error ->
                    Log.w(TAG, "event=trace_flush_failed reason=$reason size=${batch.size} message=${error.message.orEmpty().take(80)}")
                    // Leaves the whole flush, not just this batch, keeping the batch stored for a
                    // later flush.
                    return@withLock
                }

                // The store is re-read instead of reusing the earlier rows, so events appended
                // during the upload are kept; only the sent eventIds are removed.
                synchronized(stateLock) {
                    val sentIds = batch.mapTo(mutableSetOf()) { it.event.eventId }
                    writeStoredEventsLocked(readStoredEventsLocked().filterNot { it.event.eventId in sentIds })
                }
            }
        }
    }

    /**
     * Only one deferred flush is pending at a time; later calls within the 15 s window rely on it.
     */
    private fun scheduleDeferredFlush() {
        if (!initialized) return
        synchronized(stateLock) {
            if (delayedFlushJob?.isActive == true) return
            delayedFlushJob = scope.launch {
                delay(DEFERRED_FLUSH_DELAY_MS)
                flush("deferred")
            }
        }
    }

    /**
     * Empty attrs are sent as null rather than as an empty object.
     */
    private fun MeetingTraceEvent.toDto(): TraceEventDto {
        return TraceEventDto(
            eventId = eventId,
            eventName = eventName,
            eventTimeMs = eventTimeMs,
            traceId = traceId,
            recordId = recordId,
            sessionId = sessionId,
            deliverableId = deliverableId,
            pythonTaskId = pythonTaskId,
            businessType = businessType,
            sourceType = sourceType,
            triggerSource = triggerSource,
            cardType = cardType,
            stage = stage,
            status = status,
            audioDurationSeconds = audioDurationSeconds,
            fileSizeBytes = fileSizeBytes,
            errorCode = errorCode,
            errorMessage = errorMessage,
            attrs = attrs.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * An event stamped 8 days before now differs by 691,200,000 ms, which exceeds TTL_MS, so it is
     * expired.
     */
    private fun isExpired(storedEvent: StoredTraceEvent, nowMs: Long): Boolean {
        return nowMs - storedEvent.event.eventTimeMs > TTL_MS
    }

    /**
     * Must run under stateLock; an unparseable store yields an empty list, which the next write
     * then replaces.
     */
    private fun readStoredEventsLocked(): MutableList<StoredTraceEvent> {
        val raw = prefs?.getString(KEY_EVENTS, null).orEmpty()
        if (raw.isBlank()) return mutableListOf()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    array.optJSONObject(index)?.let { StoredTraceEvent.fromJson(it) }?.let(::add)
                }
            }.toMutableList()
        }.getOrElse { error ->
            Log.w(TAG, "event=trace_store_parse_failed message=${error.message.orEmpty().take(80)}")
            mutableListOf()
        }
    }

    private fun writeStoredEventsLocked(events: List<StoredTraceEvent>) {
        val array = JSONArray()
        events.forEach { array.put(it.toJson()) }
        // apply writes asynchronously, but the in-memory SharedPreferences value updates at once,
        // so the next read sees it.
        prefs?.edit()?.putString(KEY_EVENTS, array.toString())?.apply()
    }

    /**
     * Blank values are dropped, and any parse error yields an empty map.
     */
    private fun readStringMap(key: String): MutableMap<String, String> {
        val raw = prefs?.getString(key, null).orEmpty()
        if (raw.isBlank()) return mutableMapOf()
        return runCatching {
            val json = JSONObject(raw)
            val map = mutableMapOf<String, String>()
            json.keys().forEach { k ->
                val v = json.optString(k)
                if (v.isNotBlank()) map[k] = v
            }
            map
        }.getOrElse { mutableMapOf() }
    }

    /**
     * Must be called under stateLock; entries with blank keys or values are not written.
     */
    private fun updateStringMap(key: String, update: (MutableMap<String, String>) -> Unit) {
        val map = readStringMap(key)
        update(map)
        val json = JSONObject()
        map.forEach { (k, v) ->
            if (k.isNotBlank() && v.isNotBlank()) json.put(k, v)
        }
        prefs?.edit()?.putString(key, json.toString())?.apply()
    }

    /**
     * Blank keys and null values are skipped; strings are trimmed and cut to 256 characters,
     * numbers and booleans are kept as they are, and other values become their trimmed toString.
     */
    private fun sanitizeAttrs(attrs: Map<String, Any?>): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        attrs.forEach { (rawKey, rawValue) ->
            val key = rawKey.trim()
            if (key.isEmpty() || rawValue == null) return@forEach
            val value: Any = when (rawValue) {
                is String -> rawValue.trim().take(ATTR_VALUE_MAX_CHARS)
                is Number, is Boolean -> rawValue
                else -> rawValue.toString().trim().take(ATTR_VALUE_MAX_CHARS)
            }
            result[key] = value
        }
        return result
    }

    private fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Any name ending in "_failed", such as "upload_failed", counts as key, along with the listed
     * milestones.
     */
    private fun isKeyEvent(eventName: String): Boolean {
        return eventName.endsWith("_failed") || eventName in setOf(
            "realtime_finish_clicked",
            "import_submit_succeeded",
            "deliverable_click_generate",
            "transcript_first_visible",
            "summary_first_visible",
            "deliverable_first_visible"
        )
    }
}

/**
 * Missing, JSON null, empty and whitespace-only values all yield null.
 */
internal fun JSONObject.optStringOrNull(name: String): String? {
    if (!has(name) || isNull(name)) {
        return null
    }
    return optString(name).trim().takeIf { it.isNotEmpty() }
}

/**
 * Missing or JSON null give null; other values go through optLong, which gives 0 when the value is
 * not numeric.
 */
internal fun JSONObject.optLongOrNull(name: String): Long? {
    if (!has(name) || isNull(name)) {
        return null
    }
    return optLong(name)
}

/**
 * A null object gives an empty map; keys keep the iterator's order in a LinkedHashMap.
 */
internal fun JSONObject?.toMap(): Map<String, Any> {
    if (this == null) {
        return emptyMap()
    }
    val result = linkedMapOf<String, Any>()
    val iterator = keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        result[key] = opt(key)
    }
    return result
}
