/*
 * Robolectric tests of the deliverables list and detail screens, run against the in-process test
 * backend. Each test signs a user in by SMS and seeds records and deliverables straight into
 * backend. It then opens FilesListActivity, acts through views and dialogs, and polls with
 * waitUntil until the screen or the backend objects reach the expected state. A tap that starts a
 * screen only records an intent here, so the helpers take that intent and start the screen by
 * hand. main, set at sign-in, is the context used to start other screens.
 */
package com.bean.client.files

import android.app.Activity
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.industry
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.destination
import com.bean.client.AppTestSupport.findEditText
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.files.ui.FileDetailActivity
import com.bean.client.files.ui.FullscreenImageViewerActivity
import com.bean.client.files.ui.FilesListActivity
import com.bean.client.voice.ui.SelectGenerateToolActivity
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import com.bean.client.AppTestSupport.start
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My deliverables: the list, the detail, their actions, export, and generating from a record. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliverablesTest {
    /**
     * JUnit runs this after every test, whether or not it passed.
     */
    @After
    fun closeApp() = AppTestSupport.closeApp()

    /**
     * Set by signedIn or firstLaunch inside a test before anything reads it.
     */
    private lateinit var main: MainActivity

    /**
     * Launches the app and signs in with the phone, then returns that user's backend id; first
     * throws if no user has the phone.
     */
    private fun signedIn(phone: String): Long {
        main = firstLaunch().apply { loginBySms(phone) }
        return backend.users.values.first { it.phone == phone }.id
    }

    /**
     * Starts the list screen straight away through AppTestSupport.start and returns the created
     * activity.
     */
    private fun openList(): Activity = start(FilesListActivity::class.java).get()

    /** Taps the card in the list and starts the screen the tap asked for. */
    private fun Activity.openDetail(title: String): FileDetailActivity {
        // Under Robolectric the click only records the intent. nextStartedActivity takes it, and
        // start brings the detail screen up with it.
        cardOf(title).findViewById<View>(R.id.card).performClick()
        return start(FileDetailActivity::class.java, shadowOf(this).nextStartedActivity).get()
    }

    /**
     * Clicks the view showing text in the most recently shown dialog; it throws if there is none.
     */
    private fun clickInLatestDialog(text: String) = ShadowDialog.getLatestDialog().window!!.decorView.clickText(text)

    @Test
    fun myDeliverablesListFiltersBySearchAndType() {
        val uid = signedIn("13912000011")
        val notes = seedDeliverable(uid, "report_pdf", title = "周会纪要")
        val deck = seedDeliverable(uid, "report_pptx", title = "客户访谈")
        // Owned by a freshly seeded user of industry 1, role 101, so it must never appear in this
        // user's list.
        val others = seedDeliverable(seedUser(1, 101), "report_pdf", title = "别人的周会")
        val list = openList()
        waitUntil { list.shows(notes.title) && list.shows(deck.title) }
        // Asserted only after the wait, so the list has loaded by the time the absence is checked.
        assertTrue(!list.shows(others.title))

        // Setting the text alone filters the list; no search action is sent.
        list.findViewById<EditText>(R.id.files_search).setText("访谈")
        waitUntil { !list.shows(notes.title) && list.shows(deck.title) }
        // Clearing the query brings the full list back.
        list.findViewById<EditText>(R.id.files_search).setText("")
        waitUntil { list.shows(notes.title) }

        // Opens the filter panel, picks PPT and confirms, so only the pptx deliverable should
        // stay.
        list.findViewById<View>(R.id.files_filter_title).performClick()
        list.findViewById<View>(R.id.filter_ppt).performClick()
        list.findViewById<View>(R.id.files_filter_confirm).performClick()
        waitUntil { !list.shows(notes.title) && list.shows(deck.title) }
    }

    @Test
    fun theListIsShownAgainAfterTheScreenIsRecreated() {
        val uid = signedIn("13912000017")
        val d = seedDeliverable(uid, "report_pdf", title = "旋转后的成果")
        // Kept as the controller rather than the activity, so it can be recreated and get() then
        // returns the new instance.
        val list = start(FilesListActivity::class.java)
        waitUntil { list.get().shows(d.title) }
        // Recreates the activity as a configuration change would, and the new one must show the
        // list again.
        list.recreate()
        waitUntil { list.get().shows(d.title) }
    }

    @Test
    fun detailShowsGeneratingThenTheFinishedDeliverable() {
        val uid = signedIn("13912000012")
        val d = seedDeliverable(uid, "report_pdf", title = "季度复盘")
        // Set on the backend object before the list loads, so the card shows the generating label.
        d.status = "GENERATING"
        val list = openList()
        waitUntil { list.findViewById<RecyclerView>(R.id.files_list).childCount > 0 }
        // cardOf matches any visible text, so the generating label is enough to find the card.
        val detail = list.openDetail("生成中")
        waitUntil { detail.findViewById<View>(R.id.generating_container).isShown }

        // Generates on the backend while the detail is open, so the detail must switch to the
        // finished title without being reopened.
        backend.deliverables.generate(d)
        waitUntil { detail.findViewById<android.widget.TextView>(R.id.success_title).let { it.isShown && it.text.toString() == "季度复盘" } }
    }

    @Test
    fun aDocumentsDetailShowsAPreviewDrawnFromItsTranscript() {
        val uid = signedIn("13912000016")
        val d = seedDeliverable(uid, "report_pdf", title = "带预览的报告")
        // The colour expected at pixel (0, 0): full alpha over the low 24 bits of the first
        // segment text's hashCode.
        val band = 0xFF000000.toInt() or (backend.records.all.getValue(d.recordId).segments[0].text.hashCode() and 0xFFFFFF)
        val list = openList()
        waitUntil { list.shows(d.title) }
        val detail = list.openDetail(d.title)
        val preview = detail.findViewById<ImageView>(R.id.imagePreview)
        // The pixel is read only once the view holds a BitmapDrawable; any other drawable keeps
        // the wait going.
        waitUntil { preview.isShown && (preview.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == band }
    }

    @Test
    fun aDocumentWithoutAPreviewImageSaysItHasNoPreview() {
        val uid = signedIn("13912000018")
        val d = seedDeliverable(uid, "report_pdf", title = "没有预览图的报告")
        // With png cleared, the detail must show the missing-preview text instead of an image.
        d.png = null
        val list = openList()
        waitUntil { list.shows(d.title) }
        val detail = list.openDetail(d.title)
        waitUntil { detail.shows(detail.getString(R.string.file_detail_preview_missing)) }
    }

    @Test
    fun aFullscreenImageOnAnotherHostIsFetchedWithoutTheUsersToken() {
        // Signed in, so the app holds a user token that the other host must not receive.
        signedIn("13912000019")
        // An image host other than the app's backend (which the app reaches as 127.0.0.1).
        val authorization = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue size to the
        // system.
        val host = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Records the Authorization header, or an empty string when it is absent, then answers 404
        // with no body.
        host.createContext("/") { ex -> authorization += ex.requestHeaders.getFirst("Authorization").orEmpty(); ex.sendResponseHeaders(404, -1); ex.close() }
        host.start()
        try {
            // The URL's host is localhost, so it differs from the backend's 127.0.0.1. The intent
            // the viewer starts is then picked out of the started activities and launched.
            FullscreenImageViewerActivity.start(main, listOf("http://localhost:${host.address.port}/page.png"), 0)
            start(FullscreenImageViewerActivity::class.java, AppTestSupport.startedActivity { it.component?.className == FullscreenImageViewerActivity::class.java.name })
            waitUntil { authorization.isNotEmpty() }
            // An empty header means the image request carried no token.
            assertEquals("", authorization.peek())
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            host.stop(0)
        }
    }

    @Test
    fun aFailedDeliverableIsRetriedThenRenamedThenDeleted() {
        val uid = signedIn("13912000013")
        val d = seedDeliverable(uid, "report_pdf", title = "失败的成果")
        val r = backend.records.all.getValue(d.recordId)
        val segments = r.segments
        // Generating with no segments leaves the deliverable FAILED. The segments are put back so
        // the later retry can complete.
        r.segments = emptyList(); backend.deliverables.generate(d); r.segments = segments
        assertEquals("FAILED", d.status)
        val list = openList()
        waitUntil { list.shows(d.title) }

        list.cardOf(d.title).findViewById<View>(R.id.retry_button).performClick()
        // Retry first asks for consent to AI processing, and agreeing lets the retry go through.
        clickInLatestDialog(list.getString(R.string.file_detail_ai_processing_authorization_agree))
        // This waits on the backend object, not on the screen.
        waitUntil { d.status == "COMPLETED" }

        waitUntil { list.cardOf(d.title).findViewById<View>(R.id.badge).isShown }
        // The badge opens the card's action menu, where rename is picked by its text.
        list.cardOf(d.title).findViewById<View>(R.id.badge).performClick()
        list.findViewById<View>(R.id.files_action_menu).clickText(list.getString(R.string.file_detail_rename))
        // The new name goes into the rename dialog's text field, and OK saves it.
        findEditText(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText("改过的名字")
        clickInLatestDialog("OK")
        waitUntil { d.title == "改过的名字" && list.shows("改过的名字") }

        list.cardOf("改过的名字").findViewById<View>(R.id.badge).performClick()
        list.findViewById<View>(R.id.files_action_menu).clickText(list.getString(R.string.file_detail_delete))
        // Delete is confirmed in the list's own panel, not in a dialog.
        list.findViewById<View>(R.id.files_delete_confirm_ok).performClick()
        // Deletion sets deletedAt on the backend, and the card leaves the list.
        waitUntil { d.deletedAt != null && !list.shows("改过的名字") }
    }

    @Test
    fun exportSavesTheDeliverableInDownloads() {
        val uid = signedIn("13912000014")
        val d = seedDeliverable(uid, "report_pdf", title = "导出的成果")
        val list = openList()
        waitUntil { list.shows(d.title) }
        val detail = list.openDetail(d.title)
        waitUntil { detail.findViewById<View>(R.id.moreButton).isShown }
        // The shadow resolver records inserts, and writes to a registered uri go into a stream the
        // test holds.
        val resolver = shadowOf(detail.applicationContext.contentResolver)
        val saved = ByteArrayOutputStream()
        // The test expects the app's first Downloads insert to get id 1, and routes writes on that
        // uri into saved.
        resolver.registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved)

        detail.findViewById<View>(R.id.moreButton).performClick()
        // The first item of the more menu is tapped; the checks below expect it to export.
        detail.findViewById<ViewGroup>(R.id.detailMoreMenu).getChildAt(0).performClick()
        waitUntil { resolver.insertStatements.isNotEmpty() && saved.size() > 0 }
        val values = resolver.insertStatements.last().contentValues
        // The export is filed under Download/Bean.
        assertEquals("Download/Bean", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // The bytes written must equal the object stored under the deliverable's key.
        assertEquals(String(backend.objects.getValue(d.key!!).second), saved.toString(Charsets.UTF_8.name()))
    }

    @Test
    fun theToolScreenOpenedSignedOutShowsTheToolsOnceTheUserSignsIn() {
        // A user with industry 1 is created but not signed in, so the tool screen opens signed
        // out.
        val uid = backend.newUser("13912000020").apply { industry = industry(1) }.id
        // Only the record is used; seeding a deliverable leaves it finished with a transcript.
        val record = backend.records.all.getValue(seedDeliverable(uid, "report_pdf").recordId)
        main = firstLaunch()
        // Started over the signed-out first launch, with the record id in the intent.
        val tool = start(SelectGenerateToolActivity::class.java, SelectGenerateToolActivity.createIntent(main, record.id, null))
        // Signed out, the screen opens the app's login over itself, which returns to it once signed in.
        val login = start(MainActivity::class.java, AppTestSupport.startedActivity { it.component?.className == MainActivity::class.java.name })
        // The login screen now covers the tool screen, so the test pauses and stops it by hand.
        tool.pause().stop()
        waitUntil { login.get().destination() == R.id.loginFragment }
        login.get().loginBySms("13912000020")
        // The login activity finishes itself once the user is signed in.
        waitUntil { login.get().isFinishing }
        // Back on the tool screen, all three buttons must be shown and enabled.
        tool.restart().resume()
        waitUntil { listOf(R.id.btn_modify_ppt, R.id.btn_modify_infographic, R.id.btn_submit).all { tool.get().findViewById<View>(it).run { isShown && isEnabled } } }
    }

    @Test
    fun generatingFromARecordCreatesTheChosenDeliverable() {
        val uid = signedIn("13912000015")
        val record = backend.records.all.getValue(seedDeliverable(uid, "report_pdf").recordId)
        val tool = start(SelectGenerateToolActivity::class.java, SelectGenerateToolActivity.createIntent(main, record.id, null)).get()
        // Both tools come chosen (each once its default candidate loads, which would choose it again
        // after an earlier tap): the infographic is taken off.
        waitUntil { listOf(R.id.btn_modify_ppt, R.id.btn_modify_infographic, R.id.btn_submit).all { tool.findViewById<View>(it).run { isShown && isEnabled } } }
        // Tapping the infographic card deselects it, so only the PPT tool is submitted.
        tool.findViewById<View>(R.id.card_infographic).performClick()
        waitUntil { !tool.findViewById<View>(R.id.btn_modify_infographic).isShown }
        tool.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickInLatestDialog(tool.getString(R.string.voice_ai_processing_authorization_agree))
        // The record must end with two deliverables, the seeded pdf and the new pptx; sorting
        // makes the order irrelevant.
        waitUntil { backend.deliverables.all.values.filter { it.recordId == record.id }.map { it.cardType }.sorted() == listOf("report_pdf", "report_pptx") }
        // The tool screen closes itself after submitting.
        waitUntil { tool.isFinishing }
    }
}

