// Stands in for the backend's remaining endpoints: notifications (made when a transcript or a
// deliverable is ready), personal lexicon, voiceprints, share links and homepage, home lifecycle,
// SMS-notification authorization.
package backend

import backend.BackendServer.Companion.OPEN
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class Extras(private val s: BackendServer) {
    internal class Note(val id: String, val uid: Long, val type: String, val title: String, val body: String, val recordId: String?, val deliverableId: String?) {
        val at = now()
        var read = false
    }
    private class Share(val code: String, val uid: Long, val body: Map<String, Any?>) {
        val at = now()
        var password: String? = null
        var mode = "NONE"
        var allowDownload = true
        var status = "ACTIVE"
        var expireAt: String? = null
        var opens = 0L
    }
    internal val notes = CopyOnWriteArrayList<Note>()
    internal val lexicon = ConcurrentHashMap<Long, MutableMap<String, Any?>>()
    private val voiceprints = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    private val shares = ConcurrentHashMap<String, Share>()
    internal val homepages = ConcurrentHashMap<Long, MutableMap<String, Any?>>()
    internal val smsAuth = ConcurrentHashMap<Long, String>()
    internal val caseDone = ConcurrentHashMap.newKeySet<Long>()
    internal val feedback = ConcurrentHashMap<String, Any>()

    fun notify(uid: Long, type: String, title: String, body: String, recordId: String?, deliverableId: String? = null) {
        notes += Note("n" + s.nextId(), uid, type, title, body, recordId, deliverableId)
    }

    fun voiceprintsOf(uid: Long) = voiceprints.values.filter { it["uid"] == uid && it["status"] == "ENABLED" }

    fun addWord(uid: Long, word: String, recordId: String? = null): Map<String, Any?> {
        lexicon.values.firstOrNull { it["uid"] == uid && it["word"] == word }?.let { return it - "uid" }
        val id = s.nextId()
        lexicon[id] = mutableMapOf("id" to id, "uid" to uid, "word" to word, "sourceType" to if (recordId == null) "MANUAL" else "CORRECTION",
            "sourceTypeName" to if (recordId == null) "手动添加" else "转写纠错", "sourceRecordId" to recordId, "status" to "ACTIVE",
            "createdAt" to fmt(now()), "updatedAt" to fmt(now()))
        return lexicon.getValue(id) - "uid"
    }

    private fun note(n: Note) = mapOf(
        "notificationId" to n.id, "type" to n.type, "title" to n.title, "body" to n.body, "readStatus" to if (n.read) "READ" else "UNREAD",
        "requiresDeliverableView" to (n.deliverableId != null), "recordId" to n.recordId, "deliverableId" to n.deliverableId,
        "targetType" to if (n.deliverableId != null) "DELIVERABLE" else "RECORD", "targetId" to (n.deliverableId ?: n.recordId), "createdAt" to fmt(n.at),
    )

    private fun Call.mine() = notes.filter { it.uid == session.userId }
    private fun Call.share() = shares[req("shareCode")]?.takeIf { it.uid == session.userId } ?: throw Biz("SHARE_404", "分享不存在")
    private fun share(sh: Share) = mapOf("shareCode" to sh.code, "shareUrl" to "${s.baseUrl}s/${sh.code}", "sourceType" to sh.body["sourceType"],
        "shareTarget" to sh.body["shareTarget"], "title" to sh.body["title"], "linkStatus" to sh.status, "passwordMode" to sh.mode,
        "currentPassword" to sh.password, "allowDownload" to sh.allowDownload, "openCount" to sh.opens, "expireAt" to sh.expireAt, "gmtCreated" to fmt(sh.at))
    private fun password() = (1000 + java.security.SecureRandom().nextInt(9000)).toString()
    private fun Call.homepage() = homepages[session.userId]

    fun routes() {
        s.on("POST", "api/app/notifications/page") {
            val n = int("page", int("pageNum", 1))
            val size = int("pageSize", 20)
            val all = mine().sortedByDescending { it.at }
            mapOf("pageNum" to n, "pageSize" to size, "total" to all.size, "items" to all.drop((n - 1) * size).take(size).map(::note))
        }
        s.on("GET", "api/app/notifications/detail") { note(mine().firstOrNull { it.id == req("notificationId") } ?: throw Biz("NOTIFICATION_404", "通知不存在")) }
        s.on("POST", "api/app/notifications/read") {
            val n = mine().firstOrNull { it.id == req("notificationId") } ?: throw Biz("NOTIFICATION_404", "通知不存在")
            n.read = true
            note(n)
        }
        s.on("GET", "api/app/notifications/unread-count") { mapOf("unreadCount" to mine().count { !it.read }) }
        s.on("POST", "api/app/notifications/clear") {
            val gone = mine()
            notes.removeAll(gone.toSet())
            mapOf("clearedCount" to gone.size, "unreadCount" to 0)
        }

        // personal lexicon
        s.on("GET", "api/app/personal-lexicon/list") {
            val items = lexicon.values.filter { it["uid"] == session.userId && (str("keyword") == null || (it["word"] as String).contains(str("keyword")!!)) &&
                (str("sourceType") == null || str("sourceType") == "ALL" || it["sourceType"] == str("sourceType")) }.sortedByDescending { it["id"] as Long }.map { it - "uid" }
            s.records.page(this, items).let { it + ("records" to it["items"]) }
        }
        s.on("POST", "api/app/personal-lexicon/create") {
            if (lexicon.values.any { it["uid"] == session.userId && it["word"] == req("word") }) throw Biz("LEXICON_4091", "词条已存在")
            addWord(session.userId, req("word"))
        }
        fun Call.lex() = lexicon[req("id").toDouble().toLong()]?.takeIf { it["uid"] == session.userId } ?: throw Biz("LEXICON_404", "词条不存在")
        s.on("POST", "api/app/personal-lexicon/update") { lex().apply { put("word", req("word")); put("updatedAt", fmt(now())) } - "uid" }
        s.on("POST", "api/app/personal-lexicon/delete") { lexicon.remove(lex()["id"]); true }

        // voiceprints, enrolled from a sample uploaded through the voiceprint presign
        s.on("POST", "api/app/voiceprints/enroll") {
            val key = req("objectKey")
            val sample = s.objects[key]?.second?.takeIf { key.startsWith("voiceprint/${session.userId}/") } ?: throw Biz("VOICEPRINT_4001", "声纹样本不存在")
            val id = str("profileId") ?: ("vp" + s.nextId())
            val v = voiceprints.getOrPut(id) { mutableMapOf("uid" to session.userId, "profileId" to id) }
            if (v["uid"] != session.userId) throw Biz("VOICEPRINT_404", "声纹不存在")
            v.putAll(mapOf("profileType" to req("profileType"), "displayName" to req("displayName"), "remark" to str("remark"), "status" to "ENABLED",
                "adbVoiceprintId" to "adb-$id-${sample.size}", "adbVoiceprintName" to req("displayName"),
                "energy" to energy(if (String(sample.take(4).toByteArray(), Charsets.ISO_8859_1) == "RIFF") sample.copyOfRange(minOf(44, sample.size), sample.size) else sample, true),
                "latestSampleId" to key, "voiceprintUrl" to s.objectUrl(key)))
            v - "uid"
        }
        s.on("GET", "api/app/voiceprints/list") {
            val items = voiceprints.values.filter { it["uid"] == session.userId && (str("profileType") == null || it["profileType"] == str("profileType")) &&
                (str("keyword") == null || (it["displayName"] as String).contains(str("keyword")!!)) }.map { it - "uid" }
            s.records.page(this, items).let { it + ("records" to it["items"]) }
        }
        s.on("POST", "api/app/voiceprints/profile/update") {
            val v = voiceprints.values.firstOrNull { it["uid"] == session.userId && it["profileType"] == "SELF" } ?: throw Biz("VOICEPRINT_404", "尚未录入本人声纹")
            body["enabled"]?.let { v["status"] = if (it.asBoolean) "ENABLED" else "DISABLED" }
            str("displayName")?.let { v["displayName"] = it }
            v - "uid"
        }
        s.on("POST", "api/app/voiceprints/delete") {
            if (voiceprints[req("profileId")]?.get("uid") != session.userId) throw Biz("VOICEPRINT_404", "声纹不存在")
            voiceprints.remove(req("profileId")); true
        }

        // share links and the sharer's homepage
        s.on("POST", "api/app/share/create") {
            val r = s.records.run { rec() }
            val d = str("deliverableId")?.let { id -> s.deliverables.run { mine(id) } }
            val hp = homepage() ?: return@on mapOf("needSetupHomepage" to true)
            val sh = Share(rnd(5), session.userId, mapOf("sourceType" to req("sourceType"), "shareTarget" to req("shareTarget"), "title" to (d?.title ?: r.displayTitle)))
            sh.mode = str("passwordMode") ?: "NONE"
            sh.password = str("passwordValue") ?: password().takeIf { sh.mode != "NONE" }
            body["allowDownload"]?.let { sh.allowDownload = it.asBoolean }
            shares[sh.code] = sh
            val url = "${s.baseUrl}s/${sh.code}"
            val text = str("outerTextOverride") ?: "${hp["homepageName"]}分享了「${sh.body["title"]}」：$url"
            mapOf("needSetupHomepage" to false, "shareCode" to sh.code, "shareUrl" to url, "outerText" to text, "clipboardPayloadType" to "TEXT",
                "clipboardPayloadText" to text + (sh.password?.let { " 密码：$it" } ?: ""), "cardTitle" to sh.body["title"],
                "cardDescription" to r.segments.firstOrNull()?.text, "passwordMode" to sh.mode, "password" to sh.password,
                "allowDownload" to sh.allowDownload, "homepageName" to hp["homepageName"], "deliverableId" to d?.id)
        }
        s.on("POST", "api/app/share/record/password/ensure") {
            val sh = share()
            val regenerated = sh.password == null
            if (regenerated) { sh.password = password(); sh.mode = "CUSTOM" }
            mapOf("shareCode" to sh.code, "passwordMode" to sh.mode, "passwordType" to "DIGITS", "passwordStatus" to "SET",
                "passwordStatusText" to "已设置密码", "password" to sh.password, "regenerated" to regenerated)
        }
        s.on("GET", "api/app/share/record/list") {
            val items = shares.values.filter { it.uid == session.userId }.sortedByDescending { it.at }.map(::share)
            val n = int("pageNum", 1); val size = int("pageSize", 20)
            mapOf("total" to items.size, "records" to items.drop((n - 1) * size).take(size))
        }
        s.on("POST", "api/app/share/record/regenerate-link") {
            val old = share()
            shares.remove(old.code)
            val sh = Share(rnd(5), old.uid, old.body).also { it.password = old.password; it.mode = old.mode; it.allowDownload = old.allowDownload }
            shares[sh.code] = sh
            mapOf("shareCode" to sh.code, "shareUrl" to "${s.baseUrl}s/${sh.code}")
        }
        s.on("POST", "api/app/share/record/update-settings") {
            val sh = share()
            str("linkStatus")?.let { sh.status = it }
            str("passwordMode")?.let { sh.mode = it; sh.password = if (it == "NONE") null else str("passwordValue") ?: password() }
            body["allowDownload"]?.let { sh.allowDownload = it.asBoolean }
            if (body["clearExpireAt"]?.asBoolean == true) sh.expireAt = null else str("expireAt")?.let { sh.expireAt = it }
            mapOf("success" to true, "newPassword" to sh.password, "passwordMode" to sh.mode, "allowDownload" to sh.allowDownload, "linkStatus" to sh.status, "expireAt" to sh.expireAt)
        }
        s.on("POST", "api/app/share/homepage/setup") {
            val hp = homepages.getOrPut(session.userId) { mutableMapOf("homepageNameModifyCount" to -1) }
            val count = hp["homepageNameModifyCount"] as Int + 1
            if (count > 3) throw Biz("SHARE_4003", "主页名称修改次数已用完")
            hp.putAll(mapOf("homepageName" to req("homepageName"), "homepageDomain" to "${s.baseUrl}h/${session.userId}", "canModifyHomepageName" to (count < 3),
                "homepageNameModified" to (count > 0), "homepageNameModifyCount" to count, "homepageNameRemainingModifyCount" to 3 - count))
            hp
        }
        s.on("GET", "api/app/share/homepage/detail") {
            val mine = shares.values.filter { it.uid == session.userId }
            (homepage() ?: emptyMap()) + mapOf("created" to (homepage() != null), "totalShareCount" to mine.size.toLong(),
                "totalOpenCount" to mine.sumOf { it.opens }, "shareRecords" to mine.map(::share))
        }

        // home lifecycle, computed from the user's records, deliverables and choices
        s.on("GET", "api/app/home/lifecycle", OPEN) {
            // The home is the first page of a new install: without a session it is the S0 feed.
            val uid = sessionOrNull?.userId
            val recs = s.records.all.values.filter { it.owner == uid && it.deletedAt == null && it.transcriptStatus == "COMPLETED" }.sortedByDescending { it.created }
            val dels = s.deliverables.all.values.filter { it.owner == uid && it.deletedAt == null && it.status == "COMPLETED" }.sortedByDescending { it.created }
            val industry = if (sessionOrNull?.temporary != false) null else user.industry
            val stage = when { recs.isEmpty() -> "S0"; recs.size < 3 -> "S1"; else -> "S2" }
            mapOf("schemaVersion" to "1", "state" to mapOf("stage" to stage, "stateSource" to "SERVER", "hasSelectedIndustry" to (industry != null),
                "caseExperienceCompleted" to (uid != null && caseDone.contains(uid)), "validAudioCount" to recs.size, "stableHomeStateLocked" to (stage == "S2"),
                "firstValidAudioCompleted" to recs.isNotEmpty(), "firstBundleOpportunityUsed" to dels.isNotEmpty()),
                "cards" to listOfNotNull(
                    mapOf("type" to "HERO", "payload" to mapOf("intervalSeconds" to 5, "unreadNotificationCount" to notes.count { it.uid == uid && !it.read },
                        "items" to (1..3).map { mapOf("type" to "BANNER", "coverImageName" to "home_banner_$it",
                            "title" to if (recs.isEmpty()) "开始第一次录音" else "已完成 ${recs.size} 段录音", "subtitle" to "第 $it 页") })),
                    industry?.let { mapOf("type" to if (stage == "S0") "INDUSTRY_CARD" else "ASSISTANT", "payload" to mapOf("title" to "${it["industryName"]}助手",
                        "description" to "按${it["industryName"]}整理录音", "tags" to listOfNotNull(user.bizRole?.get("bizRoleName")), "action" to "SWITCH_INDUSTRY")) },
                    mapOf("type" to "FIRST_RECORDING_PROMO", "payload" to mapOf("title" to "开始第一次录音")).takeIf { stage == "S0" },
                    mapOf("type" to "RECOMMENDED_RECORDING_SCENES", "payload" to mapOf("title" to "推荐场景", "items" to s.records.sessionTypes.map {
                        mapOf("id" to it.id, "sceneGroupId" to it.id, "sceneItemId" to it.id, "title" to it.typeName, "description" to it.description) })).takeIf { stage != "S2" },
                    recs.firstOrNull { r -> dels.none { it.recordId == r.id } }?.takeIf { stage == "S1" }?.let { r -> mapOf("type" to "GENERATION_RECOMMENDATION",
                        "payload" to mapOf("title" to "为「${r.displayTitle}」生成报告", "sourceTitle" to r.displayTitle, "recordId" to r.id, "cardType" to "report_pdf",
                            "action" to "GENERATE", "status" to "READY_TO_GENERATE")) },
                    mapOf("type" to "STABLE_OVERVIEW_CARD", "payload" to mapOf("title" to "录音概览", "metrics" to listOf(
                        mapOf("title" to "录音", "value" to "${recs.size}", "unit" to "段"), mapOf("title" to "时长", "value" to "${recs.sumOf { it.durationMs } / 60_000}", "unit" to "分钟"),
                        mapOf("title" to "成果", "value" to "${dels.size}", "unit" to "份")))).takeIf { stage == "S2" },
                    mapOf("type" to "REPORT_GUIDE", "payload" to mapOf("title" to "工作报告", "action" to "OPEN_DELIVERABLES",
                        "metrics" to listOf(mapOf("label" to "本周录音", "value" to recs.count { now() - it.created < 7 * 86_400_000L })),
                        "items" to recs.take(3).map { mapOf("title" to it.displayTitle) })).takeIf { stage == "S2" },
                    recs.takeIf { it.isNotEmpty() }?.let { r -> mapOf("type" to "RECENT_CONVERSATIONS", "payload" to mapOf("moreAction" to "OPEN_CONVERSATIONS",
                        "items" to r.take(3).map { s.records.item(it).let { i -> mapOf("type" to "OPEN_CONVERSATION", "recordId" to i.recordId, "title" to i.title,
                            "durationText" to i.durationText, "createdAtText" to i.createdAtText, "highlights" to i.highlights, "status" to i.status) } })) },
                    dels.takeIf { it.isNotEmpty() }?.let { d -> mapOf("type" to "RECENT_DELIVERABLES", "payload" to mapOf("items" to d.take(3).map {
                        s.deliverables.item(it, uid!!).filterKeys { k -> k in setOf("deliverableId", "recordId", "cardType", "title", "artifactUrl", "createdAtText", "sourceText", "fileSizeText", "fileName", "mimeType") } + ("type" to "OPEN_DELIVERABLE") })) },
                ))
        }
        s.on("POST", "api/app/home/case-experience/complete") { caseDone += session.userId; mapOf("completed" to true) }
        s.on("POST", "api/app/home/identity/select", BackendServer.USER) {
            str("industryOptionId")?.let { user.industry = industry(it.toDouble().toInt()) }
            str("occupationOptionId")?.let { user.bizRole = role(it.toDouble().toInt()) }
            true
        }

        // the "mine" page, summed up from the user's data
        fun Call.security() = mapOf("phoneBound" to (user.phone != null), "maskedPhone" to user.phone?.let(::mask)) +
            BackendServer.OAUTH_PLATFORMS.flatMap { p -> listOf("${p.lowercase()}Bound" to user.oauth.containsKey(p), "${p.lowercase()}Display" to user.oauth[p]?.let { "${p}用户${it.first}" }) }
        // the Me tab reads these with the session it has, a guest's (temporary) one too
        s.on("GET", "api/app/user/mine/account-security", BackendServer.ANY) { security() }
        s.on("GET", "api/app/user/mine/overview", BackendServer.ANY) {
            val hp = homepage()
            val binned = s.records.all.values.count { it.owner == session.userId && it.deletedAt != null } + s.deliverables.all.values.count { it.owner == session.userId && it.deletedAt != null }
            val self = voiceprints.values.firstOrNull { it["uid"] == session.userId && it["profileType"] == "SELF" }
            val lex = lexicon.values.count { it["uid"] == session.userId }
            mapOf("user" to s.userInfo(user), "accountSecurity" to security(), "caseExperienceCompleted" to caseDone.contains(session.userId),
                "identity" to (user.industry?.let { mapOf("created" to true, "industryOptionId" to it["industryId"], "industryName" to it["industryName"],
                    "occupationOptionId" to user.bizRole?.get("bizRoleId"), "occupationName" to user.bizRole?.get("bizRoleName"),
                    "displayText" to listOfNotNull(it["industryName"], user.bizRole?.get("bizRoleName")).joinToString(" · ")) } ?: mapOf("created" to false)),
                "homepage" to mapOf("created" to (hp != null), "homepageName" to hp?.get("homepageName"), "homepageDomain" to hp?.get("homepageDomain"),
                    "homepageNameRemainingModifyCount" to hp?.get("homepageNameRemainingModifyCount")),
                "favorite" to s.deliverables.favoriteCount(session.userId).let { mapOf("count" to it.toLong(), "displayText" to "${it}个收藏") },
                "lexicon" to mapOf("count" to lex.toLong(), "displayText" to "${lex}个词条"),
                "voiceprint" to mapOf("created" to (self != null), "enabled" to (self?.get("status") == "ENABLED"), "status" to self?.get("status"), "voiceprintUrl" to self?.get("voiceprintUrl")),
                "recycleBin" to mapOf("count" to binned.toLong(), "displayText" to "${binned}项"))
        }
        s.on("PUT", "api/app/user/mine/profile", BackendServer.USER) {
            str("username")?.let { user.username = it }
            str("avatarUrl")?.let { user.avatarUrl = it }
            str("industryId")?.let { user.industry = industry(it.toDouble().toInt()) }
            str("occupationId")?.let { user.bizRole = role(it.toDouble().toInt()) }
            s.userInfo(user)
        }
        s.on("POST", "api/app/user/feedback") {
            if (req("content").isBlank()) throw Biz("400", "请填写反馈内容")
            val id = "fb" + s.nextId()
            feedback[id] = body.deepCopy()
            mapOf("feedbackId" to id, "message" to "感谢反馈，我们会尽快处理（${req("content").length} 字）")
        }
        s.on("GET", "api/app/user/customer-service-contact", OPEN) {
            mapOf("title" to "联系客服", "body" to "工作日 9:00–18:00 回复", "contactLabel" to "客服邮箱", "contactEmail" to "support@127.0.0.1",
                "secondaryButton" to "取消", "primaryButton" to "复制邮箱")
        }
        s.on("POST", "api/app/trace/events/report", OPEN) {
            val n = body["events"]?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0
            mapOf("accepted" to n, "dropped" to 0)
        }

        // SMS-notification authorization
        fun Call.smsStatus() = smsAuth[session.userId] ?: if (s.users[session.userId]?.phone == null) "PHONE_UNAVAILABLE" else "NOT_ASKED"
        s.on("GET", "api/app/sms-notification/auth/status", BackendServer.ANY) {
            mapOf("authStatus" to smsStatus(), "needPrompt" to (smsStatus() == "NOT_ASKED"), "nextPromptAt" to null, "phoneAvailable" to (s.users[session.userId]?.phone != null))
        }
        for ((a, st) in listOf("allow" to "ALLOWED", "decline" to "DECLINED", "revoke" to "REVOKED")) s.on("POST", "api/app/sms-notification/auth/$a", BackendServer.USER) {
            if (user.phone == null) throw Biz("SMS_4001", "请先绑定手机号")
            smsAuth[session.userId] = st
            mapOf("authStatus" to st, "needPrompt" to false)
        }
        s.on("POST", "api/app/sms-notification/callback/opened") { true }
    }
}
