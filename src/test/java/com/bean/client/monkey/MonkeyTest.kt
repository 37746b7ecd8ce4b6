/*
 * Drives MonkeyControlActivity, the debug panel, end to end under Robolectric against the test
 * backend from AppTestSupport. Each test signs a new phone number in through MainActivity, opens
 * the panel and checks its status line, the backend's records and sessions, or SDK state. Tests
 * that change process-wide state (the backend's third-party config, static SDK fields, the default
 * uncaught exception handler) put it back, in a finally block or before they go on. endMicrophone
 * clears the microphone source and closes the app after each test, so no test sees another's audio
 * or screens.
 */
package com.bean.client.monkey

import com.bean.client.AppTestSupport
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.CompoundButton
import com.aliyun.emas.apm.Apm
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.dto.ThirdPartyAndroidEmasConfigDto
import com.bean.client.data.remote.dto.ThirdPartyUmengConfigDto
import com.bean.client.diagnostics.AliyunApmInitializer
import com.bean.client.startup.BeanAppInitializer
import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowLog
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bean.client.recording.infra.RecordingDurationLimitSettings
import backend.industry
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.start
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import android.content.ClipboardManager
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.dto.ThirdPartyAliyunPushConfigDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.push.AliyunPushInitializer
import com.bean.client.upload.api.RecordingDebugAudioSettings
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonkeyTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The app's main screen, after the user consented on the first launch and signed in. */
    private fun signedIn(phone: String): MainActivity {
        // The backend user is created only if no user has this phone yet, with industry(1) set on
        // it.
        if (backend.users.values.none { it.phone == phone }) backend.newUser(phone).industry = industry(1)
        // As a new process: the file provider's cached roots are those of an earlier test's data directory.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val main = launchMain()
        // The first launch shows the consent dialog as the latest dialog; its agree button is
        // clicked before any sign-in.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_consent_agree).performClick()
        main.loginBySms(phone)
        // Sign-in is taken as done once the main shell exists on the activity.
        waitUntil { main.mainShell() != null }
        // A prompt the home may raise (phone binding) is closed first, as the user would.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        return main
    }

    /** The panel as its own launcher entry opens it, after the user consented on the first launch and signed in. */
    private fun panelSignedIn(phone: String): MonkeyControlActivity {
        signedIn(phone)
        // start returns an activity controller; get() gives the panel instance whose views the
        // tests tap and read.
        return com.bean.client.AppTestSupport.start(MonkeyControlActivity::class.java).get()
    }

    /** A debug build, whose panel keeps its debug audio settings (a release build ignores them). */
    private fun debugBuild() {
        // Only FLAG_DEBUGGABLE is added; the application's other flags stay as they were.
        app.applicationInfo.flags = app.applicationInfo.flags or android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
    }

    /** The microphone, feeding audio at a device's pace, goes with the test. */
    @After
    fun endMicrophone() {
        // The microphone source is removed before the app is closed, so the next test starts with
        // none.
        ShadowAudioRecord.clearSource()
        AppTestSupport.closeApp()
    }

    /**
     * Shorthands: tap clicks a panel view by id, and status reads the panel's status line as plain
     * text, which the assertions compare whole or by prefix.
     */
    private fun MonkeyControlActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun MonkeyControlActivity.status() = findViewById<TextView>(R.id.text_status).text.toString()

    @Test
    fun stressRunTapsTheMainScreenUntilStopped() {
        val panel = panelSignedIn("13914000101")
        // Starting the stress run starts MainActivity; Robolectric only records that start, so its
        // intent is taken and the activity is built from it by hand.
        panel.tap(R.id.button_start_stress)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        val stressed = com.bean.client.AppTestSupport.start(MainActivity::class.java, main)
        // Waits until the runner's latest log shows a tap or swipe with index 3, so the run has
        // acted on the screen before it is stopped.
        waitUntil { InAppStressRunner.latestLog()?.readText()?.contains(Regex("(TAP|SWIPE) index=3 ")) == true }
        panel.tap(R.id.button_stop_stress)
        // Whatever the random taps opened goes with the screen.
        stressed.pause().stop().destroy()
        // The log records the manual stop, and the panel shows its stopped status.
        assertTrue(InAppStressRunner.latestLog()!!.readText().contains("STOP reason=manual"))
        assertEquals("已停止应用内压测。", panel.status())
    }

    @Test
    fun coreAutomationTestsPassAgainstTheBackend() {
        val panel = panelSignedIn("13914000102")
        // The core tests record audio, so the microphone permission is granted before they start.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // The microphone gives its audio at the pace a device does (Robolectric's own source
        // answers at once, faster than the stream's acks come back).
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(a: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Silence: every requested byte is zero.
                java.util.Arrays.fill(a, offset, offset + size, 0)
                // Sleeps one millisecond per 32 bytes read, so a 3,200-byte read takes 100 ms;
                // 32,000 bytes a second is the byte rate the wav helper writes for 16 kHz mono
                // 16-bit audio.
                Thread.sleep(size / 32L)
                return size
            }
        })
        panel.tap(R.id.button_run_core_tests)
        val results = panel.findViewById<TextView>(R.id.text_core_test_results)
        // The results view starts with its running text; the wait ends when that prefix is gone,
        // with a longer limit (60_000) than the default.
        waitUntil(60_000) { !results.text.startsWith("执行中") }
        // The results text is the failure message, so a failing run shows the report the panel
        // produced.
        assertTrue(results.text.toString(), panel.status().startsWith("核心功能自动化测试通过"))
    }

    @Test
    fun anImportedWavIsTranscribedByTheBackend() {
        val panel = panelSignedIn("13914000103")
        val uid = backend.users.values.first { it.phone == "13914000103" }.id
        // Six seconds at 16 kHz is 96,000 samples: a 192,044-byte file with its 44-byte header,
        // written to the cache directory.
        val wav = File(app.cacheDir, "meeting.wav").apply { writeBytes(wav(seconds = 6)) }
        panel.tap(R.id.button_import_wav_file)
        val pick = shadowOf(panel).nextStartedActivityForResult
        // Answers the picker the panel started with RESULT_OK and a file URI, as a document picker
        // would.
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(wav)))
        waitUntil { panel.status().startsWith("已导入 WAV 文件") }
        panel.tap(R.id.button_start_imported_wav_transcription)
        waitUntil(30_000) { panel.status().startsWith("导入文件已提交转录") }
        // Ends once the backend holds transcript segments on a record owned by this user.
        waitUntil { backend.records.all.values.any { it.owner == uid && it.segments.isNotEmpty() } }
    }

    @Test
    fun debugUtilitiesCopyThePushIdSwitchEnvironmentClearTheGuestSessionAndCheckApm() {
        // With an Aliyun push config present, push can register and yield the device id that the
        // copy button reads.
        backend.thirdParty = backend.thirdParty.copy(aliyunPush = ThirdPartyAliyunPushConfigDto("local-push-key", "local-push-secret"))
        val panel = panelSignedIn("13914000104")
        panel.tap(R.id.button_copy_push_id)
        waitUntil { panel.status().startsWith("已复制 PushID") }
        // The clipboard's first item must equal the id AliyunPushInitializer reports.
        assertEquals(AliyunPushInitializer.currentDeviceId(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // From production (the default) to pre-release: the session ends; there the guest session can be cleared.
        panel.tap(R.id.button_env_pre)
        waitUntil { panel.status().startsWith("已切换到") }
        assertEquals(AppEnvironment.PRE, EnvironmentRepository.getEnvironment(app))
        // The switch ended the session: no token is stored any more.
        assertFalse(runBlocking { SessionRepository(app).hasStoredToken() })
        panel.tap(R.id.button_clear_anonymous_session)
        // The clear asks for confirmation; the dialog's button is found by its visible text.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "清理")
        waitUntil { panel.status().startsWith("匿名录音 Session 已清理") }

        panel.tap(R.id.button_test_crash)
        // This button also opens a confirmation dialog; after confirming, the status reports that
        // the APM initialization check ran.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "验证")
        waitUntil { panel.status().startsWith("已执行 APM 初始化检查") }
    }

    @Test
    fun remoteLogPairsByTheScannedJoinUrlAndSendsATestLog() {
        val panel = panelSignedIn("13914000105")
        // The backend opens a remote log session and returns its join URL, which the scanner
        // result carries.
        val joinUrl = backend.tracie.open()
        panel.tap(R.id.button_scan_tracie_qr)
        val scan = shadowOf(panel).nextStartedActivityForResult
        // The scan button starts TracieQrScannerActivity for a result; that result is answered
        // with the join URL in the extra the panel reads.
        assertEquals(TracieQrScannerActivity::class.java.name, scan.intent.component?.className)
        shadowOf(panel).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("com.bean.client.monkey.extra.TRACIE_QR_VALUE", joinUrl))
        // The session is the single one whose id appears in the join URL; the status must name
        // exactly that id.
        val session = backend.tracie.sessions.values.single { joinUrl.contains(it.id) }
        waitUntil { panel.status() == "已连接 Tracie：${session.id}" }
        panel.tap(R.id.button_send_tracie_test_log)
        waitUntil { panel.status().startsWith("测试日志已发送") }
        // The test log reached the backend session.
        assertTrue(session.messages.contains("Tracie test log"))
        panel.tap(R.id.button_clear_tracie_session)
        // After clearing, the remote log status goes back to its not-connected text.
        assertTrue(panel.findViewById<TextView>(R.id.text_tracie_status).text.startsWith("未连接 Tracie 会话"))
    }

    @Test
    fun theTracieButtonsComeBackOnceAConnectOrAFailedTestLogEnds() {
        val panel = panelSignedIn("13914000111")
        val joinUrl = backend.tracie.open()
        panel.tap(R.id.button_scan_tracie_qr)
        shadowOf(panel).receiveResult(shadowOf(panel).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("com.bean.client.monkey.extra.TRACIE_QR_VALUE", joinUrl))
        waitUntil { panel.status().startsWith("已连接 Tracie") }
        // Checked after the connect and again after the failed send, so neither outcome leaves the
        // scan or send button disabled.
        fun buttonsEnabled() = listOf(R.id.button_scan_tracie_qr, R.id.button_send_tracie_test_log).all { panel.findViewById<View>(it).isEnabled }
        assertTrue(buttonsEnabled())
        // The console closes the session: the test log is refused.
        backend.tracie.sessions.values.removeIf { joinUrl.contains(it.id) }
        panel.tap(R.id.button_send_tracie_test_log)
        // The refused send ends in the failure status, and the buttons must be usable again.
        waitUntil { panel.status().startsWith("发送 Tracie 测试日志失败") }
        assertTrue(buttonsEnabled())
    }

    @Test
    fun theLastHourOfTheDiagnosticLogIsSharedFromThePanel() {
        val panel = panelSignedIn("13914000106")
        panel.tap(R.id.button_export_diagnostic_logs)
        // The export dialog offers ranges; the last-hour option is picked by its text.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "最近一小时")
        var chooser: Intent? = null
        // nextStartedActivity consumes the recorded start, so the first one found is kept across
        // polls.
        waitUntil { chooser = chooser ?: shadowOf(panel).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the share intent; that intent's stream extra is the content URI of the
        // exported log.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared log must include entries from the startup initializer, written within the
        // last hour of this run.
        assertTrue(app.contentResolver.openInputStream(uri)!!.reader().readText().contains("tag=BeanAppInitializer"))
    }

    @Test
    fun theDeviceUploadSwitchStaysOffInAnAppStoreBuild() {
        val panel = panelSignedIn("13914000107")
        // The switch is tapped but must stay unchecked, and the status must end with the
        // upload-off text.
        panel.tap(R.id.switch_tracie_device_upload)
        assertFalse(panel.findViewById<CompoundButton>(R.id.switch_tracie_device_upload).isChecked)
        assertTrue(panel.findViewById<TextView>(R.id.text_tracie_status).text.endsWith("设备日志上传：已关闭"))
        // No remote sink takes the diagnostic log off the device.
        assertFalse(TracieRemoteLogger.isActive())
        // With no remote sink active, the send button stays disabled.
        assertFalse(panel.findViewById<View>(R.id.button_send_tracie_test_log).isEnabled)
    }

    @Test
    fun crashReportingApmAndAnalyticsStartOnlyAfterConsent() {
        // The original third-party config and default handler are saved so the finally block can
        // restore both.
        val config = backend.thirdParty
        // Bugly's crash handler ends the process on an uncaught exception: the JVM's own handler is put back after the test.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        try {
        backend.thirdParty = config.copy(umeng = ThirdPartyUmengConfigDto("local-umeng"),
            androidEmas = ThirdPartyAndroidEmasConfigDto("local-emas", "local-emas-secret", "local-emas-rsa"))
        // As a new process: the SDK starts the app makes once per process are not made yet.
        fun unset(owner: Class<*>, vararg names: String) = names.forEach { name ->
            val field = owner.getDeclaredField(name).apply { isAccessible = true }
            // An AtomicBoolean is reset in place; a primitive boolean field (Kotlin's
            // Boolean::class.java) is set to false; any other field, such as Apm's options, is set
            // to null.
            if (field.type == AtomicBoolean::class.java) (field.get(null) as AtomicBoolean).set(false) else field.set(null, if (field.type == Boolean::class.java) false else null)
        }
        // Clears the APM initializer's started flags, Apm's stored options and the analytics init
        // flags, so this run starts them as on a first launch.
        unset(AliyunApmInitializer::class.java, "preStarted", "started")
        unset(Apm::class.java, "options")
        unset(BeanAnalytics::class.java, "preInitialized", "initialized", "umengInitialized")
        // The user exists before launch so the later SMS sign-in resolves to this id, kept as a
        // string to compare with Bugly's user id.
        val uid = backend.newUser("13914000108").apply { industry = industry(1) }.id.toString()
        val main = launchMain()
        val consent = ShadowDialog.getLatestDialog()
        // Waits a full second of wall-clock time with the consent dialog open, giving any early
        // SDK start the chance to happen.
        val shown = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - shown > 1000 }
        // Before consent, APM has no options and Umeng's MobclickAgent has logged nothing.
        assertNull(Apm.options)
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty())

        consent.findViewById<View>(R.id.app_consent_agree).performClick()
        // After agreeing, APM gets a user id and the analytics log records the app_start event.
        waitUntil { Apm.userId != null && ShadowLog.getLogsForTag("MobclickAgent").any { it.msg.startsWith("event=app_start") } }
        // APM was configured from the backend's EMAS config.
        assertEquals("local-emas", Apm.options!!.appKey)
        // Crash reporting starts with the signed-in user at the app's next start.
        main.loginBySms("13914000108")
        (BeanAppInitializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        // The initializer's once-only flag is cleared by reflection, so calling it again acts as
        // the app's next start, now with a signed-in user.
        BeanAppInitializer.initializeAfterPrivacyConsent(app)
        // Bugly's crash report user becomes the signed-in user's id.
        waitUntil { CrashReport.getUserId() == uid }
        } finally {
            backend.thirdParty = config
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun theLatestRecordingIsExportedAndPlayedFromThePanel() {
        // The debug build comes first, so the panel honours the keep-recording switch set next.
        debugBuild()
        val main = signedIn("13914000109")
        val uid = backend.users.values.first { it.phone == "13914000109" }.id
        val panel = start(MonkeyControlActivity::class.java).get()
        // Turns on keeping recording files, so the capture stays on disk for export and playback.
        panel.tap(R.id.switch_keep_recording_files)
        panel.tap(R.id.button_play_recording_audio)
        // With nothing recorded yet, play reports that no file is available.
        assertEquals("暂无可播放的录音文件。", panel.status())

        // A short recording from the voice tab, its audio kept on the device.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.POST_NOTIFICATIONS)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(a: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Every byte is 1, a constant non-zero signal; the sleep paces reads at 32 bytes
                // per millisecond.
                java.util.Arrays.fill(a, offset, offset + size, 1)
                Thread.sleep(size / 32L)
                return size
            }
        })
        // ShadowStatFs reports 1,000,000 blocks for the data directory, 500,000 of them free and
        // available.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.dataDir, 1_000_000, 500_000, 500_000)
        main.findViewById<View>(R.id.nav_voice_fab).performClick()
        // Gives the latest dialog's decor view only if that dialog is showing and shows the given
        // text, and null otherwise.
        fun dialogText(text: String) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?.takeIf { visibleTexts(it).contains(text) }
        // The voice tab shows either the record button or an agreement dialog first; if the dialog
        // is up, it is agreed to.
        waitUntil { main.findViewById<View>(R.id.first_recording_record_button)?.isShown == true || dialogText("同意") != null }
        dialogText("同意")?.let { clickText(it, "同意") }
        waitUntil { main.findViewById<View>(R.id.first_recording_record_button)?.isShown == true }
        main.findViewById<View>(R.id.first_recording_record_button).performClick()
        // Recording is under way once the backend holds more than five frames for this user.
        waitUntil { backend.records.all.values.any { it.owner == uid && it.frames.size > 5 } }
        main.findViewById<View>(R.id.btn_end).performClick()
        waitUntil { dialogText("结束") != null }
        // The end button asks for confirmation; the end text in that dialog is clicked.
        clickText(dialogText("结束")!!, "结束")
        val record = backend.records.all.values.single { it.owner == uid }
        // The record, the only one of this user, must complete within the longer limit.
        waitUntil(20_000) { record.status == "COMPLETED" }

        panel.tap(R.id.button_export_recording_audio)
        var chooser: Intent? = null
        // Only chooser intents are kept, and the first one found stays once set.
        waitUntil { chooser = shadowOf(panel).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser; chooser != null }
        val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val zip = java.util.zip.ZipInputStream(app.contentResolver.openInputStream(uri)!!)
        // Maps each zip entry name to its size, reading every entry through.
        val entries = generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().size }
        // The whole capture the recording kept is in the package.
        val capture = File(app.filesDir, "recording_volc_pcm/${record.id}/capture_s16le.pcm")
        // The zip entry for the record's capture has exactly the capture file's length; the entry
        // map is the failure message.
        assertEquals(entries.toString(), capture.length().toInt(), entries["${record.id}/capture_s16le.pcm"])

        panel.tap(R.id.button_play_recording_audio)
        // Playback names the record's capture path when it starts and only the file name when
        // done; the button label then returns to its play text.
        assertEquals("正在播放录音文件：${record.id}/capture_s16le.pcm", panel.status())
        waitUntil { panel.status() == "录音文件播放完成：capture_s16le.pcm" }
        assertEquals("播放录音文件", panel.findViewById<TextView>(R.id.button_play_recording_audio).text.toString())
    }

    @Test
    fun thePanelRegistersPushAgainAndKeepsTheRecordingLimitAndSpeechEnhancement() {
        val config = backend.thirdParty
        // Saves the cached secure config and two private static fields (the push initializer's
        // last device id and the push factory's service), so they can be put back afterwards.
        val cachedConfig = ThirdPartySecureConfigRepository.cachedConfigSnapshot()
        val pushId = AliyunPushInitializer::class.java.getDeclaredField("lastKnownDeviceId").apply { isAccessible = true }
        val pushService = PushServiceFactory::class.java.getDeclaredField("service").apply { isAccessible = true }
        val (oldPushId, oldPushService) = pushId.get(null) to pushService.get(null)
        // As a new process whose start got no push config: push is not registered, no push id.
        backend.thirdParty = config.copy(aliyunPush = null)
        // The config cache is reset so the missing push config is what the next read sees; an
        // empty id and a null service make push look unregistered.
        ThirdPartySecureConfigRepository.resetCacheForTesting()
        pushId.set(null, "")
        pushService.set(null, null)
        signedIn("13914000110")
        // Startup logged that push was skipped because the config was missing.
        waitUntil { ShadowLog.getLogsForTag("BeanApplication").any { it.msg.contains("push_ready_skip source=startup reason=missing_config") } }
        val uid = backend.users.values.first { it.phone == "13914000110" }.id.toString()
        // The config is delivered now; the panel registers push and binds the signed-in user.
        backend.thirdParty = config.copy(aliyunPush = ThirdPartyAliyunPushConfigDto("local-push-key", "local-push-secret"))
        val panel = start(MonkeyControlActivity::class.java).get()
        // Opening the panel now that the config is present registers push; the status says the
        // push id was obtained.
        waitUntil { panel.status() == "PushID 已获取" }
        // The signed-in user's id is bound as the push account.
        assertEquals(uid, PushServiceFactory.getCloudPushService().boundAccount)
        // Config, cache and static fields are restored before the rest of the test.
        backend.thirdParty = config
        ThirdPartySecureConfigRepository.resetCacheForTesting(cachedConfig)
        pushId.set(null, oldPushId)
        pushService.set(null, oldPushService)

        // A debug tools build (not an app-store one) lets the next recording's limit be set here.
        debugBuild()
        // The package metadata sets APP_STORE to false, so the panel treats this as a debug tools
        // build.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            android.os.Bundle().apply { putBoolean("com.bean.client.APP_STORE", false) }
        val limit = panel.findViewById<android.widget.EditText>(R.id.input_recording_limit_minutes)
        limit.setText("30")
        // A valid 30 updates the hint at once.
        assertEquals("下一次录音上限：30 分钟", panel.findViewById<TextView>(R.id.text_recording_limit_minutes_hint).text.toString())
        limit.setText("0")
        // 0 is refused with an input error, and the saved limit stays at 30 minutes, 1,800,000 ms.
        assertEquals("请输入大于 0 的整数分钟", limit.error.toString())
        assertEquals(30 * 60_000L, RecordingDurationLimitSettings.maxRecordingMs(app))

        // Speech enhancement, on by default, is switched off and the system one on again; Robolectric's
        // device has no system noise suppressor or gain control, which the panel says.
        panel.tap(R.id.switch_software_speech_enhancement)
        // The software enhancement switch starts on, so one tap turns it off.
        assertFalse(RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(app))
        panel.tap(R.id.switch_system_speech_enhancement)
        // The first tap on the system switch turns it off with its status text; the second turns
        // it on again, saved although the device has no such effects.
        assertEquals("已关闭系统降噪和自动增益；后续音频采集不做该处理。", panel.status())
        assertFalse(RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(app))
        panel.tap(R.id.switch_system_speech_enhancement)
        assertEquals("当前设备不支持系统 NS/AGC；开关已保存，但后续录音不会启用系统降噪或自动增益。", panel.status())
        assertTrue(RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(app))
    }

    /** A 16 kHz mono 16-bit WAV of a tone. */
    private fun wav(seconds: Int): ByteArray {
        val samples = 16_000 * seconds
        // A 44-byte header plus two bytes per sample; for 6 seconds that is 192,044 bytes.
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8 (36 plus the data bytes). The fmt chunk gives
        // PCM (1), one channel, 16,000 Hz, 32,000 bytes a second, 2-byte blocks and 16 bits.
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(16_000).putInt(32_000).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        // A 440 Hz sine at amplitude 8,000, well inside a 16-bit sample's range.
        repeat(samples) { b.putShort((8000 * Math.sin(it * 2 * Math.PI * 440 / 16_000)).toInt().toShort()) }
        return b.array()
    }
}
