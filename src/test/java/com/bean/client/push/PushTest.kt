/*
 * Checks the app's push handling end to end: registration and account binding after consent, and
 * local notifications posted for delivered pushes. It follows tapped pushes through MainActivity
 * to a record's detail, a web page, account security, login or the files list. It also covers the
 * Me tab's notification center and the refreshes a push triggers on the home, the files list and
 * an open record. Tapped pushes go through openNotification on the SDK's push service, then the
 * route intent the app starts, handed to the running MainActivity. The last tests run the
 * recording foreground service themselves: host turns each recorded service start into a real
 * start on one ServiceController kept in a field, and stopMicrophoneAndService destroys that
 * service, clears the microphone source and closes the app after every test.
 */
package com.bean.client.push

import com.bean.client.AppTestSupport
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bean.client.shell.navigation.MainTabIndices
import androidx.test.platform.app.InstrumentationRegistry
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.data.remote.dto.ThirdPartyAliyunPushConfigDto
import com.bean.client.recording.ui.RecordingDetailActivity
import androidx.recyclerview.widget.RecyclerView
import backend.industry
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.me.ui.NotificationCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.SystemClock
import android.widget.FrameLayout
import backend.Deliverable
import backend.Rec
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.destination
import com.bean.client.files.seedDeliverable
import com.bean.client.files.ui.FilesListActivity
import com.bean.client.recording.infra.RecordingForegroundService
import com.google.gson.JsonObject
import org.junit.After
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks PushServiceFactory for its current cloud push service.
     */
    private val push get() = PushServiceFactory.getCloudPushService()

    /** Consents on the first launch (push starts then) and signs in; returns the backend user id. */
    private fun startSignedIn(phone: String): Pair<MainActivity, Long> {
        // The push config is set before launch, so push can start as soon as consent is given.
        backend.thirdParty = backend.thirdParty.copy(aliyunPush = ThirdPartyAliyunPushConfigDto("local-push-key", "local-push-secret"))
        val activity = launchMain()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_consent_agree).performClick()
        activity.loginBySms(phone)
        // The id is that of the backend user with this phone after sign-in; the call throws if
        // there is none.
        return activity to backend.users.values.first { it.phone == phone }.id
    }

    /** The user taps a shown push: the SDK's open broadcast, then the app's route intent reaches the running MainActivity. */
    private fun tapPush(activity: MainActivity, extras: Map<String, String>) {
        // waitUntil takes openNotification's own result as its condition.
        waitUntil { push.openNotification(app, "通知", "", extras) }
        var routed: Intent? = null
        // The first activity started after the open is kept and must be MainActivity, the app's
        // route target.
        waitUntil { routed = routed ?: shadowOf(app).nextStartedActivity; routed?.component?.className == MainActivity::class.java.name }
        // Robolectric only records the start, so the intent is handed to the running activity as a
        // new intent by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, routed)
    }

    /** Lets the main shell settle and closes a prompt the home may raise (phone binding), as the user would, before another screen opens. */
    private fun settle(activity: MainActivity) {
        // Waits for the main shell, then dismisses every shown dialog so none covers the next
        // screen.
        waitUntil { activity.mainShell() != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    }

    /** Lets the app run for [ms] of its clock. */
    private fun idle(ms: Long) {
        // The deadline is on SystemClock.uptimeMillis, the clock the app's handlers run on.
        val end = SystemClock.uptimeMillis() + ms
        waitUntil { SystemClock.uptimeMillis() >= end }
    }

    private fun nextStarted(activity: android.app.Activity): Intent {
        var next: Intent? = null
        // The first start found is kept, because nextStartedActivity consumes each recorded start.
        waitUntil { next = next ?: shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun pushRegistersAfterConsentAndBindsTheSignedInAccount() {
        val (_, uid) = startSignedIn("13914000001")
        // runCatching turns a failing read into null so the wait keeps polling until the bound
        // account is this user's id.
        waitUntil { runCatching { push.boundAccount }.getOrNull() == uid.toString() }
    }

    @Test
    fun aTranscriptDonePushPostsTheLocalDoneNotificationThatOpensTheRecord() {
        startSignedIn("13914000002")
        // Delivery waits for a device id, so registration is done first.
        waitUntil { runCatching { push.deviceId }.getOrNull() != null }
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Delivers a pushed notification whose extras carry the type and record id the app routes
        // on.
        push.deliverNotification(app, "转写完成", "录音转写完成", mapOf("type" to "TRANSCRIPT_COMPLETED", "recordId" to "r-push-1"))
        val title = app.getString(R.string.recording_complete_notification_title)
        // (a recording an earlier test ended may post its own done notification here too)
        fun done() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter {
            shadowOf(it).contentTitle == title && shadowOf(it.contentIntent).savedIntent.extras?.let { e -> e.keySet().any { k -> e.get(k) == "r-push-1" } } == true
        }
        waitUntil { done().isNotEmpty() }
        val shown = done().first()
        // A tap on it opens the record's detail.
        shown.contentIntent.send()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
        assertTrue(detail.extras!!.keySet().any { detail.extras!!.get(it) == "r-push-1" })
    }

    @Test
    fun tappingARecordPushOpensTheRecordAndMarksTheNotificationRead() {
        val (activity, uid) = startSignedIn("13914000003")
        waitUntil { runCatching { push.deviceId }.getOrNull() != null }
        backend.extras.notify(uid, "SUMMARY_COMPLETED", "总结已生成", "已完成", "r-push-2")
        // The backend's note for this user, the only one, gives the id the push carries as
        // notificationId.
        val id = backend.extras.notes.filter { it.uid == uid }.single().id
        push.openNotification(app, "总结已生成", "已完成", mapOf("notificationId" to id, "type" to "SUMMARY_COMPLETED", "targetType" to "RECORD_DETAIL", "recordId" to "r-push-2"))
        var routed: Intent? = null
        waitUntil { routed = routed ?: shadowOf(app).nextStartedActivity; routed?.component?.className == MainActivity::class.java.name }
        // The route intent reaches MainActivity, which then starts the detail screen itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, routed)
        var detail: Intent? = null
        waitUntil { detail = detail ?: shadowOf(activity).nextStartedActivity; detail != null }
        assertEquals(RecordingDetailActivity::class.java.name, detail!!.component?.className)
        // A summary result opens the detail on 总结.
        assertTrue(AppTestSupport.start(RecordingDetailActivity::class.java, detail).get().binding.tabSummary.isSelected)
        // Opening the push marks the backend note as read.
        waitUntil { backend.extras.notes.filter { it.uid == uid }.single().read }
    }

    @Test
    fun notificationCenterFromMeOpensTheRecordMarksItReadAndClears() {
        val phone = "13914000011"
        // The user and one unread notification exist before launch; launchMain(consented = true)
        // skips the consent dialog.
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        backend.extras.notify(uid, "TRANSCRIPT_COMPLETED", "转写完成", "「周会」已完成转写", "r-nc-1")
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        activity.mainShell()!!.openMainTab(MainTabIndices.ME)
        // The Me tab's badge shows the one unread notification.
        waitUntil { activity.findViewById<TextView>(R.id.me_notification_badge)?.takeIf { it.isShown }?.text == "1" }
        activity.findViewById<View>(R.id.me_notification_entry).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        settle(activity)
        // The center is built from the intent the Me entry started, after the main shell is
        // settled.
        val center = com.bean.client.AppTestSupport.start(NotificationCenterActivity::class.java, opened).get()
        val list = center.findViewById<RecyclerView>(R.id.notification_list)
        waitUntil { visibleTexts(list).any { "周会" in it } }

        // Tapping the first row opens the record's detail and marks that note as read on the
        // backend.
        list.getChildAt(0).performClick()
        var detail: Intent? = null
        waitUntil { detail = detail ?: shadowOf(center).nextStartedActivity; detail != null }
        assertEquals(RecordingDetailActivity::class.java.name, detail!!.component?.className)
        waitUntil { backend.extras.notes.single { it.uid == uid }.read }

        // Clearing needs the clear button and then its confirm button.
        center.findViewById<View>(R.id.notification_clear).performClick()
        center.findViewById<View>(R.id.notification_clear_confirm).performClick()
        // The backend has no notes left for the user, and the empty view shows.
        waitUntil { backend.extras.notes.none { it.uid == uid } && center.findViewById<View>(R.id.notification_empty).isShown }
        center.finish()
        // Back on Me, the badge is hidden.
        waitUntil { activity.findViewById<View>(R.id.me_notification_badge).visibility == View.GONE }
    }

    @Test
    fun aFeedbackPushOpensTheFeedbackPageFromTheMetaConfig() {
        val (activity, _) = startSignedIn("13914000021")
        // A feedback target with id fb77.
        tapPush(activity, mapOf("targetType" to "USER_FEEDBACK_DETAIL", "targetId" to "fb77"))
        val web = nextStarted(activity)
        assertEquals(PushWebActivity::class.java.name, web.component?.className)
        settle(activity)
        val page = com.bean.client.AppTestSupport.start(PushWebActivity::class.java, web).get()
        val url = shadowOf(page.findViewById<android.webkit.WebView>(R.id.push_web_content)).lastLoadedUrl
        // The page loads from the backend's h5/feedback address, with the target id in its route
        // fragment; the URL is the failure message.
        assertTrue(url, url.startsWith(backend.baseUrl + "h5/feedback") && url.endsWith("#/feedback/fb77"))
    }

    @Test
    fun aRemoteLoginPushOpensTheLoginDevices() {
        val (activity, _) = startSignedIn("13914000023")
        settle(activity)
        // A remote-login type with no target opens account security.
        tapPush(activity, mapOf("type" to "ACCOUNT_SECURITY_REMOTE_LOGIN"))
        waitUntil { activity.destination() == R.id.accountSecurityFragment }
        awaitLoginDevices()
    }

    @Test
    fun aPushTappedOnAccountSecurityOpensItsTargetAtOnce() {
        val (activity, _) = startSignedIn("13914000024")
        // Reaches account security through the Me tab's account entry, settling the shell first.
        fun openAccountSecurity() {
            settle(activity)
            activity.findViewById<View>(R.id.nav_tab_me).performClick()
            waitUntil { activity.findViewById<View>(R.id.me_account_action)?.isShown == true }
            activity.findViewById<View>(R.id.me_account_action).performClick()
            waitUntil { activity.destination() == R.id.accountSecurityFragment }
        }
        openAccountSecurity()
        // A push tapped while account security is open still starts the record's detail.
        tapPush(activity, mapOf("targetType" to "RECORD_DETAIL", "recordId" to "r-push-9"))
        assertEquals(RecordingDetailActivity::class.java.name, nextStarted(activity).component?.className)
        openAccountSecurity()
        tapPush(activity, mapOf("type" to "ACCOUNT_SECURITY_REMOTE_LOGIN"))
        awaitLoginDevices()
    }

    @Test
    fun aRecordPushWithANullDeliverableIdOpensTheRecord() {
        val (activity, _) = startSignedIn("13914000025")
        settle(activity)
        // The server sends the push's fields as JSON, a deliverable id it has not as null.
        @Suppress("UNCHECKED_CAST")
        tapPush(activity, mapOf("recordId" to "r-push-25", "deliverableId" to null) as Map<String, String>)
        // The null deliverable id does not keep the push from opening the record.
        val detail = nextStarted(activity)
        assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
    }

    /** Account security's login devices are shown, this phone among them. */
    private fun awaitLoginDevices() =
        waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { visibleTexts(it.window!!.decorView) }.orEmpty().any { "当前设备" in it } }

    @Test
    fun smsNotificationsAreAllowedFromTheAccountSecuritySwitch() {
        val phone = "13914000031"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        activity.mainShell()!!.openMainTab(MainTabIndices.ME)
        waitUntil { activity.findViewById<View>(R.id.me_account_action)?.isShown == true }
        activity.findViewById<View>(R.id.me_account_action).performClick()
        // The switch is tapped only once it is shown and enabled.
        waitUntil { activity.findViewById<View>(R.id.account_security_sms_switch)?.let { it.isShown && it.isEnabled } == true }
        activity.findViewById<View>(R.id.account_security_sms_switch).performClick()
        // The backend now holds ALLOWED for this user's SMS setting.
        waitUntil { backend.extras.smsAuth[uid] == "ALLOWED" }
    }

    @Test
    fun theNotificationCenterLoadsTheNextPageWhenScrolledToTheEnd() {
        val phone = "13914000012"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        // 25 notifications, numbered 1 to 25.
        repeat(25) { backend.extras.notify(uid, "TRANSCRIPT_COMPLETED", "转写完成", "第${it + 1}条", "r-page-$it") }
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        settle(activity)
        val center = com.bean.client.AppTestSupport.start(NotificationCenterActivity::class.java).get()
        val list = center.findViewById<RecyclerView>(R.id.notification_list)
        // The first page holds 20 of them.
        waitUntil { list.adapter!!.itemCount == 20 }
        // Scrolls well past the end so the list reaches its last item.
        list.scrollBy(0, 100_000)
        // The next page adds the other 5, making 25.
        waitUntil { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun aNewNotificationOfTheSameDayLeavesOneDateHeader() {
        val phone = "13914000013"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        backend.extras.notify(uid, "TRANSCRIPT_COMPLETED", "转写完成", "第1条", "r-day-1")
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        settle(activity)
        val center = com.bean.client.AppTestSupport.start(NotificationCenterActivity::class.java)
        val list = center.get().findViewById<RecyclerView>(R.id.notification_list)
        waitUntil { list.adapter!!.itemCount == 1 }
        // A newer one of the same day comes first when the user returns to the screen.
        backend.extras.notify(uid, "TRANSCRIPT_COMPLETED", "转写完成", "第2条", "r-day-2")
        // Pausing and resuming the center reloads it with the newer notification.
        center.pause().resume()
        // Waits until both items are in and no animation is running, so the children are final.
        waitUntil { list.adapter!!.itemCount == 2 && !list.isAnimating }
        // Among the shown rows exactly one date header is visible.
        assertEquals(1, (0 until list.childCount).count { list.getChildAt(it).findViewById<View>(R.id.notification_date).isShown })
    }

    @Test
    fun aSummaryReadyPushInTheBackgroundPostsTheSummaryNotification() {
        startSignedIn("13914000004")
        waitUntil { runCatching { push.deviceId }.getOrNull() != null }
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The user has left the app.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setProcesses(listOf(android.app.ActivityManager.RunningAppProcessInfo().apply {
            pid = android.os.Process.myPid(); processName = app.packageName; importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        push.deliverNotification(app, "总结已生成", "", mapOf("type" to "SUMMARY_COMPLETED", "recordId" to "r-push-9"))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { nm.allNotifications.isNotEmpty() }
        // The only notification posted carries the summary-complete title.
        assertEquals(app.getString(R.string.recording_summary_complete_notification_title), shadowOf(nm.allNotifications.single()).contentTitle)
    }

    @Test
    fun aDeliverablesPushTappedSignedOutOpensTheListAfterLogin() {
        val phone = "13914000022"
        // The user exists but is not signed in; consent is given and push is configured.
        backend.newUser(phone).industry = industry(1)
        backend.thirdParty = backend.thirdParty.copy(aliyunPush = ThirdPartyAliyunPushConfigDto("local-push-key", "local-push-secret"))
        val activity = launchMain()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_consent_agree).performClick()
        settle(activity)
        tapPush(activity, mapOf("targetType" to "DELIVERABLE_LIST"))
        // Without a session the push leads to the login screen first.
        waitUntil { activity.destination() == R.id.loginFragment }
        activity.loginBySms(phone)
        // After sign-in, the files list opens as the push asked.
        assertEquals(FilesListActivity::class.java.name, nextStarted(activity).component?.className)
    }

    @Test
    fun aTranscriptPushBringsTheNewRecordOntoTheHome() {
        val phone = "13914000041"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        val activity = startSignedIn(phone).first
        settle(activity)
        waitUntil { activity.findViewById<View>(R.id.home_cards_container)?.isShown == true }
        // Past the home's 3 s refresh throttle, a record is finished on the server.
        idle(3_000)
        // A nanoTime suffix gives the record an id no earlier test used; it is completed and
        // stored straight into the backend.
        val record = Rec("r" + System.nanoTime(), uid, JsonObject(), "IMPORT").also {
            it.title = "客户回访"; it.status = "COMPLETED"; it.transcriptStatus = "COMPLETED"; it.durationMs = 60_000
            backend.records.all[it.id] = it
        }
        // Delivery repeats until the service reports true.
        waitUntil { push.deliverNotification(app, "转写完成", "录音转写完成", mapOf("type" to "TRANSCRIPT_COMPLETED", "recordId" to record.id)) }
        // The home cards now show the new record's title.
        waitUntil { "客户回访" in visibleTexts(activity.findViewById(R.id.home_cards_container)) }
    }

    @Test
    fun aDeliverablePushRefreshesTheDeliverablesList() {
        val phone = "13914000042"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        settle(startSignedIn(phone).first)
        // seedDeliverable stores a finished deliverable for the user in the backend.
        seedDeliverable(uid, "report_pdf", title = "周会纪要")
        val list = com.bean.client.AppTestSupport.start(FilesListActivity::class.java).get()
        // The files list shows the first deliverable before the push is sent.
        waitUntil { visibleTexts(list.window.decorView).any { "周会纪要" in it } }
        // Another deliverable is finished on the server, and its push arrives.
        val d = seedDeliverable(uid, "report_pdf", title = "季度复盘")
        // The push names the new deliverable and its record.
        waitUntil { push.deliverNotification(app, "生成物已生成", "", mapOf("type" to "DELIVERABLE_COMPLETED", "recordId" to d.recordId, "deliverableId" to d.id)) }
        // The list reloads and shows the second deliverable.
        waitUntil { visibleTexts(list.window.decorView).any { "季度复盘" in it } }
    }

    @Test
    fun aDeliverablePushRefreshesTheOpenRecordsDeliverables() {
        val phone = "13914000043"
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        val main = startSignedIn(phone).first
        settle(main)
        val first = seedDeliverable(uid, "report_pdf", title = "周会纪要")
        // Opens the record's detail through the shell's launcher, then builds the activity from
        // the intent it started.
        main.mainShell()!!.recordingDetailLauncher.openRecordingDetail(main, com.bean.client.recording.navigation.RecordingDetailRouteArgs(first.recordId))
        val detail = com.bean.client.AppTestSupport.start(RecordingDetailActivity::class.java, shadowOf(main).nextStartedActivity).get()
        // The generate tab lists the record's deliverables.
        detail.binding.tabGenerate.performClick()
        waitUntil { detail.binding.deliverablesList.adapter?.itemCount == 1 }
        // Another deliverable of the record is finished on the server, and its push arrives.
        val next = Deliverable("d" + backend.nextId(), uid, first.recordId, "report_pdf", "要点").also { backend.deliverables.all[it.id] = it; backend.deliverables.generate(it) }
        waitUntil { push.deliverNotification(app, "生成物已生成", "", mapOf("type" to "DELIVERABLE_COMPLETED", "recordId" to first.recordId, "deliverableId" to next.id)) }
        // The open detail's list grows from one deliverable to two.
        waitUntil { detail.binding.deliverablesList.adapter?.itemCount == 2 }
    }

    /** The recording foreground service as the host runs it: created at the app's first start, each later start delivered. */
    private var service: ServiceController<RecordingForegroundService>? = null

    private fun host() {
        while (true) {
            // Each start the app recorded is taken in turn; the loop ends when none is left.
            val started = shadowOf(app).nextStartedService ?: return
            // The controller is created once from the first start; every start, the first
            // included, is then delivered through startCommand(0, 1).
            service = (service ?: Robolectric.buildService(RecordingForegroundService::class.java, started).create())
                .withIntent(started).startCommand(0, 1)
        }
    }

    /**
     * The notification the service last put in the foreground.
     */
    private fun notification() = shadowOf(service!!.get()).lastForegroundNotification

    /**
     * Inflates the notification's content view and clicks its lock action; the resulting service
     * start reaches the service on the next host call.
     */
    private fun tapAction() = notification().contentView.apply(app, FrameLayout(app))
        .findViewById<View>(com.bean.client.core.engine.R.id.recording_lock_action).performClick()

    private val pausedTitle get() = app.getString(com.bean.client.core.engine.R.string.recording_fg_title_paused)

    @After
    fun stopMicrophoneAndService() {
        ShadowAudioRecord.clearSource()
        // The service, if a test hosted one, is destroyed before the app closes.
        service?.destroy()
        AppTestSupport.closeApp()
    }

    /** Signs [phone] in on a device with a fed microphone and [granted] permissions, opens the voice tab (agreeing to AI processing) and taps record; the user's id. */
    private fun tapRecord(phone: String, vararg granted: String): Pair<MainActivity, Long> {
        val uid = backend.newUser(phone).also { it.industry = industry(1) }.id
        // A microphone giving a tone at a device's pace.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Odd-indexed bytes take i / 8 % 32 (i = 17 gives 2), even ones 0, so the signal
                // is not silent.
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (if (i % 2 == 1) (i / 8 % 32) else 0).toByte()
                // Reads are paced at one millisecond per 32 bytes.
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
        // Registers 1,000,000 blocks for the data directory, 500,000 of them free.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.dataDir, 1_000_000, 500_000, 500_000)
        // Only the given permissions are granted; any missing one is requested when record is
        // tapped.
        shadowOf(app).grantPermissions(*granted)
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        settle(activity)
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        val recordButton = { activity.findViewById<View>(R.id.first_recording_record_button)?.isShown == true }
        waitUntil { recordButton() || ShadowDialog.getLatestDialog()?.isShowing == true }
        // If the button is not shown, the dialog is the agreement, and its agree text is clicked.
        if (!recordButton()) clickText(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        waitUntil { recordButton() }
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        return activity to uid
    }

    /** The user answers the app's last permission request. */
    private fun answerPermission(activity: MainActivity, grant: Boolean): List<String> {
        // The permission request the activity made last, with its code and permissions.
        val asked = shadowOf(activity).lastRequestedPermission
        // A grant is also recorded on the application, so later permission checks see it.
        if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        val result = if (grant) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        return asked.requestedPermissions.toList()
    }

    @Test
    fun recordingAsksToPostNotificationsAndADenialStopsTheStart() {
        val (activity, uid) = tapRecord("13914000052", android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT)
        // Only the notification permission is requested, since the others were granted.
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS), answerPermission(activity, grant = false))
        val denied = activity.getString(com.bean.client.feature.voice.R.string.voice_notification_denied)
        // The denial shows the voice tab's notification-denied toast.
        waitUntil { (org.robolectric.shadows.ShadowToast.getLatestToast()?.view as? TextView)?.text == denied }
        // No record was created on the backend.
        assertTrue(backend.records.all.values.none { it.owner == uid })
    }

    @Test
    fun theRecordingNotificationPausesAndResumesTheRecording() {
        val (activity, uid) = tapRecord("13914000051", android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT)
        // The notification permission is asked for first and granted.
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS), answerPermission(activity, grant = true))
        // The frame count of the user's single record at the moment of the call.
        val frames = { backend.records.all.values.single { it.owner == uid }.frames.size }
        waitUntil { backend.records.all.values.any { it.owner == uid && it.frames.size > 3 } }

        // The host runs the foreground service the app starts, and the user taps its notification's pause button.
        host()
        assertEquals(app.getString(com.bean.client.core.engine.R.string.recording_fg_title_recording), shadowOf(notification()).contentTitle)
        // The first tap pauses recording.
        tapAction()
        // host runs inside the wait so the tap's service start is delivered and the notification
        // updates.
        waitUntil { host(); shadowOf(notification()).contentTitle == pausedTitle }
        // A second of app time lets frames already in flight arrive before the count is taken.
        idle(1_000)
        // The frame count at the pause; two more seconds must not change it.
        val paused = frames()
        idle(2_000)
        // No audio goes out while paused.
        assertEquals(paused, frames())

        tapAction()
        // A second tap resumes: the recording title is back and more than three new frames arrive.
        waitUntil { host(); shadowOf(notification()).contentTitle == app.getString(com.bean.client.core.engine.R.string.recording_fg_title_recording) && frames() > paused + 3 }
        // Ended by the user, the record completes and the host stops the service: nothing stays recording for later tests.
        activity.findViewById<View>(R.id.btn_end).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "结束")
        // The record completes within the longer limit after the user ends it.
        waitUntil(20_000) { backend.records.all.values.single { it.owner == uid }.status == "COMPLETED" }
    }

    @Test
    fun atTheDurationLimitTheRecordingEndsAndTheUserIsAlerted() {
        val (_, uid) = tapRecord("13914000053", android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.POST_NOTIFICATIONS)
        waitUntil { backend.records.all.values.any { it.owner == uid && it.frames.size > 3 } }
        // The service is hosted so its notification can be read.
        host()
        // Two hours on, the default limit.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(2))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // At the limit the foreground notification shows the paused title, and a separate
        // notification announces the automatic end.
        waitUntil { host(); shadowOf(notification()).contentTitle == pausedTitle && nm.allNotifications.any { shadowOf(it).contentTitle == "录音已自动结束" } }
        // The recording ends by itself and the record completes.
        waitUntil(20_000) { backend.records.all.values.single { it.owner == uid }.status == "COMPLETED" }
    }
}
