// Stands in for the Tracie remote-log server the monkey panel pairs with: the console opens a
// debug-log session (`open()` gives the join URL its QR code carries), the app joins it with the
// pairing token and gets an upload token, then uploads its log events with that token.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class Tracie(private val s: BackendServer) {
    internal class LogSession(val id: String, val pairingToken: String) {
        var uploadToken: String? = null
        var device: String? = null
        val messages = CopyOnWriteArrayList<String>()
    }
    val sessions = ConcurrentHashMap<String, LogSession>()

    /** A new debug-log session, as the console opens one; its join URL. */
    fun open(): String {
        val t = LogSession("dls" + s.nextId(), rnd(8)).also { sessions[it.id] = it }
        return "${s.baseUrl}tracie/logs/${t.id}?pairingToken=${t.pairingToken}"
    }

    /** Answers the Tracie calls (plain JSON, no envelope); false for any other path. */
    fun handle(ex: HttpExchange, path: String): Boolean {
        val m = Regex("api/debug-log-sessions/([^/]+)/(join|events)").matchEntire(path) ?: return false
        val t = sessions[m.groupValues[1]]
        val body = runCatching { JsonParser.parseString(String(ex.requestBody.readBytes())).asJsonObject }.getOrNull()
        val out = when {
            t == null || body == null -> null
            m.groupValues[2] == "join" && body["pairingToken"]?.asString == t.pairingToken -> {
                t.uploadToken = rnd()
                t.device = body["device"]?.toString()
                mapOf("uploadToken" to t.uploadToken, "uploadTokenExpiresAt" to Instant.now().plusSeconds(3600).toString())
            }
            m.groupValues[2] == "events" && t.uploadToken != null && ex.requestHeaders.getFirst("Authorization") == "Bearer ${t.uploadToken}" -> {
                val events = body["events"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                events.forEach { e -> t.messages += e.asJsonObject["message"]?.asString.orEmpty() }
                mapOf("accepted" to events.size(), "nextCursor" to t.messages.size.toString())
            }
            else -> null
        }
        if (out == null) s.reply(ex, if (t == null) 404 else 401, ByteArray(0), "text/plain")
        else s.reply(ex, 200, s.gson.toJson(out).toByteArray(), "application/json; charset=utf-8")
        return true
    }
}
