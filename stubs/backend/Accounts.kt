// Stands in for the backend's account endpoints (AuthApiService, UserApiService, BeanApi): guest
// token, SMS codes, login and device switch, refresh, logout, OAuth with the sign-in stand-ins'
// one-time codes, phone binding, identity verification, login devices and account cancel.
package backend

import backend.BackendServer.Companion.OPEN
import backend.BackendServer.Companion.USER
import com.bean.client.data.remote.dto.OAuthLoginRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsLoginRequestDto
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/** The industry and role catalogue the app offers at onboarding: id -> (code, name, roles). */
internal val INDUSTRIES = mapOf(1 to Triple("INTERNET", "互联网", listOf("产品经理", "工程师")), 2 to Triple("EDUCATION", "教育", listOf("教师", "教研员")),
    3 to Triple("FINANCE", "金融", listOf("客户经理", "分析师")), 4 to Triple("HEALTHCARE", "医疗", listOf("医生", "护士")))

internal fun industry(id: Int) = INDUSTRIES[id]?.let { mapOf("industryId" to id, "industryCode" to it.first, "industryName" to it.second) } ?: throw Biz("400", "行业不存在")

internal fun role(id: Int) = INDUSTRIES[id / 100]?.third?.getOrNull(id % 100 - 1)?.let { mapOf("bizRoleId" to id, "bizRoleCode" to "ROLE_$id", "bizRoleName" to it) }
    ?: throw Biz("400", "角色不存在")

internal fun accounts(s: BackendServer) {
    val codes = ConcurrentHashMap<String, Pair<String, Long>>() // "phone|scene" -> (code, expiry)
    val guests = ConcurrentHashMap<String, Long>() // device -> guest user
    val usedOauthCodes = ConcurrentHashMap.newKeySet<String>()
    val verifyTokens = ConcurrentHashMap<String, Long>() // token -> user
    val bindAttempts = ConcurrentHashMap<String, Triple<Long, String, String>>() // token -> (user, platform, openId)
    // The demo account: the app signs in to it locally (13800138000, code 666666) with the tokens of its demo_user.json.
    val demo = User(10000, "13800138000").apply { username = "演示用户" }.also { s.users[it.id] = it }
    s.sessions["demo"] = Session("demo", demo.id, false, "demo", "Android", "SMS").apply { accessToken = "demo-access-token"; refreshToken = "demo-refresh-token" }

    fun check(phone: String, scene: String, code: String) {
        val sent = codes["$phone|$scene"]
        if (sent == null || sent.first != code.trim() || sent.second < now()) throw Biz("AUTH_4001", "验证码错误或已过期")
        codes.remove("$phone|$scene")
    }

    /** Logs the user in on this device, unless another phone holds the account: then the switch challenge. */
    fun Call.loginAs(u: User, method: String, newly: Boolean = false): Any? {
        if (u.cancelled) throw Biz("AUTH_4003", "账号已注销")
        val other = s.sessions.values.firstOrNull { it.userId == u.id && !it.temporary && it.ended == null && it.deviceId != deviceId }
        if (other != null) {
            val t = rnd()
            s.challenges[t] = u.id to method
            throw Biz("AUTH_4092", "该账号已在另一台手机登录。继续登录后，另一台手机将退出登录。", entity = mapOf(
                "loginChallengeToken" to t, "currentDeviceName" to other.deviceName, "currentMaskedDeviceId" to mask(other.deviceId)))
        }
        return s.issue(u, false, this, method, newly)
    }

    /** The third-party account a one-time code of the sign-in stand-ins stands for: that platform's account on this phone. */
    fun Call.openId(platform: String, code: String?): String {
        if (code.isNullOrBlank() || !usedOauthCodes.add("$platform|$code")) throw Biz("AUTH_4005", "授权码无效或已使用")
        // The code is only checked for blank or reuse; the open id comes from hashing the platform
        // with the calling device's id, so every code from one device maps to the same account on
        // that platform. A backend using the OAuth authorization-code flow would instead exchange
        // the code with the platform for the account's id.
        return MessageDigest.getInstance("SHA-256").digest("$platform|$deviceId".toByteArray()).take(12).joinToString("") { "%02x".format(it) }
    }

    fun bound(platform: String, openId: String) = s.users.values.firstOrNull { it.oauth[platform]?.second == openId && !it.cancelled }

    fun verifyToken(u: User) = rnd().also { verifyTokens[it] = u.id }
    fun Call.useVerifyToken(t: String?) { if (t == null || verifyTokens.remove(t) != session.userId) throw Biz("AUTH_4006", "身份验证已失效，请重新验证") }

    s.on("POST", "api/app/auth/temporary-token", OPEN) {
        val u = s.users[guests.getOrPut(deviceId) { s.newUser(null).id }]!!
        s.issue(u, true, this, "TEMPORARY")
    }
    s.on("POST", "api/app/auth/sms/send", OPEN) {
        val r = dto(SmsCodeRequestDto::class.java)
        val phone = when (r.scene) {
            "VERIFY_CURRENT_PHONE" -> sessionOrNull?.let { s.users[it.userId]?.phone }
            "OAUTH_RISK_VERIFY_BOUND_PHONE" -> s.challenges[r.challengeToken.orEmpty()]?.let { s.users[it.first]?.phone }
            else -> r.phone?.trim()
        } ?: throw Biz("AUTH_4004", "手机号无效")
        if (!phone.matches(Regex("1\\d{10}"))) throw Biz("AUTH_4004", "手机号无效")
        val code = (100000 + SecureRandom().nextInt(900000)).toString()
        codes["$phone|${r.scene}"] = code to now() + 300_000
        // Instead of sending a text message, the code goes into the server's smsInbox keyed by
        // phone, and a later send for the same phone replaces it there. The copy checked at login
        // is the one under "phone|scene" in codes, valid for 300 000 ms (5 minutes).
        s.smsInbox[phone] = code
        mapOf("phone" to mask(phone), "expiresIn" to 300)
    }
    s.on("POST", "api/app/auth/login", OPEN) {
        val r = dto(SmsLoginRequestDto::class.java)
        check(r.phone, "LOGIN", r.smsCode)
        val existing = s.users.values.firstOrNull { it.phone == r.phone && !it.cancelled }
        loginAs(existing ?: s.newUser(r.phone), "SMS", existing == null)
    }
    s.on("POST", "api/app/auth/login/device-switch/confirm", OPEN) {
        val (uid, method) = s.challenges.remove(req("loginChallengeToken")) ?: throw Biz("AUTH_4007", "登录确认已失效，请重新登录")
        s.sessions.values.filter { it.userId == uid && !it.temporary && it.ended == null }.forEach { it.ended = "AUTH_4014" }
        s.issue(s.users.getValue(uid), false, this, method)
    }
    s.on("POST", "api/app/auth/refresh", OPEN) {
        val token = req("refreshToken")
        val old = s.sessions.values.firstOrNull { it.refreshToken == token } ?: throw Biz("AUTH_4013", "登录会话已结束，请重新登录")
        old.ended?.let { throw Biz(it, "登录会话已结束，请重新登录") }
        old.refreshToken = rnd()
        s.login(old, s.users.getValue(old.userId))
    }
    // The demo session's fixed tokens ship with the app: a logout leaves it standing.
    s.on("POST", "api/app/auth/logout") { if (session.accessToken == null) session.ended = "AUTH_4013"; true }
    s.on("POST", "api/app/records/anonymous/session/clear") {
        guests.remove(str("deviceId") ?: deviceId)?.let { g -> s.sessions.values.filter { it.userId == g }.forEach { it.ended = "AUTH_4013" } }
        true
    }

    fun me(u: User) = s.userInfo(u) + mapOf(
        "phone" to u.phone?.let(::mask), "lastLoginTime" to s.sessions.values.filter { it.userId == u.id }.maxOfOrNull { it.createdAt }?.let { fmt(it) },
        "currentLogin" to null,
    )
    s.on("GET", "api/app/user/me") { // a guest reads its own (empty) profile too
        me(user) + ("currentLogin" to mapOf("loginMethod" to session.method, "oauthPlatform" to session.method.takeIf { it in BackendServer.OAUTH_PLATFORMS },
            "canVerifyCurrentIdentity" to !session.temporary))
    }
    s.on("PUT", "api/app/user/me", USER) {
        str("username")?.let { user.username = it }
        str("avatarUrl")?.let { user.avatarUrl = it }
        str("industryId")?.let { user.industry = industry(it.toDouble().toInt()) }
        str("bizRoleId")?.let { user.bizRole = role(it.toDouble().toInt()) }
        me(user)
    }
    s.on("GET", "api/app/meta/industry-role-options", OPEN) {
        INDUSTRIES.map { (id, v) -> industry(id) + ("roles" to v.third.indices.map { role(id * 100 + it + 1) }) }
    }
    s.on("GET", "api/app/user/login-devices", USER) {
        s.sessions.values.filter { it.userId == session.userId && !it.temporary }.groupBy { it.deviceId }.map { (dev, list) ->
            val last = list.maxBy { it.createdAt }
            mapOf("loginRecordId" to last.createdAt, "deviceName" to last.deviceName, "maskedDeviceId" to mask(dev), "platform" to "ANDROID",
                "deviceStatus" to if (list.any { it.ended == null }) "ONLINE" else "OFFLINE", "currentDevice" to (dev == session.deviceId),
                "lastLoginTime" to fmt(last.createdAt), "appVersion" to header("X-App-Version"))
        }
    }
    for (action in listOf("offline", "remove")) s.on("POST", "api/app/user/login-devices/$action", USER) {
        val target = s.sessions.values.firstOrNull { it.userId == session.userId && it.createdAt.toString() == req("loginRecordId").substringBefore('.') }
            ?: throw Biz("404", "设备不存在")
        if (target.deviceId == session.deviceId) throw Biz("400", "不能操作当前设备")
        s.sessions.values.filter { it.userId == session.userId && it.deviceId == target.deviceId }.forEach {
            if (action == "remove") s.sessions.remove(it.id) else it.ended = "AUTH_4014"
        }
        true
    }

    // phone binding and identity verification
    s.on("POST", "api/app/user/phone/bind", USER) {
        val r = dto(PhoneBindRequestDto::class.java)
        check(r.phone, "BIND_NEW_PHONE", r.smsCode)
        if (s.users.values.any { it.phone == r.phone && it.id != user.id && !it.cancelled }) throw Biz("USER_4091", "该手机号已绑定其他账号")
        user.phone = r.phone
        s.userInfo(user)
    }
    s.on("POST", "api/app/user/identity/verify", USER) {
        if (req("phone") != user.phone) throw Biz("AUTH_4004", "手机号与当前账号不一致")
        check(req("phone"), "VERIFY_CURRENT_PHONE", req("smsCode"))
        mapOf("verifyToken" to verifyToken(user), "expiresIn" to 600)
    }
    s.on("POST", "api/app/user/identity/oauth/verify", USER) {
        val platform = req("platform")
        val id = openId(platform, body["credential"]?.asJsonObject?.get("code")?.asString)
        if (user.oauth[platform]?.second != id) throw Biz("AUTH_4008", "第三方账号与当前账号不一致")
        mapOf("verifyToken" to verifyToken(user), "expiresIn" to 600)
    }
    s.on("POST", "api/app/user/phone/rebind", USER) {
        useVerifyToken(str("verifyToken"))
        check(req("phone"), "REBIND_PHONE", req("smsCode"))
        user.phone = req("phone")
        s.userInfo(user)
    }
    s.on("POST", "api/app/user/cancel", USER) {
        useVerifyToken(str("verifyToken"))
        user.cancelled = true
        s.sessions.values.filter { it.userId == user.id }.forEach { it.ended = "AUTH_4013" }
        true
    }

    // OAuth: a code from the sign-in stand-ins stands for the platform's account on this phone
    s.on("POST", "api/app/auth/oauth/login", OPEN) {
        val r = dto(OAuthLoginRequestDto::class.java)
        val id = openId(r.platform, r.credential.code)
        val u = bound(r.platform, id)
        if (u == null) {
            val n = s.newUser(null)
            n.oauth[r.platform] = now() to id
            return@on loginAs(n, r.platform, true)
        }
        if (u.phone != null && s.sessions.values.none { it.userId == u.id && it.deviceId == deviceId && !it.temporary }) {
            val t = rnd()
            s.challenges[t] = u.id to r.platform
            throw Biz("AUTH_4093", "为保障账号安全，请完成手机号验证后继续登录。", entity = mapOf(
                "challengeToken" to t, "maskedBoundPhone" to mask(u.phone!!), "hitFactors" to listOf("NEW_DEVICE")))
        }
        loginAs(u, r.platform)
    }
    s.on("POST", "api/app/auth/oauth/login/risk/verify-bound-phone", OPEN) {
        val (uid, method) = s.challenges[req("challengeToken")] ?: throw Biz("AUTH_4007", "登录验证已失效，请重新登录")
        check(s.users.getValue(uid).phone!!, "OAUTH_RISK_VERIFY_BOUND_PHONE", req("smsCode"))
        s.challenges.remove(req("challengeToken"))
        loginAs(s.users.getValue(uid), method)
    }
    s.on("GET", "api/app/auth/oauth/identities", BackendServer.ANY) {
        user.oauth.map { (p, v) -> mapOf("identityId" to v.first, "platform" to p, "principalDisplay" to "${p}用户${v.first}", "boundAt" to fmt(v.first)) }
    }
    fun Call.bind(rebind: Boolean): Any? {
        val attempt = str("bindAttemptToken")?.let { bindAttempts.remove(it) }
        val (platform, id) = if (attempt != null && attempt.first == user.id) attempt.second to attempt.third
            else req("platform") to openId(req("platform"), body["credential"]?.asJsonObject?.get("code")?.asString)
        val holder = bound(platform, id)
        if (holder != null && holder.id != user.id) {
            if (!(rebind && body["confirmRebind"]?.asBoolean == true)) {
                val t = rnd().also { bindAttempts[it] = Triple(user.id, platform, id) }
                return mapOf("needConfirm" to true, "bindAttemptToken" to t, "conflictPlatform" to platform,
                    "conflictHint" to "该${platform}账号已绑定其他账号", "message" to "确认后将从原账号解绑")
            }
            holder.oauth.remove(platform)
        }
        user.oauth[platform] = now() to id
        return mapOf("needConfirm" to false, "message" to "绑定成功")
    }
    s.on("POST", "api/app/auth/oauth/bind", USER) { bind(false) }
    s.on("POST", "api/app/auth/oauth/rebind", USER) { bind(true) }
    s.on("POST", "api/app/user/wechat/bind", USER) { body.addProperty("platform", "WECHAT"); bind(false) }
    s.on("POST", "api/app/user/wechat/rebind", USER) { body.addProperty("platform", "WECHAT"); bind(true) }
    s.on("POST", "api/app/auth/oauth/unbind", USER) {
        val p = user.oauth.entries.firstOrNull { it.value.first.toString() == req("identityId").substringBefore('.') } ?: throw Biz("404", "绑定不存在")
        if (user.phone == null && user.oauth.size == 1) throw Biz("USER_4001", "请先绑定手机号")
        user.oauth.remove(p.key)
        true
    }
}
