package backend

import com.bean.client.asr.domain.OkHttpAppStreamingAsrGrpcTransportFactory
import com.bean.client.asr.domain.OkHttpRealtimeGrpcTransportFactory
import com.bean.client.asr.domain.RealtimeClientMessageFactory
import com.bean.client.asr.domain.RealtimeClientMessageSession
import com.bean.client.data.remote.AuthIdentityHeader
import com.bean.client.data.remote.BeanApi
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.network.PlainTextConverterFactory
import com.bean.client.data.remote.RecordingDetailApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.RecycleBinApiService
import com.bean.client.data.remote.StorageApiService
import com.bean.client.data.remote.HomeApiService
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.remote.PersonalLexiconApiService
import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.SmsNotificationApiService
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.data.remote.dto.NotificationMarkReadRequestDto
import com.bean.client.data.remote.dto.NotificationsPageRequestDto
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.OAuthCredentialDto
import com.bean.client.data.remote.dto.PersonalLexiconWordRequestDto
import com.bean.client.data.remote.dto.ShareCreateRequestDto
import com.bean.client.data.remote.dto.SpeakerCandidateFeedbackRequestDto
import com.bean.client.data.remote.dto.TranscriptCorrectionApplyRequestDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.RealtimeStartRequestDto
import com.bean.client.data.remote.dto.RealtimeStartResponseDto
import com.bean.client.data.remote.dto.RecordsPageRequestDto
import com.bean.client.data.remote.dto.RecycleBinPageRequestDto
import com.bean.client.data.remote.dto.RecycleBinPurgeRequestDto
import com.bean.client.data.remote.dto.RecycleBinRestoreRequestDto
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.protobuf.ByteString
import io.grpc.Metadata
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tellavia.realtime.v1.AudioFrame
import tellavia.realtime.v1.ClientMessage
import tellavia.realtime.v1.FinishRecording
import tellavia.realtime.v1.FrameKind
import tellavia.realtime.v1.ServerMessage
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.sin

/** The backend stand-in, driven through the app's Retrofit services, DTOs and gRPC transports. */
class BackendServerTest {
    companion object {
        lateinit var server: BackendServer
        @BeforeClass @JvmStatic fun up() { server = BackendServer.start() }
        @AfterClass @JvmStatic fun down() = server.close()
    }

    private val gson = Gson()
    private var device = "dev-" + UUID.randomUUID()
    private var token: String? = null
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val b = chain.request().newBuilder().header("X-Device-Id", device)
        token?.let { b.header("Authorization", "Bearer $it").header("X-Auth-Identity", AuthIdentityHeader.forBearerToken(it)) }
        chain.proceed(b.build())
    }.build()
    private val retrofit = Retrofit.Builder().baseUrl(server.baseUrl).client(http)
        .addConverterFactory(PlainTextConverterFactory).addConverterFactory(GsonConverterFactory.create(gson)).build()
    private val bean = retrofit.create(BeanApi::class.java)

    private fun post(path: String, body: Any? = emptyMap<String, Any>()): JsonObject = http.newCall(Request.Builder().url(server.baseUrl + path)
        .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()).execute().use { gson.fromJson(it.body!!.string(), JsonObject::class.java) }

    private fun codeOf(path: String) = gson.fromJson(String(get(server.baseUrl + path)), JsonObject::class.java)["code"].asString

    private fun get(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    private suspend fun login(phone: String): LoginResponse {
        token = bean.temporaryToken().entity!!.accessToken
        bean.sendSmsCode(mapOf("phone" to phone, "scene" to "LOGIN"))
        return bean.login(mapOf("phone" to phone, "smsCode" to server.smsInbox.getValue(phone))).also { token = it.entity?.accessToken ?: token }
    }

    /** 200 ms of 16 kHz PCM: a tone whose loudness follows the frame number. */
    private fun pcm(seq: Long, loud: Int = if (seq <= 25) 8000 else 300) = ByteArray(6400).also { b ->
        for (i in 0 until 3200) { val v = (loud * sin(i / 5.0)).toInt(); b[2 * i] = v.toByte(); b[2 * i + 1] = (v shr 8).toByte() }
    }

    /** A classic recording: the app's presign, an OSS form upload of a WAV to the URL it names, then complete. */
    private suspend fun uploadedRecord(seconds: Int): String {
        val id = post("api/app/records/start", mapOf("sessionTypeId" to 2, "sourceType" to "RECORD"))["entity"].asJsonObject["recordId"].asString
        val p = retrofit.create(StorageApiService::class.java).audioPresign("a.wav", "audio/wav", id).entity!!
        val data = (1..seconds * 5).flatMap { pcm(it.toLong()).asList() }.toByteArray()
        val wav = ByteArray(44).also { h -> "RIFF".toByteArray().copyInto(h); h[28] = (32000 and 0xff).toByte(); h[29] = (32000 shr 8).toByte() } + data
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("policy", p.policy!!).addFormDataPart("OSSAccessKeyId", p.accessId!!)
            .addFormDataPart("success_action_status", "200").addFormDataPart("signature", p.signature!!).addFormDataPart("key", p.objectKey!!)
            .addFormDataPart("Content-Type", "audio/wav").addFormDataPart("file", "a.wav", wav.toRequestBody("audio/wav".toMediaType())).build()
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(p.host!!).post(form).build()).execute().use { it.code })
        assertEquals(wav.size, get(p.publicUrl!!).size)
        assertEquals("10000", post("api/app/records/complete", mapOf("recordId" to id, "audioDir" to p.dir, "durationSeconds" to seconds))["code"].asString)
        return id
    }

    @Test fun guestToken() = runBlocking {
        val guest = bean.temporaryToken().entity!!
        assertEquals("TEMPORARY", guest.identityType)
        token = guest.accessToken
        assertEquals("temporary", AuthIdentityHeader.forBearerToken(token!!))
        assertEquals(null, bean.userMe().entity!!.phone) // a guest reads its own profile, with no phone
        assertEquals(0, retrofit.create(RecordsApiService::class.java).fetchRecordsPage(RecordsPageRequestDto(1, 10)).entity!!.total)
        token = guest.accessToken!!.dropLast(2) + "xx"
        assertEquals("AUTH_4011", codeOf("api/app/user/me"))
    }

    @Test fun smsLoginRefreshLogoutAndDeviceSwitch() = runBlocking {
        val phone = "13800000001"
        token = bean.temporaryToken().entity!!.accessToken
        assertEquals("10000", bean.sendSmsCode(mapOf("phone" to phone, "scene" to "LOGIN")).code)
        val code = server.smsInbox.getValue(phone)
        assertEquals("AUTH_4001", bean.login(mapOf("phone" to phone, "smsCode" to (code.toInt() xor 1).toString())).code)
        val entity = bean.login(mapOf("phone" to phone, "smsCode" to code)).entity!!
        token = entity.accessToken
        assertEquals("authenticated", AuthIdentityHeader.forBearerToken(token!!))
        assertEquals(true, entity.newlyRegistered)
        assertEquals("138****0001", bean.userMe().entity!!.phone)
        val refreshed = gson.fromJson(post("api/app/auth/refresh", mapOf("refreshToken" to entity.refreshToken)), LoginResponse::class.java).entity!!
        token = refreshed.accessToken
        assertEquals("10000", bean.userMe().code)
        assertEquals("AUTH_4013", post("api/app/auth/refresh", mapOf("refreshToken" to entity.refreshToken))["code"].asString) // rotated
        server.accessTtlSeconds = 0
        val short = gson.fromJson(post("api/app/auth/refresh", mapOf("refreshToken" to refreshed.refreshToken)), LoginResponse::class.java).entity!!
        token = short.accessToken
        server.accessTtlSeconds = 7200
        assertEquals("AUTH_4012", codeOf("api/app/user/me")) // expired: the app refreshes
        val again = gson.fromJson(post("api/app/auth/refresh", mapOf("refreshToken" to short.refreshToken)), LoginResponse::class.java).entity!!
        token = again.accessToken
        // the same account on a second phone: switch challenge, then the first phone is signed out
        val first = token
        device = "dev-other"
        val challenge = login(phone)
        assertEquals("AUTH_4092", challenge.code)
        token = bean.confirmLoginDeviceSwitch(mapOf("loginChallengeToken" to challenge.entity!!.loginChallengeToken!!)).entity!!.accessToken
        val second = token
        assertEquals("10000", post("api/app/auth/logout")["code"].asString)
        assertEquals("AUTH_4013", codeOf("api/app/user/me"))
        token = first
        assertEquals("AUTH_4014", codeOf("api/app/user/me"))
        assertEquals("AUTH_4014", post("api/app/auth/refresh", mapOf("refreshToken" to again.refreshToken))["code"].asString)
        assertTrue(second != first)
    }

    @Test fun recordingStreamedAndFinishedOverGrpc() = runBlocking {
        login("13800000002")
        val start = gson.fromJson(post("api/app/realtime-records/start", RealtimeStartRequestDto(1, device, "trace", "1.0", "PCM_S16LE",
            sampleRate = 16000, channels = 1, bitsPerSample = 16, frameDurationMs = 200).toWireBody())["entity"], RealtimeStartResponseDto::class.java)
        val ep = java.net.URI(start.streamEndpoint!!)
        assertEquals("grpc" to server.grpcPort, ep.scheme to ep.port)
        val got = LinkedBlockingQueue<ServerMessage>()
        val auth = MetadataUtils.newAttachHeadersInterceptor(Metadata().apply { put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Bearer $token") })
        val transport = OkHttpRealtimeGrpcTransportFactory.openStream(ep.host, ep.port, false, auth, object : StreamObserver<ServerMessage> {
            override fun onNext(value: ServerMessage) { got.add(value) }
            override fun onError(t: Throwable) = Unit
            override fun onCompleted() = Unit
        })
        val session = RealtimeClientMessageSession(start.recordId!!, start.sessionId!!, start.streamToken!!, start.resumeToken!!, device)
        fun next(p: (ServerMessage) -> Boolean): ServerMessage { while (true) { val m = got.poll(10, TimeUnit.SECONDS)!!; if (p(m)) return m } }
        val seen = mutableListOf<ServerMessage>()
        fun nextKeep(p: (ServerMessage) -> Boolean) = next { seen += it; p(it) }
        fun frame(q: Long, kind: FrameKind) = ClientMessage.newBuilder().setRecordId(session.recordId).setSessionId(session.sessionId)
            .setAudioFrame(AudioFrame.newBuilder().setSequence(q).setRecordElapsedMs((q - 1) * 200).setDurationMs(200).setPayload(ByteString.copyFrom(pcm(q)))
                .setPayloadSha256(MessageDigest.getInstance("SHA-256").digest(pcm(q)).joinToString("") { "%02x".format(it) }).setFrameKind(kind)).build()
        transport.outbound.onNext(RealtimeClientMessageFactory.buildStart(session, device).message)
        assertEquals(0L, next { it.hasReady() }.ready.contiguousAckSequence)
        (1L..30L).filter { it != 5L }.forEach { transport.outbound.onNext(frame(it, FrameKind.FRAME_KIND_LIVE)) }
        val ack = nextKeep { it.hasAudioAck() && it.audioAck.receivedRangesList.any { r -> r.toSequence == 30L } }.audioAck
        assertEquals(4L, ack.contiguousAckSequence)
        assertEquals(listOf(5L to 5L), ack.missingRangesList.map { it.fromSequence to it.toSequence })
        transport.outbound.onNext(RealtimeClientMessageFactory.buildPause(session, 30, "USER_PAUSE", 6000))
        assertEquals(4L, nextKeep { it.hasPauseAccepted() }.pauseAccepted.contiguousAckSequence)
        transport.outbound.onNext(frame(5, FrameKind.FRAME_KIND_REPLAY))
        assertEquals(30L, nextKeep { it.hasAudioAck() }.audioAck.contiguousAckSequence)
        transport.outbound.onNext(ClientMessage.newBuilder().setRecordId(session.recordId).setSessionId(session.sessionId)
            .setFinish(FinishRecording.newBuilder().setLastFrameSequence(30).setLastFrameElapsedMs(6000).setFinishSource("USER")).build())
        val asset = nextKeep { it.hasAssetStatus() }.assetStatus
        transport.shutdownNow()
        assertEquals("COMPLETED", asset.status)
        assertEquals(30 * 6400, get(asset.finalAudioUrl).size)
        assertTrue(seen.any { it.hasTranscriptPartial() } && seen.filter { it.hasTranscriptFinal() }.map { it.transcriptFinal.text }.let { it.size == 2 && it[0] != it[1] })
        val detail = retrofit.create(RecordingDetailApiService::class.java).recordsDetail(session.recordId).entity!!
        assertEquals("COMPLETED" to 6.0, detail.transcriptStatus to detail.durationSeconds)
        val segments = bean.transcriptSegmentsPage(mapOf("recordId" to session.recordId, "pageNum" to 1, "pageSize" to 10)).entity!!.segments!!
        assertTrue(segments.size == 2 && segments[0].content!!.contains("大声") && segments[1].content!!.contains("轻声"))
    }

    @Test fun speechRecognitionFromAudio() {
        runBlocking { login("13800000003") }
        val got = LinkedBlockingQueue<tellavia.speech.v1.ServerMessage>()
        val auth = MetadataUtils.newAttachHeadersInterceptor(Metadata().apply { put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Bearer $token") })
        val t = OkHttpAppStreamingAsrGrpcTransportFactory.openStream("127.0.0.1", server.grpcPort, false, auth, object : StreamObserver<tellavia.speech.v1.ServerMessage> {
            override fun onNext(value: tellavia.speech.v1.ServerMessage) { got.add(value) }
            override fun onError(t: Throwable) = Unit
            override fun onCompleted() = Unit
        })
        t.outbound.onNext(tellavia.speech.v1.ClientMessage.newBuilder().setUtteranceId("u1").setStart(tellavia.speech.v1.StartUtterance.getDefaultInstance()).build())
        for (q in 1L..5L) t.outbound.onNext(tellavia.speech.v1.ClientMessage.newBuilder().setUtteranceId("u1").setAudioChunk(tellavia.speech.v1.AudioChunk.newBuilder()
            .setSequence(q).setElapsedMs((q - 1) * 200).setDurationMs(200).setPayload(ByteString.copyFrom(pcm(q)))).build())
        t.outbound.onNext(tellavia.speech.v1.ClientMessage.newBuilder().setUtteranceId("u1").setEnd(tellavia.speech.v1.EndUtterance.newBuilder().setLastSequence(5)).build())
        var done: tellavia.speech.v1.UtteranceCompleted? = null
        while (done == null) got.poll(10, TimeUnit.SECONDS)!!.let { if (it.hasCompleted()) done = it.completed }
        t.shutdownNow()
        assertEquals(1000L to 32000L, done!!.durationMs to done!!.audioBytes)
        assertTrue(done!!.finalText.contains("大声说话"))
    }

    @Test fun recordListedDeletedRestoredAndPurged() = runBlocking {
        login("13800000004")
        val records = retrofit.create(RecordsApiService::class.java)
        val bin = retrofit.create(RecycleBinApiService::class.java)
        val id = uploadedRecord(3)
        val page = records.fetchRecordsPage(RecordsPageRequestDto(1, 10, sessionTypeId = 2)).entity!!
        assertEquals(listOf(id), page.items().map { it.recordId })
        assertEquals(3.0, page.items()[0].durationSeconds)
        assertEquals(0, records.fetchRecordsPage(RecordsPageRequestDto(1, 10, sessionTypeId = 1)).entity!!.total)
        assertEquals(true, records.deleteAudioRecord(DeleteAudioRecordRequestDto(id)).entity)
        assertEquals(0, records.fetchRecordsPage(RecordsPageRequestDto(1, 10)).entity!!.total)
        assertEquals(listOf("AUDIO" to id), bin.recycleBinPage(RecycleBinPageRequestDto(1, 10)).payload()!!.itemList().map { it.objectType to it.objectId })
        assertEquals(true, bin.restoreRecycleItem(RecycleBinRestoreRequestDto("AUDIO", id)).entity)
        assertEquals(1, records.fetchRecordsPage(RecordsPageRequestDto(1, 10)).entity!!.total)
        records.deleteAudioRecord(DeleteAudioRecordRequestDto(id))
        assertEquals(true, bin.purgeRecycleItem(RecycleBinPurgeRequestDto("AUDIO", id)).entity)
        assertEquals(0, bin.recycleBinPage(RecycleBinPageRequestDto(1, 10)).payload()!!.total)
        assertEquals("RECORD_404", bean.recordsDetail(id).code)
    }

    @Test fun deliverableGeneratedFromTranscript() = runBlocking {
        login("13800000005")
        val id = uploadedRecord(6)
        assertTrue(bean.createDeliverables(arrayOf(DeliverablesCreateRequest(id, "SUMMARY", "突出结论"))).isBusinessSuccess())
        val item = bean.fetchDeliverablesAll(mapOf("pageNum" to 1, "pageSize" to 10, "recordId" to id)).entity!!.itemList().single()
        assertEquals("COMPLETED", item.status)
        val html = String(get(item.artifactUrl!!))
        val segments = bean.transcriptSegmentsPage(mapOf("recordId" to id, "pageNum" to 1, "pageSize" to 10)).entity!!.segments!!
        assertTrue(html.contains("突出结论") && segments.size == 2 && segments.all { html.contains(it.content!!) })
        assertEquals("10000", bean.updateDeliverableTitle(mapOf("deliverableId" to item.deliverableId!!, "title" to "周会纪要")).code)
        assertEquals("COMPLETED", bean.retryDeliverable(mapOf("deliverableId" to item.deliverableId!!, "cardType" to "SUMMARY")).payload()!!.status)
        assertEquals(3, retrofit.create(NotificationApiService::class.java).notificationsUnreadCount().entity!!.unreadCount) // transcript, two versions
        assertEquals(true, bean.deleteDeliverable(mapOf("deliverableId" to item.deliverableId!!)).entity)
        assertEquals(0, bean.deliverablesQueryByRecordId(id).entity!!.items!!.size)
    }

    @Test fun accountExtrasSharingAndNotifications() = runBlocking {
        login("13800000006")
        val user = retrofit.create(UserApiService::class.java)
        assertEquals(false, user.bindOAuth(OAuthBindingRequestDto("DINGTALK", OAuthCredentialDto("dd-1"))).entity!!.needConfirm)
        assertEquals(listOf("DINGTALK"), user.oauthIdentities().entity!!.map { it.platform })
        val oauth = bean.oauthLogin(mapOf("platform" to "DINGTALK", "credential" to mapOf("code" to "dd-2")))
        assertEquals(bean.userMe().entity!!.id, oauth.entity!!.userInfo!!.id.toString())
        assertEquals("AUTH_4005", bean.oauthLogin(mapOf("platform" to "DINGTALK", "credential" to mapOf("code" to "dd-2"))).code) // one-time
        token = oauth.entity!!.accessToken
        val meta = retrofit.create(MetaApiService::class.java)
        assertEquals("local-dingtalk", meta.thirdPartySecureConfig().entity!!.dingtalk!!.appId)
        assertEquals(server.baseUrl + "h5/feedback", meta.initConfig().entity!!.h5!!.feedback)
        val lexicon = retrofit.create(PersonalLexiconApiService::class.java)
        lexicon.createEntry(PersonalLexiconWordRequestDto("豆包"))
        assertEquals(listOf("豆包"), lexicon.fetchEntries("", "ALL", 1, 20).entity!!.records!!.map { it.word })
        assertEquals("S0", retrofit.create(HomeApiService::class.java).appHome().entity!!.state!!.stage)
        val id = uploadedRecord(1)
        val share = retrofit.create(ShareApiService::class.java)
        assertEquals(true, share.createShare(ShareCreateRequestDto("RECORD", id, shareTarget = "WECHAT")).entity!!.needSetupHomepage)
        assertEquals("我的主页", share.setupHomepage(ShareHomepageSetupRequestDto("我的主页")).entity!!.homepageName)
        val link = share.createShare(ShareCreateRequestDto("RECORD", id, shareTarget = "WECHAT")).entity!!
        assertTrue(link.shareUrl!!.startsWith(server.baseUrl) && link.outerText!!.contains("我的主页"))
        val detail = retrofit.create(RecordingDetailApiService::class.java)
        detail.applyTranscriptCorrection(TranscriptCorrectionApplyRequestDto("t", id, segmentNo = 1, sourceText = "大声", targetText = "响亮", occurrenceIndex = 0))
        val keyword = detail.speakerMemoryCandidates(id).entity!!.keywordCandidates!!.single()
        detail.feedbackSpeakerCandidate(SpeakerCandidateFeedbackRequestDto(keyword.candidateId, id, "MEMORY_KEYWORD", "ACCEPTED"))
        assertEquals(listOf("响亮", "豆包"), lexicon.fetchEntries("", "ALL", 1, 20).entity!!.records!!.map { it.word })
        assertEquals(4, detail.h5PageTemplates(detail.recordsDetail(id).entity!!.h5DslResultId!!).entity!!.groups!!.single().templates!!.size)
        val sms = retrofit.create(SmsNotificationApiService::class.java)
        assertEquals("NOT_ASKED", sms.authStatus().entity!!.authStatus)
        sms.allow()
        assertEquals("ALLOWED", sms.authStatus().entity!!.authStatus)
        val notes = retrofit.create(NotificationApiService::class.java)
        val note = notes.notificationsPage(NotificationsPageRequestDto(1, 20)).entity!!.items!!.single()
        assertEquals("TRANSCRIPT_COMPLETED" to id, note.type to note.recordId)
        notes.notificationRead(NotificationMarkReadRequestDto(note.notificationId!!))
        assertEquals(0, notes.notificationsUnreadCount().entity!!.unreadCount)
    }
}
