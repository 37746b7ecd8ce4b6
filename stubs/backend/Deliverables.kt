// Stands in for the backend's deliverable, explore, favourites and meta endpoints
// (DeliverablesApiService, MetaApiService, BeanApi). AI generation can't be had: a deliverable is a
// plain document the stand-in builds from the record's transcript and the user's prompt, with a PNG
// drawn from the transcript beside it (an image card's primary file, a document's preview image).
package backend

import backend.BackendServer.Companion.OPEN
import com.bean.client.data.remote.dto.DeliverableTypeItemDto
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import java.util.concurrent.ConcurrentHashMap

internal class Deliverable(val id: String, val owner: Long, val recordId: String, val cardType: String, val prompt: String) {
    val created = now()
    var title = ""
    var status = "GENERATING"
    var version = 0
    var key: String? = null
    var png: String? = null
    var deletedAt: Long? = null
    var error: String? = null
}

private val STYLES = listOf("简约", "商务", "科技", "清新", "复古", "手绘")

internal class Deliverables(private val s: BackendServer) {
    val all = ConcurrentHashMap<String, Deliverable>()
    private val favorites = ConcurrentHashMap<Long, MutableMap<String, String>>() // user -> (deliverable -> target type)
    // the card types the app knows (its tools and file filters)
    val types = listOf("report_pptx" to "PPT", "infographic" to "信息图", "report_image" to "图片报告", "report_pdf" to "PDF 报告")

    fun favoriteCount(uid: Long) = favorites[uid]?.size ?: 0
    fun of(r: Rec) = all.values.filter { it.recordId == r.id && it.deletedAt == null }

    /** The generation stand-in: a document made of the record's transcript, shaped by card type and prompt. */
    fun generate(d: Deliverable) {
        val r = s.records.all[d.recordId]
        d.version++
        if (r == null || r.segments.isEmpty()) {
            d.status = "FAILED"; d.error = "录音还没有可用的转写内容"; return
        }
        val name = types.first { it.first == d.cardType }.second
        if (d.title.isBlank()) d.title = "${r.displayTitle} · $name"
        val html = s.records.html(d.title, "要求：${d.prompt.ifBlank { "无" }}；时长 ${r.durationMs / 1000} 秒，${r.segments.size} 段，" +
            "${r.segments.map { it.speaker }.distinct().size} 位说话人；版本 ${d.version}", r)
        d.key = "deliverables/${d.owner}/${d.id}/v${d.version}.html"
        s.objects[d.key!!] = "text/html; charset=utf-8" to html.toByteArray()
        // The app exports an image card (infographic, image report) as a PNG and previews a document
        // by one: one band per segment, as long as the segment lasts, coloured by its text.
        val img = java.awt.image.BufferedImage(240, 24 * r.segments.size, java.awt.image.BufferedImage.TYPE_INT_RGB)
        r.segments.forEachIndexed { i, seg ->
            val w = (240 * (seg.endMs - seg.beginMs) / maxOf(1L, r.durationMs)).toInt().coerceIn(1, 240)
            for (x in 0 until w) for (y in 0 until 24) img.setRGB(x, i * 24 + y, seg.text.hashCode() and 0xFFFFFF)
        }
        d.png = "deliverables/${d.owner}/${d.id}/v${d.version}.png"
        s.objects[d.png!!] = "image/png" to java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
        d.status = "COMPLETED"; d.error = null
        s.extras.notify(d.owner, "DELIVERABLE_COMPLETED", "成果已生成", "「${d.title}」已生成", d.recordId, d.id)
    }

    fun item(d: Deliverable, uid: Long): Map<String, Any?> {
        val r = s.records.all[d.recordId]
        val image = d.cardType == "infographic" || d.cardType == "report_image"
        val primary = if (image) d.png else d.key
        val size = primary?.let { s.objects[it]?.second?.size } ?: 0
        return mapOf(
            "deliverableId" to d.id, "recordId" to d.recordId, "cardType" to d.cardType, "cardTypeName" to types.first { it.first == d.cardType }.second,
            "title" to d.title, "status" to d.status, "artifactId" to d.version, "artifactRole" to "PRIMARY", "artifactUrl" to primary?.let(s::objectUrl), "artifactPreviewImageUrl" to d.png?.let(s::objectUrl),
            "htmlArtifactUrl" to d.key?.let(s::objectUrl), "fileName" to primary?.substringAfterLast('/'), "mimeType" to if (image) "image/png" else "text/html", "sizeBytes" to size,
            "fileSizeText" to "%.1f KB".format(size / 1024.0), "primary" to true, "time" to fmt(d.created), "createdAtText" to fmt(d.created, "yyyy-MM-dd HH:mm"),
            "sourceText" to r?.displayTitle, "progressVisible" to (d.status == "GENERATING"), "progressPercent" to if (d.status == "COMPLETED") 100.0 else 0.0,
            "retryable" to (d.status == "FAILED"), "regeneratable" to true, "errorMessage" to d.error, "displayType" to "CARD",
            "capabilities" to mapOf("share" to (d.status == "COMPLETED")), "favorite" to (favorites[uid]?.containsKey(d.id) == true),
            "sourceAudioStatus" to (if (r?.deletedAt == null && r != null) "AVAILABLE" else "DELETED"), "sourceAudioPlayable" to (r?.audioKey != null && r.deletedAt == null),
            "sceneId" to r?.start?.get("sessionTypeId")?.asString, "sceneName" to s.records.sessionTypes.firstOrNull { it.id == r?.start?.get("sessionTypeId")?.asInt }?.typeName,
            "regeneratePrompt" to d.prompt, "taskStatus" to d.status, "assetType" to "DELIVERABLE", "assetRefId" to d.id,
        )
    }

    fun Call.mine(id: String = req("deliverableId")) = all[id]?.takeIf { it.owner == session.userId && it.deletedAt == null } ?: throw Biz("DELIVERABLE_404", "成果不存在")
    // a finished deliverable is also open to others, as the explore gallery shows it
    fun Call.shown(id: String = req("deliverableId")) = all[id]?.takeIf { it.deletedAt == null && (it.owner == session.userId || it.status == "COMPLETED") } ?: mine(id)
    // the explore menu asks by asset type: a presentation template is a PPT, an infographic style an image card
    private fun Call.typeAsked() = when (val a = str("assetType")) { "PRESENTATION_TEMPLATE" -> "ppt"; "INFOGRAPHIC_STYLE" -> "INFOGRAPHIC"; null -> str("cardType"); else -> a }

    fun Call.filtered(list: Collection<Deliverable>) = list.filter { d ->
        val item = item(d, session.userId)
        (str("recordId") == null || d.recordId == str("recordId")) && (typeAsked() == null || d.cardType.contains(typeAsked()!!, true) || (typeAsked() == "INFOGRAPHIC" && d.cardType == "report_image")) &&
            (str("keyword") == null || d.title.contains(str("keyword")!!)) && (str("sceneId") == null || item["sceneId"] == str("sceneId")) && (str("sceneItemId") == null || item["sceneId"] == str("sceneItemId")?.toDouble()?.toInt()?.toString()) &&
            (str("sceneKeyword") == null || (item["sceneName"] as String?)?.contains(str("sceneKeyword")!!) == true) &&
            (str("industryOptionId") == null || s.users[d.owner]?.industry?.get("industryId") == int("industryOptionId", 0)) &&
            (str("occupationOptionId") == null || s.users[d.owner]?.bizRole?.get("bizRoleId") == int("occupationOptionId", 0)) &&
            (str("dateRange") == null || d.created >= now() - (if (str("dateRange") == "LAST_7_DAYS") 7 else 30) * 86_400_000L) && (str("startTime") == null || fmt(d.created) >= str("startTime")!!) && (str("endTime") == null || fmt(d.created) <= str("endTime")!!)
    }.sortedByDescending { it.created }.map { item(it, session.userId) }

    fun routes() {
        s.on("POST", "api/app/records/deliverables") {
            val reqs = dto(Array<DeliverablesCreateRequest>::class.java)
            val made = reqs.map { q ->
                val r = s.records.run { rec(q.recordId) }
                if (types.none { it.first == q.cardType }) throw Biz("DELIVERABLE_4001", "不支持的成果类型")
                Deliverable("d" + s.nextId() + rnd(4), session.userId, r.id, q.cardType, q.userPrompt).also { all[it.id] = it }
            }
            made.forEach(::generate)
            made.map { mapOf("deliverableId" to it.id, "cardType" to it.cardType, "status" to it.status) }
        }
        for (p in listOf("page", "all")) s.on("POST", "api/app/records/deliverables/$p") {
            s.records.page(this, filtered(all.values.filter { it.owner == session.userId && it.deletedAt == null })) + ("recordId" to str("recordId"))
        }
        s.on("GET", "api/app/records/deliverables/queryByRecordId") {
            val r = s.records.run { rec() }
            mapOf("recordId" to r.id, "items" to of(r).map { item(it, session.userId) }, "total" to of(r).size, "pageNum" to 1, "pageSize" to of(r).size)
        }
        s.on("GET", "api/app/records/deliverables/presentation/preview-images") {
            val d = shown()
            val images = listOfNotNull(d.png).map { mapOf("pageNo" to 1, "imageObjectKey" to it, "imageUrl" to s.objectUrl(it)) }
            mapOf("deliverableId" to d.id, "recordId" to d.recordId, "cardType" to d.cardType, "previewImageCount" to images.size, "images" to images)
        }
        // style assets offered for a card type; refresh moves on to the next batch
        val batches = ConcurrentHashMap<String, Int>()
        for (p in listOf("detail", "refresh")) s.on("POST", "api/app/records/deliverable-assets/candidates/$p") {
            val r = s.records.run { rec() }
            val key = "${r.id}|${req("cardType")}"
            val n = if (p == "refresh") batches.merge(key, 1, Int::plus)!! else batches.getOrDefault(key, 0)
            val picks = (0 until 3).map { STYLES[(n * 3 + it) % STYLES.size] }
            mapOf("status" to "READY", "cardType" to req("cardType"), "batchId" to "$key|$n", "canRefresh" to true, "items" to picks.mapIndexed { i, st ->
                mapOf("assetRefId" to "style-$st", "assetType" to "STYLE", "rank" to i + 1, "selected" to (i == 0), "defaultSelected" to (i == 0),
                    "selectionReason" to "适合${s.records.sessionTypes.firstOrNull { it.id == r.start["sessionTypeId"]?.asInt }?.typeName ?: "录音"}", "backendTitle" to "${st}风格",
                    "softDescription" to "${st}风格的${types.first { it.first == req("cardType") }.second}", "scene" to listOf(r.displayTitle))
            })
        }
        s.on("GET", "api/app/records/deliverables/artifact/detail") {
            val d = shown()
            item(d, session.userId) + ("artifactPreviewUrl" to d.key?.let(s::objectUrl))
        }
        s.on("POST", "api/app/records/deliverables/title/update") { mine().title = req("title"); true }
        s.on("POST", "api/app/records/deliverables/delete") { mine().deletedAt = now(); true }
        s.on("POST", "api/app/records/deliverables/retry") {
            val d = mine()
            generate(d)
            mapOf("deliverableId" to d.id, "cardType" to d.cardType, "status" to d.status, "taskStatus" to d.status, "retryable" to (d.status == "FAILED"),
                "latestStage" to "GENERATE", "latestStageStatus" to d.status)
        }
        s.on("POST", "api/app/explore/deliverables/page") {
            val items = filtered(all.values.filter { it.status == "COMPLETED" && it.deletedAt == null })
            s.records.page(this, items) + mapOf("title" to "发现", "selectedFilterId" to (str("assetType") ?: str("cardType") ?: "ALL"), "hasMore" to (int("pageNum", 1) * int("pageSize", 20) < items.size),
                "filters" to (listOf(null to "全部") + types).map { (t, n) -> mapOf("id" to (t ?: "ALL"), "title" to n, "cardType" to t, "virtualAll" to (t == null), "selected" to (t == str("cardType"))) })
        }
        s.on("GET", "api/app/explore/industry-occupation-scenes/tree") {
            val done = all.values.filter { it.status == "COMPLETED" && it.deletedAt == null }
            val scenes = listOf(mapOf("id" to "ALL", "title" to "全部场景", "virtualAll" to true)) + done.map { item(it, session.userId) }.filter { it["sceneId"] != null }.map { it["sceneId"] to it["sceneName"] }.distinct()
                .map { (id, name) -> mapOf("id" to id, "title" to name, "sceneId" to id, "sceneItemId" to id.toString().toInt(), "selected" to false) }
            mapOf("industryOccupations" to listOf(mapOf("id" to "ALL", "title" to "全部", "virtualAll" to true, "scenes" to scenes)) +
                done.mapNotNull { s.users[it.owner]?.let { u -> u.industry?.let { ind -> u.bizRole?.let { role -> ind to role } } } }.distinct().map { (ind, role) ->
                    mapOf("id" to "IND_${ind["industryId"]}_${role["bizRoleId"]}", "title" to "${ind["industryName"]}·${role["bizRoleName"]}", "industryOptionId" to ind["industryId"],
                        "occupationOptionId" to role["bizRoleId"], "source" to "USER", "scenes" to scenes)
                })
        }
        s.on("GET", "api/app/meta/deliverable-types", OPEN) {
            types.map { (t, n) -> DeliverableTypeItemDto(t, n, "根据录音生成$n", "请根据录音内容生成$n", "#3366FF", t.lowercase(), listOf("突出重点", "按时间顺序"), null, null) }
        }
        s.on("GET", "api/app/meta/deliverable-default-copy") {
            val r = s.records.run { rec() }
            types.map { (t, n) -> mapOf("cardType" to t, "defaultCopy" to "为「${r.displayTitle}」生成$n，共 ${r.segments.size} 段转写") }
        }
        s.on("GET", "api/app/records/deliverable-generation/config") {
            val r = s.records.run { rec() }
            mapOf("cardType" to req("cardType"), "promptSource" to "RECORD", "prefix" to "根据「${r.displayTitle}」",
                "promptSuggestions" to r.segments.take(3).map { "重点说明第${it.no}段" })
        }
        // favourites of deliverables
        fun Call.favs() = favorites.getOrPut(session.userId) { ConcurrentHashMap() }
        s.on("POST", "api/app/favorites/add") {
            if (all[req("targetRefId")]?.status != "COMPLETED") throw Biz("FAVORITE_404", "内容不存在")
            favs()[req("targetRefId")] = req("targetType")
            mapOf("targetType" to req("targetType"), "targetRefId" to req("targetRefId"), "favorite" to true)
        }
        s.on("POST", "api/app/favorites/cancel") { favs() -= req("targetRefId"); mapOf("targetType" to req("targetType"), "targetRefId" to req("targetRefId"), "favorite" to false) }
        s.on("POST", "api/app/favorites/clear") { val n = favs().size; favs().clear(); mapOf("clearedCount" to n) }
        s.on("POST", "api/app/favorites/page") {
            val items = favs().filter { (_, t) -> str("targetType")?.equals(t, true) ?: true }.mapNotNull { (id, t) -> all[id]?.let { it to t } }
                .filter { (d, _) -> str("titleKeyword")?.let { d.title.contains(it) } ?: true }.map { (d, t) -> item(d, session.userId) + mapOf("assetType" to t, "assetRefId" to d.id) }
            val name = { t: String -> when (t.uppercase()) { "PRESENTATION_TEMPLATE" -> "PPT"; "H5_PAGE" -> "H5"; "INFOGRAPHIC_STYLE" -> "信息图"; else -> "成果" } }
            val counts = favs().values.groupingBy { it }.eachCount()
            val requested = str("targetType")
            // the requested kind stays named (count 0) once its last favourite is gone
            val kinds = if (requested == null || counts.keys.any { it.equals(requested, true) }) counts else counts + (requested to 0)
            val filters = listOf(mapOf("id" to "ALL", "title" to "全部收藏(${favs().size})", "selected" to (requested == null))) +
                kinds.map { (t, n) -> mapOf("id" to t, "title" to "${name(t)}($n)", "assetType" to t, "selected" to t.equals(requested, true)) }
            s.records.page(this, items) + mapOf("selectedTargetType" to requested, "filter" to mapOf("typeFilters" to filters),
                "hasMore" to (int("pageNum", 1) * int("pageSize", 20) < items.size))
        }
        // meta
        s.on("GET", "api/app/meta/init-config", OPEN) { mapOf("h5" to mapOf("feedback" to s.baseUrl + "h5/feedback")) }
        s.on("GET", "api/app/meta/third-party-secure-config", OPEN) { s.thirdParty }
    }
}
