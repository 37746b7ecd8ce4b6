/*
 * Runs MainActivity's home tab in Robolectric against the shared test backend. It checks that the
 * feed's cards follow the user's lifecycle stage and that each card's actions reach the right
 * screen or backend change. Most tests sign in by SMS, seed records or deliverables straight into
 * the backend's stores, and poll with waitUntil until views show. The helpers walk view trees,
 * drive touches and frames by hand, and work the rename dialogs and popup menus. The @After step
 * dismisses leftover dialogs and idles the main looper before the app is closed.
 */
package com.bean.client.home

import com.bean.client.AppTestSupport
import android.Manifest
import android.os.SystemClock
import android.content.pm.PackageInfo
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.CompoundButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bean.client.AppTestSupport.destination
import org.junit.After
import com.bean.client.home.ui.HomeListFragment
import org.robolectric.RuntimeEnvironment
import android.app.AlertDialog
import android.view.Menu
import android.view.View
import backend.BackendServer
import backend.Deliverable
import com.bean.client.files.ui.FilesListActivity
import com.bean.client.recording.ui.RecordingDetailActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.Robolectric
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.home.ui.BannerDetailActivity
import com.bean.client.voice.ui.SelectGenerateToolActivity
import com.bean.client.voice.ui.VoiceTabFragment
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import backend.Rec
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    /** No sheet or dialog is left showing for a later test (its dismissal would then throw). */
    @After
    fun dismissShownDialogs() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        // Idling runs the work queued by the dismissals before the app is closed.
        shadowOf(Looper.getMainLooper()).idle()
        AppTestSupport.closeApp()
    }

    @Test
    fun theFeedFollowsTheLifecycleStage() {
        val activity = signedIn("13908000001")
        // S0: the hero pager, the first-recording guide and the recommended scenes.
        waitUntil { activity.shown(R.id.home_first_recording_promo_card) }
        assertTrue(activity.shown(R.id.home_recommended_recording_scenes_card))
        assertEquals(3 * 1000, activity.findViewById<ViewPager2>(R.id.banner_pager).adapter!!.itemCount)

        // A first finished recording (made on another device), and back on the tab: S1.
        val uid = backend.users.values.first { it.phone == "13908000001" }.id
        // The record goes straight into the backend store; the feed shows it only after
        // reenterHomeTab makes the tab load again.
        seedRecord(uid, "周会")
        activity.reenterHomeTab()
        waitUntil { activity.shown(R.id.home_generation_recommendation_card) }
        assertTrue(!activity.shown(R.id.home_first_recording_promo_card))
        assertTrue(visibleTexts(activity.findViewById(R.id.home_cards_container)).contains("周会"))
    }

    @Test
    fun pullingTheFeedDownReloadsIt() {
        val activity = signedIn("13908000009")
        // single() fails unless the shell holds exactly one HomeListFragment.
        val home = activity.mainShell()!!.childFragmentManager.fragments.filterIsInstance<HomeListFragment>().single()
        // The feed is shown and no load of it runs (a pull during one doesn't start another).
        waitUntil { activity.shown(R.id.home_first_recording_promo_card) && !home.viewModel.state.value.loading }
        // The record is seeded after the first load, so "站会" can appear only if the pull triggers
        // a reload.
        seedRecord(backend.users.values.first { it.phone == "13908000009" }.id, "站会")
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh)
        pullDown(refresh)
        // The spinner settles over the next frames, then the feed reloads.
        waitUntil { drawFrame(refresh); visibleTexts(activity.findViewById(R.id.home_cards_container)).contains("站会") }
        waitUntil { !refresh.isRefreshing }
    }

    @Test
    fun aStableOverviewWithOnlyADistributionIsShown() {
        // The backend's overview has a distribution and nothing else: no metrics, stats or switch.
        backend.on("GET", "api/app/home/lifecycle", BackendServer.OPEN) {
            mapOf("state" to mapOf("stage" to "S2"), "cards" to listOf(mapOf("type" to "STABLE_OVERVIEW_CARD", "payload" to mapOf(
                "title" to "录音概览", "distribution" to mapOf("segments" to listOf(mapOf("label" to "会议", "value" to 3)))))))
        }
        try {
            val activity = launchMain(consented = true)
            waitUntil { activity.shown(R.id.home_stable_overview_distribution) }
        } finally {
            // Runs even when waitUntil throws, so this route setup is always followed by the
            // routes() call.
            backend.extras.routes()
        }
    }

    @Test
    fun anAccountWithoutAPhoneIsAskedToBindOneAndMaySkip() {
        // A new Feishu account: signed in without a phone.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.lark" })
        // With no user linked to FEISHU, the Feishu login creates a new account with no phone; the
        // final assertion depends on exactly one user being linked afterwards.
        backend.users.values.forEach { it.oauth.remove("FEISHU") }
        val activity = launchMain(consented = true)
        waitUntil { activity.destination() != null && activity.destination() != R.id.splashFragment }
        activity.navigateGlobalToLogin()
        waitUntil { activity.destination() == R.id.loginFragment && activity.findViewById<View>(R.id.edit_phone)?.isShown == true }
        // The login row offers WeChat alone (LoginSocialEntryPolicy); the Feishu entry's own handler runs.
        activity.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        activity.findViewById<View>(R.id.btn_feishu_login).performClick()
        // Both conditions are needed: the sheet is looked for only once the main shell is showing.
        waitUntil { activity.mainShell() != null && phoneBindingSheet() != null }
        val sheet = phoneBindingSheet()!!
        sheet.findViewById<View>(R.id.home_phone_binding_skip).performClick()
        waitUntil { !sheet.isShowing }
        assertTrue(activity.shown(R.id.home_cards_container))
        // Skipping sends no phone, so the Feishu-linked user's phone stays null in the backend.
        assertEquals(null, backend.users.values.single { it.oauth["FEISHU"] != null }.phone)
    }

    @Test
    fun aRecommendedSceneShowsItsTemplateAndRecordsWithIt() {
        val activity = signedIn("13908000003")
        waitUntil { activity.shown(R.id.home_recommended_recording_scene_item) }
        // The second scene: its template's page shows between its neighbours' pages.
        val scene = all(activity.findViewById(R.id.home_recommended_recording_scenes_card))
            .filter { it.id == R.id.home_recommended_recording_scene_item }[1] as TextView
        scene.performClick()
        val detail = ShadowDialog.getLatestDialog()
        waitUntil { detail.isShowing }
        // The dialog holds exactly one ViewPager2, and its child 0 is the inner RecyclerView used
        // to reach the view of the current page.
        val pager = all(detail.window!!.decorView).filterIsInstance<ViewPager2>().single()
        val pages = pager.getChildAt(0) as RecyclerView
        fun shownPage() = pages.findViewHolderForAdapterPosition(pager.currentItem)?.itemView
        // The page's view holder may not be bound yet, so a null result counts as not shown.
        waitUntil { shownPage()?.let { scene.text.toString() in visibleTexts(it) } == true }
        val use = activity.getString(R.string.recording_detail_template_use)
        // The use button is found by its content description, not by an id.
        all(shownPage()!!).first { it.contentDescription == use }.performClick()

        // Recording first asks to agree to AI processing.
        val agree = activity.getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_agree)
        waitUntil { ShadowDialog.getLatestDialog().let { it !== detail && it.isShowing } }
        var tap: View? = all(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == agree }
        // Climbs from the label to the nearest ancestor that has a click listener, since the text
        // view itself may not handle clicks.
        while (!tap!!.hasOnClickListeners()) tap = tap.parent as View
        tap.performClick()
        waitUntil { activity.mainShell()?.childFragmentManager?.primaryNavigationFragment is VoiceTabFragment }
        assertTrue(!detail.isShowing)

        // The recording started there carries the chosen template.
        val app = RuntimeEnvironment.getApplication()
        // Grants the permissions recording asks for and reports free space for the data directory,
        // so the record button can start a recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)
        ShadowStatFs.registerStats(app.dataDir, 1_000_000, 500_000, 500_000)
        waitUntil { activity.shown(R.id.first_recording_record_button) }
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        val uid = backend.users.values.single { it.phone == "13908000003" }.id
        // Waits until the backend holds a record owned by this user, which is created when
        // recording starts.
        waitUntil { backend.records.all.values.any { it.owner == uid } }
        activity.viewModelStore.clear()
        // The record's start payload must name the template of the tapped scene, whose label was
        // its visible text.
        assertEquals(scene.text.toString(), backend.records.all.values.single { it.owner == uid }.start["templateName"].asString)
    }

    @Test
    fun theGenerationRecommendationOpensTheGenerateScreenAndABannerItsDetail() {
        // The user is created before sign-in so the record exists before the first feed load;
        // signedIn then logs into that same phone.
        val user = backend.newUser("13908000004")
        val record = seedRecord(user.id, "需求评审")
        val activity = signedIn("13908000004")
        waitUntil { activity.shown(R.id.home_generation_recommendation_card) }
        // The click goes to the last view in the card that has a click listener.
        all(activity.findViewById(R.id.home_generation_recommendation_card)).last { it.hasOnClickListeners() }.performClick()
        // nextStartedActivity takes the oldest pending started intent, so each check sees the
        // intent from the click just before it.
        val generate = shadowOf(activity).nextStartedActivity
        assertEquals(SelectGenerateToolActivity::class.java.name, generate.component?.className)
        // The record id is matched against any extra, so the check does not depend on the extra's
        // key name.
        assertTrue(generate.extras!!.keySet().any { generate.extras!!.get(it) == record.id })

        val pager = activity.findViewById<ViewPager2>(R.id.banner_pager)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.performClick()
        assertEquals(BannerDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aRecentConversationIsRenamedAndOpensItsDetail() {
        val record = seedRecord(backend.newUser("13908000007").id, "晨会")
        val activity = signedIn("13908000007")
        waitUntil { activity.shown(R.id.home_conversation_more) }
        activity.findViewById<View>(R.id.home_conversation_more).performClick()
        // The menu action is triggered by item id, without showing the popup on screen.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
        rename(activity, "晨会纪要")

        // record is the backend's own object, so polling its title checks that the rename reached
        // the server as well as the feed.
        waitUntil { record.title == "晨会纪要" && visibleTexts(activity.findViewById(R.id.home_cards_container)).contains("晨会纪要") }
        activity.findViewById<View>(R.id.home_conversation_card).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
        assertTrue(detail.extras!!.keySet().any { detail.extras!!.get(it) == record.id })
    }

    @Test
    fun aRecentDeliverableShowsItsRecordingIsRenamedOpensItsRecordingAndSeeAllListsThem() {
        val user = backend.newUser("13908000008")
        val record = seedRecord(user.id, "复盘会")
        // A nanoTime suffix keeps ids unique across tests; the deliverable is inserted directly
        // and marked COMPLETED.
        val deliverable = Deliverable("d" + System.nanoTime(), user.id, record.id, "report_pdf", "").also {
            it.title = "复盘报告"
            it.status = "COMPLETED"
            backend.deliverables.all[it.id] = it
        }
        val activity = signedIn("13908000008")
        waitUntil { activity.shown(R.id.home_deliverable_more) }
        // its row names the recording it came from and its size
        assertTrue(visibleTexts(activity.findViewById(R.id.home_deliverable_card)).any { "复盘会" in it && "KB" in it })
        activity.findViewById<View>(R.id.home_deliverable_more).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.clickItem(activity.getString(R.string.home_deliverable_rename))
        rename(activity, "复盘报告终稿")
        waitUntil { deliverable.title == "复盘报告终稿" && visibleTexts(activity.findViewById(R.id.home_cards_container)).contains("复盘报告终稿") }

        activity.findViewById<View>(R.id.home_deliverable_more).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.clickItem(activity.getString(R.string.home_deliverable_view_original_recording))
        val source = shadowOf(activity).nextStartedActivity
        assertTrue(source.extras!!.keySet().any { source.extras!!.get(it) == record.id })

        activity.findViewById<View>(R.id.home_deliverables_more).performClick()
        assertEquals(FilesListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** A finger drags [view] down from its top and lets go, the display drawing a frame at each move. */
    /** The home's phone-binding sheet, while it shows. */
    private fun phoneBindingSheet() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.home_phone_binding_panel) != null }

    /**
     * Starts at a fifth of the height and makes 20 moves of height/40 each, so the finger travels
     * half the height: for a 400 px view, y goes from 80 to 280.
     */
    private fun pullDown(view: View) {
        val x = view.width / 2f
        var y = view.height / 5f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) {
            // Every event carries the same down time as the gesture's start; each event is
            // recycled once it has been dispatched.
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
            drawFrame(view)
        }
        touch(MotionEvent.ACTION_DOWN)
        repeat(20) { y += view.height / 40f; touch(MotionEvent.ACTION_MOVE) }
        touch(MotionEvent.ACTION_UP)
    }

    /** Draws [view] as the display's next frame does, at this moment's frame time (which view animations run on). */
    private fun drawFrame(view: View) {
        // Reads the view's private attach info by reflection, so the view must be attached to a
        // window.
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(view)
        // Setting mDrawingTime to now makes the draw below compute animations at the current
        // clock.
        attachInfo.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(attachInfo, SystemClock.uptimeMillis())
        // A new ARGB bitmap the size of the view is made on every call, so the view needs a
        // non-zero width and height.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    /** Types a new title in the rename dialog and saves it. */
    private fun rename(activity: MainActivity, title: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The first EditText in the latest alert dialog receives the new title.
        all(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun Menu.clickItem(title: String) {
        // first throws if no item carries that title.
        val item = (0 until size()).map { getItem(it) }.first { it.title == title }
        performIdentifierAction(item.itemId, 0)
    }

    private fun signedIn(phone: String): MainActivity {
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        waitUntil { activity.mainShell() != null }
        return activity
    }

    /**
     * Builds a finished 60 s IMPORT record with a nanoTime-based id and stores it straight into
     * the backend. The object is returned, so tests can read fields that the backend changes
     * later.
     */
    private fun seedRecord(uid: Long, title: String) = Rec("r" + System.nanoTime(), uid, JsonObject(), "IMPORT").also {
        it.title = title
        it.status = "COMPLETED"
        it.transcriptStatus = "COMPLETED"
        it.durationMs = 60_000
        backend.records.all[it.id] = it
    }

    /**
     * Lists the view and all of its descendants depth first, with each parent placed before its
     * children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * This is false when no view has the id, as well as when the view is hidden.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id)?.isShown == true

    /** To another tab and back, past the home feed's 3 s refresh throttle. */
    private fun MainActivity.reenterHomeTab() {
        val end = SystemClock.uptimeMillis() + 3_000
        // Polls until 3000 ms of uptime have passed.
        waitUntil { SystemClock.uptimeMillis() >= end }
        findViewById<View>(R.id.nav_tab_history).performClick()
        // Waits for the home cards to hide, so returning to the tab is a real re-entry.
        waitUntil { !shown(R.id.home_cards_container) }
        findViewById<View>(R.id.nav_tab_home).performClick()
    }
}
