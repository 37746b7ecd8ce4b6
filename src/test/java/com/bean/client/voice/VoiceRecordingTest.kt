package com.bean.client.voice

import com.bean.client.AppTestSupport
import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import android.widget.TextView
import backend.Rec
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.start
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.recording.infra.RecordingForegroundService
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.recording.ui.RecordingDetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The voice tab: recording with realtime transcription, pause, stop and the record's detail, recovery. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /** How many times the app has read the microphone. */
    @Volatile private var micReads = 0L

    /** The device around the app: a fed microphone, 2 GB of storage, a validated Wi-Fi network. */
    private fun device(vararg granted: String = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)) {
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // A 440 Hz tone, 16 kHz mono s16le, read at the pace a device gives it.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                micReads++
                for (i in 0 until sizeInBytes / 2) {
                    val v = (Math.sin(2 * Math.PI * 440 * sample++ / 16000) * 8000).toInt()
                    audioData[offsetInBytes + 2 * i] = v.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (v shr 8).toByte()
                }
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
        ShadowStatFs.registerStats(app.dataDir, 1_000_000, 500_000, 500_000)
        network(online = true)
        shadowOf(app).grantPermissions(*granted)
    }

    /** The device's Wi-Fi with or without a working internet connection. */
    private fun network(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /** Signs [phone] in and opens the voice tab, agreeing to AI processing. */
    private fun openVoiceTab(phone: String) {
        activity = launchMain(consented = true)
        activity.loginBySms(phone)
        waitUntil { activity.mainShell() != null }
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        // AI processing is agreed to once.
        waitUntil { shown(R.id.first_recording_record_button) || dialogButton("同意") != null }
        dialogButton("同意")?.performClick()
        waitUntil { shown(R.id.first_recording_record_button) }
    }

    /** Lets the app run for [ms] of real time. */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil(ms + 1000) { System.currentTimeMillis() >= end }
    }

    private fun dialogButton(text: String) =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { find(it.window!!.decorView, text) }

    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true
    private fun texts() = visibleTexts(activity.window.decorView)

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun recordsOf(phone: String) =
        backend.records.all.values.filter { r -> backend.users[r.owner]?.phone == phone }

    /**
     * [phone] records until frames arrive; the app's process ends mid-recording, and at the next
     * start the user ends the recording it finds. The record, and the intent of the detail opened.
     */
    private fun endAnInterruptedRecordingAtTheNextStart(phone: String): Pair<Rec, Intent> {
        val record = interruptARecording(phone)
        return record to endTheRecordingFoundAtStart()
    }

    /** A new user's recording, interrupted as the app's process ends; the app is started again. The record. */
    private fun interruptARecording(phone: String): Rec {
        device()
        openVoiceTab(phone)
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf(phone).any { it.frames.size > 3 } }
        val record = recordsOf(phone).single()
        activity.viewModelStore.clear()
        activity = start(MainActivity::class.java).get()
        return record
    }

    /** At the start the user ends the recording found: the intent of the detail opened. */
    private fun endTheRecordingFoundAtStart(): Intent {
        waitUntil { dialogButton("结束录音") != null }
        dialogButton("结束录音")!!.performClick()
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The app's process ends with the test: a recording still going stops (its view models are cleared), then the microphone. */
    @After
    fun endRecordingAndMicrophone() {
        if (::activity.isInitialized) activity.viewModelStore.clear()
        ShadowAudioRecord.clearSource()
        AppTestSupport.closeApp()
    }

    @Test
    fun recordShowsTheLiveTranscriptThenStopFinishesTheStreamAndOpensTheDetail() {
        device()
        openVoiceTab("13909000001")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000001").any { it.frames.size > 5 } }

        activity.findViewById<View>(R.id.btn_enter_preview).performClick()
        // The backend's first transcript segment covers 5 s of the tone.
        waitUntil(20_000) { texts().any { it.startsWith("第1段 0.0–5.0秒：大声说话") } }

        activity.findViewById<View>(R.id.btn_end).performClick()
        waitUntil { dialogButton("结束") != null }
        dialogButton("结束")!!.performClick()
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
        val record = recordsOf("13909000001").single()
        assertEquals(record.id, detail.getStringExtra("record_id"))
        // The stream is finished: the backend holds the whole audio and its transcript.
        waitUntil(20_000) { record.status == "COMPLETED" }
        assertTrue(record.segments.first().text.contains("大声说话"))
    }

    @Test
    fun aDeniedMicrophoneShowsItsMessageAndAsksAgain() {
        device(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)
        openVoiceTab("13909000002")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { shown(R.id.mic_permission_overlay) }
        assertTrue(texts().contains("录音需要使用麦克风，请在设置中开启麦克风权限"))
        assertTrue(recordsOf("13909000002").isEmpty())

        activity.findViewById<View>(R.id.btn_mic_permission_settings).performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun pauseAndResumeFromTheTab() {
        device()
        openVoiceTab("13909000003")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000003").any { it.frames.size > 3 } }
        val record = recordsOf("13909000003").single()

        activity.findViewById<View>(R.id.btn_pause).performClick()
        waitUntil { texts().contains("继续录音") }
        idle(1000)
        val pausedFrames = record.frames.size
        idle(2000)
        // No audio goes out while paused.
        assertEquals(pausedFrames, record.frames.size)

        activity.findViewById<View>(R.id.btn_pause).performClick()
        waitUntil { texts().contains("暂停") && record.frames.size > pausedFrames + 3 }

        // Back on the shell, the mini bar pauses the recording too.
        activity.findViewById<View>(R.id.btn_recording_back).performClick()
        waitUntil { shown(R.id.mini_pause) }
        activity.findViewById<View>(R.id.mini_pause).performClick()
        idle(1000)
        val miniPausedFrames = record.frames.size
        idle(1500)
        assertEquals(miniPausedFrames, record.frames.size)
    }

    @Test
    fun aRecordingEndedWhilePausedLastsOnlyItsRecordedTime() {
        device()
        openVoiceTab("13909000014")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000014").any { it.frames.size > 3 } }

        activity.findViewById<View>(R.id.btn_pause).performClick()
        waitUntil { texts().contains("继续录音") }
        // Half an hour in pause, then the recording is ended from the pause.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30))
        activity.findViewById<View>(R.id.btn_end).performClick()
        waitUntil { dialogButton("结束") != null }
        dialogButton("结束")!!.performClick()
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val seconds = shadowOf(activity).nextStartedActivity.getIntExtra(RecordingDetailViewModel.EXTRA_LOCAL_DURATION_SECONDS, -1)
        assertTrue("$seconds", seconds in 0 until 60)
    }

    @Test
    fun anActiveRecordingFoundAtStartIsCompletedAndItsDetailOpened() {
        val (record, detail) = endAnInterruptedRecordingAtTheNextStart("13909000004")
        assertEquals(record.id, detail.getStringExtra("record_id"))
        waitUntil { record.status == "COMPLETED" }
    }

    @Test
    fun aGuestRecordsWithTheTemporaryTokenThenLogsInAndTheRecordIsBoundToTheAccount() {
        device()
        activity = launchMain()
        waitUntil { dialogButton("同意") != null || activity.mainShell() != null }
        dialogButton("同意")?.performClick()
        waitUntil { activity.mainShell() != null }
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        waitUntil { shown(R.id.first_recording_record_button) || dialogButton("同意") != null }
        dialogButton("同意")?.performClick()
        waitUntil { shown(R.id.first_recording_record_button) }
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()

        val guest = backend.sessionOf(AuthTokenHolder.get()).first!!
        assertTrue(guest.temporary)
        waitUntil { backend.records.all.values.any { it.owner == guest.userId && it.frames.size > 5 } }
        val record = backend.records.all.values.single { it.owner == guest.userId && it.status == "RECORDING" }
        activity.findViewById<View>(R.id.btn_end).performClick()
        waitUntil { dialogButton("结束") != null }
        dialogButton("结束")!!.performClick()
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(record.id, shadowOf(activity).nextStartedActivity.getStringExtra("record_id"))
        waitUntil { record.status == "COMPLETED" }

        // The guest logs in by SMS: the record is bound to the account and shows in its list.
        activity.loginBySms("13909000012")
        val user = backend.users.values.single { it.phone == "13909000012" }
        waitUntil { record.owner == user.id && activity.mainShell() != null }
        activity.findViewById<View>(R.id.nav_tab_history).performClick()
        waitUntil { texts().contains(record.displayTitle) }
    }

    @Test
    fun aLostNetworkIsReconnectedAndTheFramesRecordedMeanwhileReplayed() {
        device()
        openVoiceTab("13909000005")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000005").any { it.frames.size > 3 } }
        val record = recordsOf("13909000005").single()

        // The network goes for 3 s: the connection to the gateway is cut and none can be made.
        network(online = false)
        backend.realtimeReachable = false
        idle(3000)
        val beforeOutageEnds = record.frames.size
        network(online = true)
        backend.realtimeReachable = true

        // Reconnected, the app sends what it recorded offline: no sequence is missing, and live audio goes on.
        waitUntil(20_000) { record.frames.size > beforeOutageEnds + 20 && record.ranges(missing = true).isEmpty() }
    }

    @Test
    fun aRecordingStartedFromATemplateCarriesItToTheStartCall() {
        device()
        openVoiceTab("13909000006")
        // A template's "record with it" opens the app with the template, as the file detail does.
        val next = com.bean.client.AppTestSupport.start(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_SOURCE", "EXPLORE_PREVIEW")
            .putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_ID", 42L)
            .putExtra("com.bean.client.EXTRA_RECORDING_TEMPLATE_NAME", "周会纪要")).get()
        activity = next
        waitUntil { shown(R.id.first_recording_record_button) }
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000006").isNotEmpty() }
        val start = recordsOf("13909000006").single().start
        assertEquals(42L, start["templateId"].asLong)
        assertEquals("周会纪要", start["templateName"].asString)
    }

    @Test
    fun theDurationLimitWarnsTenMinutesAheadThenStopsTheRecording() {
        device()
        openVoiceTab("13909000007")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000007").any { it.frames.size > 3 } }
        val record = recordsOf("13909000007").single()

        // An hour and fifty minutes into the recording the two-hour limit is announced.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(110))
        waitUntil { dialogButton("我知道了") != null }
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("本次录音还剩 10 分钟将自动结束。"))
        dialogButton("我知道了")!!.performClick()
        assertEquals("RECORDING", record.status)

        // At two hours the recording ends by itself, says so, and its detail opens.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        waitUntil(20_000) { ShadowDialog.getLatestDialog()?.let { it.isShowing && "已达录音时长上限" in visibleTexts(it.window!!.decorView) } == true }
        assertTrue("录音已自动结束并开始上传" in visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(record.id, shadowOf(activity).nextStartedActivity.getStringExtra("record_id"))
        waitUntil { record.status == "COMPLETED" }
    }

    @Test
    fun theFirstRecordingPageOffersTheSampleWhichOpensAsTheCaseExperience() {
        device()
        // The sample every new user is offered: a finished recording of the operator's.
        val sample = Rec("rguide${System.nanoTime()}", 0L, JsonObject(), "REALTIME").apply { title = "新品发布会示例"; status = "COMPLETED"; durationMs = 95_000 }
        backend.records.all[sample.id] = sample
        backend.records.guides += sample.id
        try {
            openVoiceTab("13909000010")
            waitUntil { texts().containsAll(listOf("新品发布会示例", "01:35")) }
            activity.findViewById<View>(R.id.first_recording_sample_button).performClick()

            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val detail = shadowOf(activity).nextStartedActivity
            assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
            assertEquals(sample.id, detail.getStringExtra("record_id"))
            assertTrue(backend.extras.caseDone.contains(backend.users.values.single { it.phone == "13909000010" }.id))
        } finally {
            backend.records.guides -= sample.id
        }
    }

    @Test
    fun theFullAudioOfAnInterruptedRecordingIsUploadedInTheBackgroundOnceTheUploadCanGoThrough() {
        val (record, detail) = endAnInterruptedRecordingAtTheNextStart("13909000011")
        waitUntil { record.status == "COMPLETED" }
        val streamed = record.frames.values.sumOf { it.bytes.size }

        // The detail opens while the network is lost: the full audio's upload fails and waits.
        backend.storageReachable = false
        try {
            start(RecordingDetailActivity::class.java, detail)
            // The audio made ready for upload, the upload is tried at once and refused.
            waitUntil { java.io.File(app.cacheDir, "voice_upload_${record.id}.wav").exists() }
            idle(2000)
            assertTrue(record.audioKey!!.startsWith("records/"))
        } finally {
            backend.storageReachable = true
        }
        // Opened again, the detail uploads it through the presigned upload and completes the record with it.
        start(RecordingDetailActivity::class.java, Intent(detail))
        waitUntil(20_000) { record.audioKey?.startsWith("audio/") == true }
        val audio = backend.objects.getValue(record.audioKey!!).second
        assertTrue(audio.size - 44 >= streamed)
    }

    @Test
    fun aResumeWhoseForegroundServiceTheSystemRefusesLetsTheMicrophoneGoAndKeepsTheAudioRecordedBefore() {
        val record = interruptARecording("13909000013")
        waitUntil { dialogButton("继续录音") != null }
        val streamed = record.frames.values.sumOf { it.bytes.size }
        shadowOf(app).clearStartedServices()
        dialogButton("继续录音")!!.performClick()

        // The system refuses the microphone foreground service the resume starts, as it comes up.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 15_000
        fun serviceStart() = shadowOf(app).allStartedServices.lastOrNull { it.component?.className == RecordingForegroundService::class.java.name }
        while (serviceStart() == null) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            if (looper.isIdle) { Thread.sleep(1); ShadowSystemClock.advanceBy(Duration.ofMillis(1)) } else looper.runOneTask()
        }
        val service = Robolectric.buildService(RecordingForegroundService::class.java, serviceStart()).create()
        shadowOf(service.get()).setThrowInStartForeground(SecurityException("foreground service of type microphone not allowed"))
        service.startCommand(0, 1)
        // The resume ends and lets the microphone go.
        idle(1000)
        val reads = micReads
        idle(1500)
        assertEquals(reads, micReads)
        service.destroy()

        // At the next start the user ends the recording: its full audio holds what was recorded before.
        activity.viewModelStore.clear()
        activity = start(MainActivity::class.java).get()
        val detail = endTheRecordingFoundAtStart()
        waitUntil { record.status == "COMPLETED" }
        start(RecordingDetailActivity::class.java, detail)
        waitUntil(20_000) { record.audioKey?.startsWith("audio/") == true }
        assertTrue(backend.objects.getValue(record.audioKey!!).second.size - 44 >= streamed)
    }
}
