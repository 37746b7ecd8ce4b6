// Stands in for the app's backend, which can't be had here: the HTTP API of the Retrofit services
// (envelope, JWT sessions), the object storage the presign answers point at, and the two gRPC
// streams. In memory, on 127.0.0.1, free ports. `BackendServer.start()` starts it, `close()` stops it.
package backend

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.ThirdPartyDingTalkConfigDto
import com.bean.client.data.remote.dto.ThirdPartyFeishuConfigDto
import com.bean.client.data.remote.dto.ThirdPartySecureConfigEnvelopeDto
import com.bean.client.data.remote.dto.ThirdPartyWeChatConfigDto
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.grpc.InsecureServerCredentials
import io.grpc.Server
import io.grpc.Status
import io.grpc.stub.StreamObserver
import io.grpc.okhttp.OkHttpServerBuilder
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An answer sent as it is, outside the envelope. */
internal class Raw(val type: String, val text: String)

/** A business answer other than success: its code, message and optional payload. */
internal class Biz(val code: String, msg: String, val http: Int = 200, val entity: Any? = null) : RuntimeException(msg)

internal class User(val id: Long, var phone: String?) {
    var username = "用户${id % 10000}"
    var avatarUrl: String? = null
    var industry: Map<String, Any?>? = null
    var bizRole: Map<String, Any?>? = null
    var cancelled = false
    val oauth = ConcurrentHashMap<String, Pair<Long, String>>() // platform -> (identityId, openId)
}

internal class Session(val id: String, val userId: Long, val temporary: Boolean, val deviceId: String, val deviceName: String, val method: String) {
    val createdAt = System.currentTimeMillis()
    @Volatile var ended: String? = null // the login-required code the session now answers with
    @Volatile var refreshToken: String = rnd()
    var accessToken: String? = null // a fixed token naming this session beside its JWTs (the demo account's)
}

internal fun rnd(n: Int = 16) = ByteArray(n).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
internal fun now() = System.currentTimeMillis()
internal fun fmt(ms: Long, p: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(p).format(Date(ms))
internal fun mask(s: String) = if (s.length <= 7) s else s.take(3) + "****" + s.takeLast(4)

class BackendServer private constructor() : Closeable {
    internal val gson = Gson()
    private val secret = rnd(32).toByteArray()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private lateinit var grpc: Server
    private val routes = HashMap<String, Pair<Int, Call.() -> Any?>>()
    private val ids = AtomicLong(10000)
    internal val users = ConcurrentHashMap<Long, User>()
    internal val sessions = ConcurrentHashMap<String, Session>()
    internal val challenges = ConcurrentHashMap<String, Pair<Long, String>>() // token -> (userId, method)
    internal val objects = ConcurrentHashMap<String, Pair<String, ByteArray>>() // key -> (type, bytes)
    internal val records = Records(this)
    internal val deliverables = Deliverables(this)
    internal val extras = Extras(this)
    internal val tracie = Tracie(this)

    /** Access tokens live this long; a test may shorten it to see expiry and refresh. */
    @Volatile var accessTtlSeconds = 7L * 86400 // past the app's one-day proactive refresh window
    /** The realtime streams open now; a test cuts them (and refuses new ones) to play a lost network. */
    internal val liveStreams: MutableSet<StreamObserver<*>> = ConcurrentHashMap.newKeySet()
    @Volatile var realtimeReachable = true
        set(value) {
            field = value
            if (!value) liveStreams.toList().forEach { o -> runCatching { synchronized(o) { o.onError(Status.UNAVAILABLE.withDescription("connection reset").asRuntimeException()) } } }
        }
    /** The object storage answers; a test cuts it to play a network lost during an upload. */
    @Volatile var storageReachable = true
    /** The SMS each phone last received, as the phone would show it. */
    val smsInbox = ConcurrentHashMap<String, String>()
    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"
    val grpcPort get() = grpc.port
    val grpcUrl get() = "grpc://127.0.0.1:$grpcPort"

    /** The third-party config the app fetches, in its plain (unencrypted) form; a test may replace it. */
    @Volatile var thirdParty = ThirdPartySecureConfigEnvelopeDto(
        version = "local-1", wechat = ThirdPartyWeChatConfigDto(appId = "local-wechat", openPlatformEnabled = true),
        dingtalk = ThirdPartyDingTalkConfigDto(appKey = "local-dingtalk", appId = "local-dingtalk"),
        feishu = ThirdPartyFeishuConfigDto(appId = "local-feishu"),
    )

    internal fun nextId() = ids.incrementAndGet()

    internal fun on(method: String, path: String, auth: Int = ANY, fn: Call.() -> Any?) {
        routes["$method $path"] = auth to fn
    }

    private fun begin(): BackendServer {
        accounts(this)
        records.routes()
        deliverables.routes()
        extras.routes()
        http.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); ex.close() } }
        http.executor = Executors.newCachedThreadPool { Thread(it, "backend-http").apply { isDaemon = true } }
        http.start()
        grpc = OkHttpServerBuilder.forPort(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), InsecureServerCredentials.create())
            .addService(RealtimeStream(this)).addService(SpeechStream(this))
            .intercept(GrpcAuth(this)).build().start()
        return this
    }

    override fun close() {
        http.stop(0)
        grpc.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        if (path == "oss" || path.startsWith("oss/")) return storage(ex, path.removePrefix("oss").trimStart('/'))
        if (tracie.handle(ex, path)) return
        val byRecord = Regex("api/app/records/([^/]+)/(memory-candidates|industry-occupation-candidates)").matchEntire(path)?.groupValues
        val route = routes["${ex.requestMethod} ${byRecord?.let { "api/app/records/{recordId}/${it[2]}" } ?: path}"]
        val call = Call(this, ex, byRecord?.let { mapOf("recordId" to it[1]) }.orEmpty())
        val (status, env) = try {
            if (route == null) throw Biz("404", "no such endpoint: $path", 404)
            authorize(call, route.first)
            val out = route.second(call)
            if (out is Raw) return reply(ex, 200, out.text.toByteArray(), out.type)
            200 to BizEnvelope(code = "10000", msg = "success", message = "success", success = true, entity = out)
        } catch (b: Biz) {
            b.http to BizEnvelope(code = b.code, msg = b.message, message = b.message, success = false, entity = b.entity)
        } catch (e: RuntimeException) { // a request the stand-in can't read
            400 to BizEnvelope<Any>(code = "400", msg = "请求无效：$e", message = "请求无效：$e", success = false)
        }
        reply(ex, status, gson.toJson(env).toByteArray(), "application/json; charset=utf-8")
    }

    internal fun reply(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ---- JWT (HS256) and sessions ----
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun hmac(s: String, alg: String = "HmacSHA256") = Mac.getInstance(alg).apply { init(SecretKeySpec(secret, alg)) }.doFinal(s.toByteArray())

    internal fun sign(s: String) = Base64.getEncoder().encodeToString(hmac(s, "HmacSHA1"))

    internal fun jwt(s: Session, ttl: Long): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = mapOf(
            "sub" to s.userId.toString(), "uid" to s.userId.toString(), "userId" to s.userId.toString(),
            "identityType" to if (s.temporary) "TEMPORARY" else "USER", "sid" to s.id, "deviceId" to s.deviceId,
            "iat" to now() / 1000, "exp" to now() / 1000 + ttl, "jti" to rnd(8),
        )
        val body = b64(gson.toJson(claims).toByteArray())
        return "$head.$body.${b64(hmac("$head.$body"))}"
    }

    /** The session a bearer token names, or the login-required code it answers with. */
    internal fun sessionOf(token: String?): Pair<Session?, String> {
        val parts = token?.trim()?.split('.') ?: return null to LOGIN_REQUIRED
        if (parts.size != 3 || !MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray())) {
            // Not one of its JWTs: a session's fixed token (the demo account's), or none.
            val fixed = sessions.values.firstOrNull { it.accessToken == token.trim() } ?: return null to "AUTH_4011"
            return fixed.ended?.let { null to it } ?: (fixed to "")
        }
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        val s = sessions[claims["sid"].asString] ?: return null to "AUTH_4011"
        s.ended?.let { return null to it }
        if (claims["exp"].asLong * 1000 <= now()) return null to "AUTH_4012"
        return s to ""
    }

    private fun authorize(c: Call, level: Int) {
        val token = c.header("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
        val (s, code) = sessionOf(token)
        if (s == null) {
            if (level == OPEN) return
            throw Biz(code, LOGIN_MESSAGES[code] ?: "请先登录", 401)
        }
        val identity = c.header("X-Auth-Identity")
        if (identity != null && identity != (if (s.temporary) "temporary" else "authenticated")) throw Biz("AUTH_4011", LOGIN_MESSAGES["AUTH_4011"]!!, 401)
        if (level == USER && s.temporary) throw Biz(LOGIN_REQUIRED, "请先登录")
        c.session = s
    }

    internal fun issue(user: User, temporary: Boolean, c: Call, method: String, newly: Boolean = false): Map<String, Any?> {
        val s = Session(UUID.randomUUID().toString(), user.id, temporary, c.deviceId, c.header("X-Device-Model") ?: "Android", method)
        sessions[s.id] = s
        return login(s, user, newly)
    }

    internal fun login(s: Session, user: User, newly: Boolean = false): Map<String, Any?> {
        val token = jwt(s, accessTtlSeconds)
        return mapOf(
            "accessToken" to token, "token" to token, "expiresIn" to accessTtlSeconds,
            "refreshToken" to s.refreshToken, "refreshExpiresIn" to 30L * 86400,
            "identityType" to if (s.temporary) "TEMPORARY" else "USER", "deviceId" to s.deviceId,
            "needBindPhone" to (!s.temporary && user.phone == null), "mandatoryPhoneBind" to (!s.temporary && user.phone == null),
            "newlyRegistered" to newly, "userInfo" to if (s.temporary) null else userInfo(user),
        )
    }

    internal fun newUser(phone: String?) = User(nextId(), phone).also { users[it.id] = it }

    internal fun userInfo(u: User) = mapOf(
        "id" to u.id, "uid" to u.id, "phone" to u.phone?.let(::mask), "username" to u.username, "userName" to u.username,
        "avatarUrl" to u.avatarUrl, "role" to "USER", "industry" to u.industry, "bizRole" to u.bizRole,
    ) + OAUTH_PLATFORMS.flatMap { p ->
        val key = p.lowercase()
        listOf("${key}Bound" to u.oauth.containsKey(p), "${key}Nickname" to u.oauth[p]?.let { "${p}用户${it.first}" })
    }

    // ---- object storage: presigned form uploads kept in memory and served back ----
    internal fun presign(c: Call, dir: String, fileName: String): Map<String, Any?> {
        val key = "$dir${UUID.randomUUID().toString().take(8)}-${fileName.substringAfterLast('/')}"
        val policy = Base64.getEncoder().encodeToString(gson.toJson(mapOf("expiration" to now() + 3_600_000, "dir" to dir, "uid" to c.session.userId)).toByteArray())
        return mapOf(
            "accessId" to "local-${c.session.userId}", "policy" to policy, "signature" to sign(policy),
            "host" to baseUrl + "oss", "objectKey" to key, "dir" to dir, "publicUrl" to objectUrl(key),
        )
    }

    internal fun objectUrl(key: String) = "${baseUrl}oss/$key"

    private fun storage(ex: HttpExchange, key: String) {
        if (!storageReachable) return ex.close()
        if (ex.requestMethod == "GET") {
            val obj = objects[URLDecoder.decode(key, "UTF-8")] ?: return reply(ex, 404, ByteArray(0), "text/plain")
            return reply(ex, 200, obj.second, obj.first)
        }
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val parts = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
        val policy = parts["policy"].orEmpty()
        val dir = runCatching { JsonParser.parseString(String(Base64.getDecoder().decode(policy))).asJsonObject }.getOrNull()
        val k = parts["key"].orEmpty()
        val ok = boundary.isNotEmpty() && parts["signature"] == sign(policy) && dir != null &&
            dir["expiration"].asLong > now() && k.startsWith(dir["dir"].asString) && parts.containsKey("file")
        if (!ok) return reply(ex, 403, "<Error><Code>AccessDenied</Code></Error>".toByteArray(), "application/xml")
        objects[k] = (parts["Content-Type"] ?: "application/octet-stream") to parts.getValue("file").toByteArray(Charsets.ISO_8859_1)
        reply(ex, parts["success_action_status"]?.toIntOrNull() ?: 204, ByteArray(0), "text/plain")
    }

    companion object {
        internal const val OPEN = 0
        internal const val ANY = 1
        internal const val USER = 2
        internal const val LOGIN_REQUIRED = "99901"
        internal val OAUTH_PLATFORMS = listOf("WECHAT", "DINGTALK", "FEISHU")
        private val LOGIN_MESSAGES = mapOf(
            "99901" to "请先登录", "AUTH_4011" to "登录凭证无效，请重新登录", "AUTH_4012" to "登录已过期",
            "AUTH_4013" to "登录会话已结束，请重新登录", "AUTH_4014" to "账号已在其他设备登录",
        )

        @JvmStatic fun start(): BackendServer = BackendServer().begin()

        /** Runs the stand-in until the process is stopped; prints its base URL and gRPC URL. */
        @JvmStatic fun main(args: Array<String>) {
            val s = start()
            println("backend ${s.baseUrl} ${s.grpcUrl}")
            Thread.currentThread().join()
        }
    }
}

/** One HTTP request: its query, JSON body, headers and (once authorized) session. */
internal class Call(val server: BackendServer, val ex: HttpExchange, pathParams: Map<String, String> = emptyMap()) {
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") } + pathParams
    val json: JsonElement by lazy { runCatching { JsonParser.parseString(String(ex.requestBody.readBytes())) }.getOrNull() ?: JsonObject() }
    val body get() = json as? JsonObject ?: JsonObject()
    lateinit var session: Session
    val sessionOrNull get() = if (::session.isInitialized) session else null
    val user get() = server.users.getValue(session.userId)
    val deviceId get() = header("X-Device-Id") ?: str("deviceId") ?: "unknown-device"
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun str(name: String): String? = (body[name]?.takeIf { it.isJsonPrimitive }?.asString ?: query[name])?.trim()?.takeIf { it.isNotEmpty() }
    fun req(name: String) = str(name) ?: throw Biz("400", "缺少参数 $name")
    fun int(name: String, def: Int) = str(name)?.toDoubleOrNull()?.toInt() ?: def
    fun <T> dto(cls: Class<T>): T = server.gson.fromJson(json, cls)
}
