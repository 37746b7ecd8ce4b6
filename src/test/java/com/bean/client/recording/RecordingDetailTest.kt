/*
 * Runs end-to-end Robolectric tests of RecordingDetailActivity against the in-process test
 * backend. Each test signs in with its own phone number, creates records through the same HTTP
 * calls the app makes, and opens the detail screen through the app's launcher. It then drives
 * views, dialogs and the WebView bridge and checks both the screen and the backend's stored data.
 * `signIn` must run before any `call`, because requests carry the token that AuthTokenHolder holds
 * after login. `openDetail` pauses the Choreographer, so every wait afterwards advances frames in
 * 16 ms steps.
 */
package com.bean.client.recording

import android.content.ContentUris
import android.media.MediaPlayer
import android.media.PlaybackParams
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.annotation.GraphicsMode
import android.provider.MediaStore
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.findEditText
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.start
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.views
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.recording.ui.RecordingDetailActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Installs SpeedMediaPlayer as the shadow for every MediaPlayer in this class's tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingDetailTest.SpeedMediaPlayer::class])
class RecordingDetailTest {
    /**
     * Closes the launched app after each test.
     */
    @After
    fun closeApp() = AppTestSupport.closeApp()

    /** The device's player keeps its playback parameters (the host's part Robolectric leaves out). */
    @Implements(MediaPlayer::class)
    class SpeedMediaPlayer : ShadowMediaPlayer() {
        // Kept per shadowed player, so getPlaybackParams returns whatever setPlaybackParams last
        // stored.
        var params = PlaybackParams()

        @Implementation
        protected fun getPlaybackParams(): PlaybackParams = params

        // Also copies the speed into the companion, so a test can read the last speed set on any
        // player without holding the shadow instance.
        @Implementation
        protected fun setPlaybackParams(p: PlaybackParams) { params = p; speed = p.speed }

        companion object { var speed = 1f }
    }

    @Test
    fun aRecordStillTranscribingIsPolledUntilItsTranscriptShows() {
        // The record is started but not completed, so the server still treats it as transcribing
        // when the detail opens.
        val main = signIn("13911000001")
        val id = startRecord()
        val detail = openDetail(main, id)
        detail.binding.tabOriginal.performClick()
        // While the transcript is pending, the original tab shows the streaming view.
        waitUntil { detail.binding.transcriptStreamingScroll.isShown }
        completeRecord(id)
        // The screen must poll to see the completion, so this wait gets a 30-second limit.
        waitUntil(30_000) { visibleTexts(detail.binding.transcriptList).any { it.startsWith("第1段") } }
        assertEquals("录音", detail.binding.headerTitle.text.take(2))
    }

    @Test
    fun transcriptFiltersBySpeakerAndSavesACorrection() {
        val main = signIn("13911000002")
        val id = record()
        val detail = openDetail(main, id)
        detail.binding.tabOriginal.performClick()
        waitUntil { detail.binding.transcriptList.adapter!!.itemCount == 3 }
        val chips = detail.binding.speakerFilterChips
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == "说话人2" }.performClick()
        waitUntil { detail.binding.transcriptList.adapter!!.itemCount == 1 }
        (chips.getChildAt(0) as TextView).performClick()
        waitUntil { detail.binding.transcriptList.adapter!!.itemCount == 3 }
        detail.binding.transcriptList.scrollToPosition(0)
        waitUntil { detail.binding.transcriptList.findViewHolderForAdapterPosition(0) != null }

        // select a word in the first segment and choose Edit in the selection menu
        val text = detail.binding.transcriptList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.segment_text)
        // Selects the single character 秒 in the first segment's text.
        val at = text.text.indexOf("秒")
        Selection.setSelection(text.text as Spannable, at, at + 1)
        val menu = RoboMenu(detail)
        // No real action mode starts under Robolectric, so the selection callback is driven by
        // hand with a RoboMenu and a do-nothing FakeActionMode. The Edit item is picked by its
        // title, not its position.
        text.customSelectionActionModeCallback.onCreateActionMode(FakeActionMode(), menu)
        text.customSelectionActionModeCallback.onActionItemClicked(FakeActionMode(), (0 until menu.size()).map { menu.getItem(it) }.first { it.title == detail.getString(R.string.recording_detail_edit_action) })
        waitUntil { detail.binding.transcriptEditList.findViewHolderForAdapterPosition(0) != null }
        val edit = detail.binding.transcriptEditList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.segment_edit)
        // replaceFirst changes only the first 秒, and the assertion below needs only that one
        // change on the server.
        edit.setText(edit.text.toString().replaceFirst("秒", "秒钟"))
        detail.binding.transcriptEditSave.performClick()
        waitUntil { !detail.binding.transcriptEditRoot.isShown }
        // Saving closes the edit view and writes the corrected text into segment 0 on the backend.
        assertTrue(backend.records.all.getValue(id).segments[0].text.contains("秒钟"))
    }

    @Test
    fun renameThenDeleteFromTheMoreMenu() {
        val main = signIn("13911000008")
        val id = record()
        val detail = openDetail(main, id)
        waitUntil { detail.binding.headerTitle.text.startsWith("录音") }
        // Tapping the title opens a rename dialog; confirming it must update both the header and
        // the server record.
        detail.binding.headerTitle.performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(rename.window!!.decorView)!!.setText("周会")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.binding.headerTitle.text == "周会" }
        assertEquals("周会", backend.records.all.getValue(id).title)

        detail.binding.headerMoreButton.performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 3 of the more menu is delete here; the next dialog confirms it.
        menu.listView.performItemClick(null, 3, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.isFinishing }
        // Deleting finishes the activity and sets deletedAt on the server record, which still
        // exists.
        assertTrue(backend.records.all.getValue(id).deletedAt != null)
    }

    @Test
    fun summaryShowsInTheWebViewAndAnotherPageTemplateRegeneratesIt() {
        val main = signIn("13911000003")
        val id = record()
        val detail = openDetail(main, id)
        val web = shadowOf(detail.binding.summaryWeb)
        // The summary WebView first loads the record's summary-v1.html.
        waitUntil { web.lastLoadedUrl?.endsWith("$id/summary-v1.html") == true }

        // the button shows once the record's detail names its page (the summary may come first)
        waitUntil { detail.binding.summaryChangeTemplate.isVisible }
        detail.binding.summaryChangeTemplate.performClick()
        waitUntil { sheetView("商务") != null }
        // The matched text view is not itself clickable, so the click goes to its nearest
        // clickable ancestor, the template's card.
        sheetView("商务")!!.clickableAncestor().performClick()
        waitUntil { sheetView(detail.getString(R.string.recording_detail_template_use))?.isEnabled == true }
        sheetView(detail.getString(R.string.recording_detail_template_use))!!.performClick()
        waitUntil { web.lastLoadedUrl?.endsWith("$id/summary-v2.html") == true }
        // Choosing the 商务 template regenerates the summary as summary-v2.html, and the record's
        // pageId becomes 2.
        assertEquals(2L, backend.records.all.getValue(id).pageId)
    }

    @Test
    fun summaryBridgeConfirmsSpeakersAndKeepsAnEditedMemoryKeyword() {
        val main = signIn("13911000004")
        val id = record()
        // Applies a correction from 大声说话 to 豆包 on the server before the detail opens.
        call("api/app/records/transcript/corrections/apply", JsonObject().apply {
            addProperty("recordId", id); addProperty("segmentNo", 1); addProperty("sourceText", "大声说话"); addProperty("targetText", "豆包")
        })
        val detail = openDetail(main, id)
        val web = shadowOf(detail.binding.summaryWeb)
        waitUntil { web.lastLoadedUrl != null }
        val page = web.getJavascriptInterface("BeanBridgeNative")
        // The bridge object is obtained from the WebView shadow and its postMessage method is
        // called by reflection, as the page script would call it.
        val post = page.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        // Sends a version-1 summary-namespace envelope whose requestId equals the action name, so
        // the reply can be matched by that id.
        fun send(action: String, payload: String) =
            post.invoke(page, """{"version":1,"requestId":"$action","namespace":"summary","action":"$action","payload":$payload}""")

        send("confirmSpeakers", """{"speakers":[{"candidateId":"c1","speakerCode":"S1","displayName":"张三"}]}""")
        // The reply comes back as evaluated JavaScript that carries the requestId and "ok":true.
        waitUntil { web.lastEvaluatedJavascript?.contains("\"requestId\":\"confirmSpeakers\"") == true }
        assertTrue(web.lastEvaluatedJavascript.contains("\"ok\":true"))
        // Confirming the candidate stores 张三 as the name for speaker code S1.
        assertEquals("张三", backend.records.all.getValue(id).speakerNames["S1"])

        send("feedbackMemoryKeyword", """{"word":"豆包","value":"豆包儿"}""")
        waitUntil { web.lastEvaluatedJavascript?.contains("\"requestId\":\"feedbackMemoryKeyword\"") == true }
        assertTrue(web.lastEvaluatedJavascript.contains("\"ok\":true"))
        // The edited keyword value 豆包儿 then appears in the user's personal lexicon.
        assertTrue(call("api/app/personal-lexicon/list").toString().contains("豆包儿"))
    }

    @Test
    fun aSpeakerNameEditedOnTheSuggestionCardShowsInTheTranscript() {
        val main = signIn("13911000010")
        // the user's own voiceprint, which the detail offers as a speaker's name
        val key = "voiceprint/${backend.users.values.first { it.phone == "13911000010" }.id}/self.pcm"
        // Stores 16 000 bytes of patterned PCM directly in the backend's object store, standing
        // for an uploaded file.
        backend.objects[key] = "audio/pcm" to ByteArray(16_000) { (it * 7 % 251).toByte() }
        // Enrolls that audio as the user's SELF voiceprint named 王五, which lets the detail show a
        // speaker suggestion card.
        call("api/app/voiceprints/enroll", JsonObject().apply { addProperty("objectKey", key); addProperty("profileType", "SELF"); addProperty("displayName", "王五") })
        val detail = openDetail(main, record())
        detail.binding.tabOriginal.performClick()
        waitUntil { detail.binding.speakerCandidateCard.isShown }
        detail.binding.speakerCandidateEdit.performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(edit.window!!.decorView)!!.setText("李四")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The name typed on the card, 李四, replaces the speaker's label in the filter chips.
        waitUntil { visibleTexts(detail.binding.speakerFilterChips).contains("李四") }
    }

    @Test
    fun aNewUserConfirmsTheSuggestedIndustryAndOccupation() {
        val main = signIn("13911000005")
        val id = record()
        openDetail(main, id)
        // For a new account, opening a detail brings up the industry and occupation sheet.
        waitUntil { sheetView("工程师") != null }
        sheetView("工程师")!!.clickableAncestor().performClick()
        waitUntil { sheetView(main.getString(R.string.recording_detail_industry_sheet_confirm))?.isEnabled == true }
        sheetView(main.getString(R.string.recording_detail_industry_sheet_confirm))!!.performClick()
        waitUntil { sheetView("工程师") == null }
        val user = backend.users.values.first { it.phone == "13911000005" }
        // Confirming 工程师 stores industryId 1 and bizRoleId 102 on the backend user.
        assertEquals(1, user.industry!!["industryId"])
        assertEquals(102, user.bizRole!!["bizRoleId"])
    }

    @Test
    fun aFailedDeliverableIsRetriedOpenedAndANewOneAsked() {
        val main = signIn("13911000006")
        val id = startRecord()
        // asked before the transcript exists, the deliverable fails
        call("api/app/records/deliverables", null, """[{"recordId":"$id","cardType":"report_pdf","userPrompt":"要点"}]""")
        completeRecord(id)
        val detail = openDetail(main, id)
        detail.binding.tabGenerate.performClick()
        val list = detail.binding.deliverablesList
        // The failed deliverable's row shows a retry button; retrying turns it into a generated
        // card and sets the server status to COMPLETED.
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.retry_button)?.isShown == true }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.retry_button).performClick()
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.generated_card)?.isShown == true }
        assertEquals("COMPLETED", backend.deliverables.all.values.single { it.recordId == id }.status)

        // 更多 → 重命名: the server and the row take the new title
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.more_button).performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // The rename entry is found by its label, so the test does not depend on its position in
        // the menu.
        val rename = (0 until menu.listView.adapter.count).first { menu.listView.adapter.getItem(it) == detail.getString(R.string.recording_detail_deliverable_rename) }
        menu.listView.performItemClick(null, rename, rename.toLong())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText("要点报告")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.title)?.text == "要点报告" }
        assertEquals("要点报告", backend.deliverables.all.values.single { it.recordId == id }.title)

        // Tapping the row opens the file detail screen, and the new-generate button opens the tool
        // picker; both are checked by the started activity's class name.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(shadowOf(detail).nextStartedActivity.component!!.className.contains("FileDetail"))
        detail.binding.btnNewGenerate.performClick()
        assertTrue(shadowOf(detail).nextStartedActivity.component!!.className.contains("SelectGenerateTool"))
    }

    @Test
    fun encryptedAudioPlaysDecryptedAtAnotherSpeedAndSeeksToATappedSegment() {
        val main = signIn("13911000007")
        // 12 × 8000 = 96 000 bytes, which realtimeRecord sends as 12 frames.
        val pcm = ByteArray(12 * 8000) { (it * 7 % 251).toByte() }
        val id = realtimeRecord(pcm)
        val detail = openDetail(main, id)
        var played: ByteArray? = null
        // Every player the app prepares reports a 12 000 ms length. The provider also records the
        // bytes of the cache file whose path matches the player's data source.
        ShadowMediaPlayer.setMediaInfoProvider { ds ->
            played = detail.cacheDir.walk().firstOrNull { it.isFile && DataSource.toDataSource(it.absolutePath) == ds }?.readBytes()
            ShadowMediaPlayer.MediaInfo(12_000, 0)
        }
        val bar = detail.binding.playerBar
        // Playback needs the record's final audio, so the test waits for it before tapping play.
        waitUntil { detail.viewModel.state.value.detail?.finalAudio != null }
        bar.btnPlayPause.performClick()
        waitUntil { bar.seekAudio.max == 12_000 }
        // The file handed to the player equals the streamed PCM byte for byte, so playback reads
        // from a decrypted copy in the cache.
        assertTrue(played.contentEquals(pcm))

        // One tap on the speed button selects 1.25×, both on the label and on the player's
        // parameters.
        bar.btnSpeed.performClick()
        assertEquals(detail.getString(R.string.recording_detail_speed_125x), bar.btnSpeed.text)
        assertEquals(1.25f, SpeedMediaPlayer.speed)
        detail.binding.tabOriginal.performClick()
        waitUntil { detail.binding.transcriptList.adapter!!.itemCount == 3 }
        detail.binding.transcriptList.scrollToPosition(1)
        waitUntil { detail.binding.transcriptList.findViewHolderForAdapterPosition(1) != null }
        detail.binding.transcriptList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping the second segment seeks the bar to at least 5 000 ms.
        waitUntil { bar.seekAudio.progress >= 5_000 }
    }

    @Test
    fun aSecondTapOnPlayWhileTheAudioIsDecryptedStartsNoSecondPlayer() {
        val main = signIn("13911000011")
        val detail = openDetail(main, realtimeRecord(ByteArray(4 * 8000)))
        var players = 0
        // Counts how many data sources players are prepared with.
        ShadowMediaPlayer.setMediaInfoProvider { players++; ShadowMediaPlayer.MediaInfo(4_000, 0) }
        val bar = detail.binding.playerBar
        waitUntil { detail.viewModel.state.value.detail?.finalAudio != null }
        bar.btnPlayPause.performClick()
        // Two taps come before the audio is ready.
        bar.btnPlayPause.performClick()
        // a second player would come a moment after the first, from the same decryption
        val settled = System.currentTimeMillis() + 1_000
        waitUntil { bar.seekAudio.max == 4_000 && System.currentTimeMillis() > settled }
        assertEquals(1, players)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePlayerControlsOutlineShowsOnThePlayerPanel() {
        val main = signIn("13911000012")
        val detail = openDetail(main, record())
        val bar = detail.binding.playerBar
        waitUntil { bar.playerControls.width > 0 }
        val shot = Bitmap.createBitmap(bar.root.width, bar.root.height, Bitmap.Config.ARGB_8888)
        bar.root.draw(Canvas(shot))
        // right of the last control, inside the outline's right end; below it, the bare panel
        val controls = bar.playerControls
        // Samples a pixel 30 dp left of the controls' right edge, at half their height, which lies
        // inside the outline.
        val inOutline = shot.getPixel(controls.right - (30 * controls.resources.displayMetrics.density).toInt(), controls.top + controls.height / 2)
        // Samples the centre of the spacer below the controls, where only the panel shows.
        val panel = shot.getPixel(bar.playerControlsSpacer.left + bar.playerControlsSpacer.width / 2, bar.playerControlsSpacer.top + bar.playerControlsSpacer.height / 2)
        assertTrue(inOutline != panel)
    }

    @Test
    fun templatePreviewsOfPagesSwipedPastAndOfAClosedPickerAreDestroyed() {
        val main = signIn("13911000013")
        val detail = openDetail(main, record())
        waitUntil { detail.binding.summaryChangeTemplate.isVisible }
        detail.binding.summaryChangeTemplate.performClick()
        waitUntil { sheetView("商务") != null }
        // Finds the template picker among the showing dialogs by the 商务 text inside it.
        val sheet = ShadowDialog.getShownDialogs().first { it.isShowing && (it.window!!.decorView as ViewGroup).findText("商务") != null }
        val expand = detail.getString(R.string.recording_detail_template_expand_cd)
        // Finds the expand button by its content description and taps it to switch the picker into
        // its pager.
        ArrayList<View>().also { sheet.window!!.decorView.findViewsWithText(it, expand, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.first().performClick()
        val pager = sheet.window!!.decorView.views(ViewPager2::class.java).single()
        val seen = mutableSetOf<WebView>()
        // Visits six pages, recording each WebView seen and stepping forward without animation.
        repeat(6) {
            waitUntil { pager.isShown && !pager.isLayoutRequested && pager.views(WebView::class.java).isNotEmpty() }
            seen += pager.views(WebView::class.java)
            pager.setCurrentItem(pager.currentItem + 1, false)
        }
        // pages bound again to other templates let go of their earlier previews
        assertTrue(seen.any { shadowOf(it).wasDestroyCalled() })
        sheet.onBackPressed()
        waitUntil { !sheet.isShowing }
        // Closing the picker destroys every preview seen.
        assertTrue(seen.all { shadowOf(it).wasDestroyCalled() })
    }

    @Test
    fun audioAndTranscriptAreExportedToDownloads() {
        val main = signIn("13911000009")
        val id = record()
        val detail = openDetail(main, id)
        // Export needs the record's audio URL, so the test waits for it.
        waitUntil { detail.viewModel.state.value.detail?.url != null }
        val downloads = shadowOf(detail.contentResolver)
        // Inserts get ids 1 and 2 in order. The audio export is expected first and the transcript
        // second, each writing into the stream registered for its Downloads URI.
        downloads.setNextDatabaseIdForInserts(1)
        val (audio, transcript) = (1L..2L).map { n ->
            ByteArrayOutputStream().also { downloads.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, n), it) }
        }
        // More-menu positions 0 and 1 are audio and transcript export; each one's success toast is
        // awaited before the next.
        for ((item, done) in listOf(0 to R.string.recording_detail_audio_exported, 1 to R.string.recording_detail_transcript_exported)) {
            detail.binding.headerMoreButton.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
            waitUntil { (ShadowToast.getLatestToast()?.view as? TextView)?.text == detail.getString(done) }
        }
        // The 12-second WAV holds 192 000 data bytes plus a 44-byte header, so the exported audio
        // must be larger than 12 × 16000.
        assertTrue(audio.size() > 12 * 16000)
        assertTrue(transcript.toString("UTF-8").startsWith("[说话人1] 第1段"))
    }

    /**
     * Searches every showing dialog for a shown TextView whose text equals `text`. It returns null
     * when none matches.
     */
    private fun sheetView(text: String): View? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { (it.window!!.decorView as ViewGroup).findText(text) }

    /**
     * Depth-first search in child order. Hidden matches are skipped, and descent continues into
     * every ViewGroup.
     */
    private fun ViewGroup.findText(text: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { v -> v.takeIf { it is TextView && it.text.toString() == text && it.isShown } ?: (v as? ViewGroup)?.findText(text) }

    /**
     * Climbs parents until a clickable view is found. Some ancestor within the view tree must be
     * clickable, or the cast fails at the root.
     */
    private fun View.clickableAncestor(): View = if (isClickable) this else (parent as View).clickableAncestor()


    /**
     * A do-nothing ActionMode passed only to the selection callback.
     */
    private class FakeActionMode : ActionMode() {
        override fun setTitle(title: CharSequence?) {}
        override fun setTitle(resId: Int) {}
        override fun setSubtitle(subtitle: CharSequence?) {}
        override fun setSubtitle(resId: Int) {}
        override fun setCustomView(view: View?) {}
        override fun invalidate() {}
        override fun finish() {}
        override fun getMenu(): Menu? = null
        override fun getTitle(): CharSequence? = null
        override fun getSubtitle(): CharSequence? = null
        override fun getCustomView(): View? = null
        override fun getMenuInflater(): MenuInflater? = null
    }

    /**
     * Launches the main screen with consent given and logs in by SMS. It waits until the shell
     * exists and the backend session for the current token is no longer temporary.
     */
    private fun signIn(phone: String): MainActivity {
        val main = launchMain(consented = true)
        main.loginBySms(phone)
        waitUntil { main.mainShell() != null && backend.sessionOf(AuthTokenHolder.get()).first?.temporary == false }
        return main
    }

    /** Opens the record as the lists do, through the app's detail launcher. */
    private fun openDetail(main: MainActivity, id: String): RecordingDetailActivity {
        // The launcher only records the start intent on the shadow; the activity is then built
        // from that intent.
        main.mainShell()!!.recordingDetailLauncher.openRecordingDetail(main, RecordingDetailRouteArgs(id))
        val intent = shadowOf(main).nextStartedActivity
        // Frames come only as the clock goes on: the screen's spinners and shimmers never stop drawing.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        return start(RecordingDetailActivity::class.java, intent).get()
    }

    companion object {
        /**
         * One client is shared by every request in these tests.
         */
        private val http = OkHttpClient()

        /**
         * Sends GET when `json` is null and POST otherwise. `json` defaults to the object's text
         * but can carry a raw array instead. The response must be a JSON object.
         */
        private fun call(path: String, body: JsonObject? = null, json: String? = body?.toString()): JsonObject {
            val req = Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer " + AuthTokenHolder.get())
            if (json != null) req.post(json.toRequestBody("application/json".toMediaType()))
            return http.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        }

        /** A classic recording made as the app makes one: start, a WAV uploaded to its presigned dir, complete. */
        fun record(): String = startRecord().also { completeRecord(it) }

        /**
         * Starts a RECORD-type record and returns the recordId from the response entity.
         */
        fun startRecord(): String =
            call("api/app/records/start", JsonObject().apply { addProperty("sourceType", "RECORD") })["entity"].asJsonObject["recordId"].asString

        /**
         * Gets a presigned upload for a.wav, posts the WAV as a multipart form to the returned
         * host, and then completes the record with that dir and duration. The upload must finish
         * before complete.
         */
        fun completeRecord(id: String, seconds: Int = 12) {
            val p = call("api/app/storage/audio/presign?recordId=$id&fileName=a.wav")["entity"].asJsonObject
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", p["objectKey"].asString).addFormDataPart("policy", p["policy"].asString)
                .addFormDataPart("signature", p["signature"].asString)
                .addFormDataPart("file", "a.wav", wav(seconds).toRequestBody("audio/wav".toMediaType())).build()
            // Closes the upload response; its body is not read.
            http.newCall(Request.Builder().url(p["host"].asString).post(form).build()).execute().close()
            call("api/app/records/complete", JsonObject().apply {
                addProperty("recordId", id); addProperty("audioDir", p["dir"].asString); addProperty("durationSeconds", seconds)
            })
        }

        /** A realtime recording as the app streams one: start, its PCM in one-second frames, finish. */
        fun realtimeRecord(pcm: ByteArray): String {
            val start = call("api/app/realtime-records/start", JsonObject().apply { addProperty("audioCodec", "PCM_S16LE") })["entity"].asJsonObject
            val id = start["recordId"].asString
            // 8000-byte chunks, each declared as 1000 ms. A length that is not a multiple of 8000
            // leaves a shorter last chunk.
            val frames = pcm.toList().chunked(8000)
            frames.forEachIndexed { i, f ->
                call("api/app/realtime-records/frames", JsonObject().apply {
                    addProperty("recordId", id); addProperty("sessionId", start["sessionId"].asString); addProperty("streamToken", start["streamToken"].asString)
                    // Sequences start at 1 and elapsed time at 0, so frame i+1 starts at i×1000
                    // ms.
                    addProperty("sequence", i + 1); addProperty("recordElapsedMs", i * 1000); addProperty("durationMs", 1000)
                    // The raw chunk goes Base64-encoded in opusPayloadBase64.
                    addProperty("opusPayloadBase64", java.util.Base64.getEncoder().encodeToString(f.toByteArray()))
                })
            }
            call("api/app/realtime-records/finish", JsonObject().apply {
                // lastFrameSequence equals the number of frames, which is the sequence of the
                // final frame.
                addProperty("recordId", id); addProperty("resumeToken", start["resumeToken"].asString); addProperty("lastFrameSequence", frames.size)
            })
            return id
        }

        /** 8 kHz mono PCM, loud and quiet by turns every 5 s (two speakers in the stand-in). */
        private fun wav(seconds: Int): ByteArray {
            // n samples of 16 bits each; for 12 s that is 96 000 samples, 192 000 data bytes and a
            // 192 044-byte buffer.
            val n = seconds * 8000
            val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            // Writes a standard WAV header: RIFF size 36 + data bytes, a 16-byte fmt chunk with
            // PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits, then
            // the data size.
            b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(n * 2)
            // Amplitude 8000 for samples 0–39 999, then 300 for the next 40 000, and so on. At
            // 8000 Hz that switches every 5 s. The sine advances 0.3 rad per sample.
            for (i in 0 until n) b.putShort(((if (i / 40000 % 2 == 0) 8000 else 300) * Math.sin(i * 0.3)).toInt().toShort())
            return b.array()
        }
    }
}
