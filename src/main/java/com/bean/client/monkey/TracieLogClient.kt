/*
 * Talks to a Tracie server over OkHttp, and each public call moves onto the IO dispatcher. For
 * session uploads, join must come first: it trades the pairing token from a join URL for an upload
 * token, and the returned TracieUploadSession gives upload its path and bearer token.
 * uploadDeviceEvents needs no session and identifies the device through headers taken from
 * ClientContext. Every request goes through executeJson, which turns failed statuses and
 * unparseable bodies into TracieLogClientException.
 */
package com.bean.client.monkey

import android.content.Context
import com.bean.client.data.remote.ClientContext
import com.bean.client.data.remote.ClientContextProvider
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class TracieLogClient(
    private val okHttpClient: OkHttpClient = OkHttpClient(),
) {
    suspend fun join(joinUrl: String, device: TracieLogDevice): TracieUploadSession = withContext(Dispatchers.IO) {
        val join = TracieJoinRequest.parse(joinUrl)
        val base = join.baseUrl.toHttpUrlOrNull()
            ?: throw TracieLogClientException("Tracie 接口地址无效")
        val url = base.newBuilder()
            .addPathSegments("api/debug-log-sessions")
            .addPathSegment(join.sessionId)
            .addPathSegment("join")
            .build()
        val body = JSONObject()
            .put("pairingToken", join.pairingToken)
            .put("device", device.redactedForLogging().toJson())
            .toString()
            .toJsonRequestBody()
        val request = Request.Builder()
            .url(url)
            .post(body)
            .jsonHeaders()
            .build()
        val json = executeJson(request)
        // optString returns an empty string for a missing key, so an absent token fails the blank
        // check below.
        val uploadToken = json.optString("uploadToken").trim()
        val expiresAt = json.optString("uploadTokenExpiresAt").trim()
        TracieUploadSession(join.baseUrl, join.sessionId, uploadToken, expiresAt).also {
            // After trimming, both the token and its expiry must be non-blank, or the session is
            // rejected.
            if (it.uploadToken.isBlank() || it.uploadTokenExpiresAt.isBlank()) {
                throw TracieLogClientException("Tracie 接口响应无效")
            }
        }
    }

    suspend fun upload(events: List<TracieLogEvent>, session: TracieUploadSession): TracieUploadResult = withContext(Dispatchers.IO) {
        // An empty batch returns accepted 0 and an empty cursor, and makes no network call.
        if (events.isEmpty()) return@withContext TracieUploadResult(accepted = 0, nextCursor = "")
        val base = session.baseUrl.toHttpUrlOrNull()
            ?: throw TracieLogClientException("Tracie 接口地址无效")
        val url = base.newBuilder()
            .addPathSegments("api/debug-log-sessions")
            .addPathSegment(session.sessionId)
            .addPathSegment("events")
            .build()
        val body = JSONObject()
            .put("events", JSONArray().also { array -> events.forEach { array.put(it.toJson()) } })
            .toString()
            .toJsonRequestBody()
        val request = Request.Builder()
            .url(url)
            .post(body)
            .header("Authorization", "Bearer ${session.uploadToken}")
            .jsonHeaders()
            .build()
        val json = executeJson(request)
        TracieUploadResult(
            accepted = json.optInt("accepted", 0),
            nextCursor = json.optString("nextCursor"),
        )
    }

    suspend fun uploadDeviceEvents(events: List<TracieLogEvent>, context: Context, baseUrl: String): TracieUploadResult = withContext(Dispatchers.IO) {
        if (events.isEmpty()) return@withContext TracieUploadResult(accepted = 0, nextCursor = "")
        // Each call creates a new ClientContext, which supplies the identity headers in
        // deviceEventsRequestBuilder.
        val clientContext = ClientContextProvider(context.applicationContext).newContext()
        val request = deviceEventsRequest(
            events = events,
            baseUrl = baseUrl,
            clientContext = clientContext,
            device = TracieLogDevice.current(context.applicationContext).redactedForLogging(),
        )
        val json = executeJson(request)
        TracieUploadResult(
            accepted = json.optInt("accepted", 0),
            nextCursor = json.optString("nextCursor"),
        )
    }

    /**
     * The device and the events go into one JSON body, and the device is written exactly as
     * passed, so redaction is the caller's job, as in uploadDeviceEvents.
     */
    internal fun deviceEventsRequest(
        events: List<TracieLogEvent>,
        baseUrl: String,
        clientContext: ClientContext,
        device: TracieLogDevice,
    ): Request {
        val body = JSONObject()
            .put("device", device.toJson())
            .put("events", JSONArray().also { array -> events.forEach { array.put(it.toJson()) } })
            .toString()
            .toJsonRequestBody()
        return deviceEventsRequestBuilder(baseUrl, clientContext)
            .post(body)
            .build()
    }

    internal fun deviceEventsRequestBuilder(
        baseUrl: String,
        clientContext: ClientContext,
    ): Request.Builder {
        val url = baseUrl.toHttpUrlOrNull()
            ?.newBuilder()
            ?.addPathSegments("api/devices/events")
            ?.build()
            ?: throw TracieLogClientException("Tracie 接口地址无效")
        return Request.Builder()
            .url(url)
            .header("X-Device-Id", clientContext.deviceId)
            .header("X-Platform", clientContext.platform.wireValue)
            .header("X-App-Version", clientContext.appVersion)
            .header("X-Device-Model", clientContext.deviceModel)
            .header("X-OS-Version", clientContext.osVersion)
            .jsonHeaders()
    }

    /**
     * The call is synchronous, so callers must already be off the main thread, and use closes the
     * response on every path.
     */
    private fun executeJson(request: Request): JSONObject {
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw TracieLogClientException("Tracie 请求失败：HTTP ${response.code}")
            }
            // A missing body becomes an empty string, which JSONObject rejects, and non-object
            // JSON fails the same way, giving the invalid-response error.
            val body = response.body?.string().orEmpty()
            return runCatching { JSONObject(body) }.getOrNull()
                ?: throw TracieLogClientException("Tracie 接口响应无效")
        }
    }

    /**
     * join, upload and the device-events builder all add these JSON headers.
     */
    private fun Request.Builder.jsonHeaders(): Request.Builder =
        header("Accept", "application/json")
            .header("Content-Type", "application/json")

    private fun String.toJsonRequestBody() = toRequestBody(JSON_MEDIA_TYPE)

    private companion object {
        // The media type declares UTF-8, so toRequestBody encodes the JSON text in that charset.
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
