/*
 * Robolectric tests of the history tab: listing, filtering and searching records, renaming and
 * deleting them, analysing again, inline playback, export and audio import. Records are created
 * over the backend's realtime-record HTTP endpoints with the signed-in user's token, as the app
 * would create them. The tests then drive the UI with clicks, touch events and dialogs and poll
 * with waitUntil. Robolectric shadows take the place of the microphone, the media player and the
 * media store. The companion object holds the sign-in, HTTP, WAV and gesture helpers the tests
 * share.
 */
package com.bean.client.history

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.industry
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Each test signs in with its own phone number and works from the history tab of the launched
 * MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun theRecordListFiltersByDateRefreshesOnAPushAndOpensADetail() {
        val activity = signedIn("13910000001")
        // Waits for the user's own token, then uses it for the record-creating calls.
        val token = userToken()
        recordVia(token, "周会纪要")
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { "周会纪要" in visibleTexts(list) }

        activity.findViewById<View>(R.id.history_day_title).performClick()
        // The day filter offers ranges in a dialog, and picking one puts that range in the title.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "近一周")
        waitUntil { activity.findViewById<TextView>(R.id.history_day_title).text == "近一周" && "周会纪要" in visibleTexts(list) }

        // a record finished elsewhere: the push about it brings it into the list
        val id = recordVia(token, "客户回访")
        // The record is created after the list has loaded, so only the push can bring it into the
        // list.
        PushEventBus.emit(PushEvent.RecordingGenerationStatus(id))
        waitUntil { "客户回访" in visibleTexts(list) }

        clickText(list, "客户回访")
        val started = shadowOf(activity).nextStartedActivity
        // Tapping a row starts the detail with record_id set to the record's id.
        assertEquals(id, started.getStringExtra("record_id"))
    }

    @Test
    fun renameARecordThenSwipeItIntoTheRecycleBin() {
        val activity = signedIn("13910000002")
        val id = recordVia(userToken(), "旧名字")
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { "旧名字" in visibleTexts(list) }

        list.getChildAt(0).findViewById<View>(R.id.more_icon).performClick()
        // The row's more icon opens a menu dialog, and rename opens a second dialog.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "重命名")
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        (find(dialog) { it is EditText } as EditText).setText("新名字")
        clickText(dialog, "确定")
        waitUntil { "新名字" in visibleTexts(list) }
        // The rename must reach the backend record, not only the row.
        assertEquals("新名字", backend.records.all.getValue(id).title)

        // The drawn left swipe should reveal the row's delete action.
        swipeLeft(list, list.getChildAt(0))
        waitUntil { list.getChildAt(0).findViewById<View>(R.id.delete_action).isShown }
        list.getChildAt(0).findViewById<View>(R.id.delete_action).performClick()
        // Confirm sits in the activity's own panel.
        activity.findViewById<View>(R.id.history_delete_confirm_confirm).performClick()
        waitUntil { "新名字" !in visibleTexts(list) }
        // Deletion sets deletedAt, and the record stays in the backend.
        assertTrue(backend.records.all.getValue(id).deletedAt != null)
    }

    @Test
    fun searchByTextThenByHeldVoiceAndAnEmptyQueryClearsTheFilter() {
        val activity = signedIn("13910000003")
        val token = userToken()
        recordVia(token, "预算会议")
        recordVia(token, "产品周报")
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { visibleTexts(list).containsAll(listOf("预算会议", "产品周报")) }

        activity.findViewById<View>(R.id.history_search_button).performClick()
        val input = activity.findViewById<EditText>(R.id.history_search)
        input.setText("预算")
        // The panel's action button runs the search.
        activity.findViewById<View>(R.id.history_search_panel_action).performClick()
        waitUntil { "产品周报" !in visibleTexts(list) && "预算会议" in visibleTexts(list) }
        // Emptying the box restores every record without pressing search.
        input.setText("")
        waitUntil { visibleTexts(list).containsAll(listOf("预算会议", "产品周报")) }

        // held voice: the microphone's audio goes through the speech stream and its text is searched
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var n = 0 // a tone, delivered in real time as a microphone does (16 kHz, 16-bit)
            override fun readInByteArray(a: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Writes each sample low byte first into the caller's buffer, with n keeping the
                // phase across reads.
                for (i in 0 until size / 2) (3000 * Math.sin(n++ / 8.0)).toInt().let { a[offset + 2 * i] = it.toByte(); a[offset + 2 * i + 1] = (it shr 8).toByte() }
                // 16-bit samples at 16 kHz make 32 bytes per ms, so sleeping size / 32 ms paces
                // each read in real time.
                Thread.sleep(size / 32L)
                return size
            }
        })
        val mic = activity.findViewById<View>(R.id.history_search_mic)
        val t = SystemClock.uptimeMillis()
        // Holding the mic starts voice input; the overlay and a live transcript must show before
        // release.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        waitUntil { activity.findViewById<View>(R.id.history_voice_overlay).isShown }
        waitUntil { activity.findViewById<TextView>(R.id.history_voice_transcript).text.isNotEmpty() }
        // The release keeps the original down time, so it ends the same gesture.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The recognised text must end up in the search box.
        waitUntil { input.text.contains("正常说话，能量") }
        // Neither record matches the spoken query, so both leave the list.
        waitUntil { "预算会议" !in visibleTexts(list) && "产品周报" !in visibleTexts(list) }
    }

    @Test
    fun aFailedRecordIsAnalysedAgain() {
        val activity = signedIn("13910000004")
        val id = recordVia(userToken(), "转写失败的录音")
        // Marked failed before the list loads, so the row shows the reparse tag.
        backend.records.all.getValue(id).transcriptStatus = "FAILED"
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { list.getChildAt(0)?.findViewById<View>(R.id.reparse_tag)?.isShown == true }

        list.getChildAt(0).findViewById<View>(R.id.reparse_tag).performClick()
        // Tapping the tag must bring the backend transcript back to COMPLETED.
        waitUntil { backend.records.all.getValue(id).transcriptStatus == "COMPLETED" }
        waitUntil { "转写失败的录音" in visibleTexts(list) }
    }

    @Test
    fun aRecordPlaysInline() {
        val activity = signedIn("13910000005")
        val id = recordVia(userToken(), "可播放的录音")
        val url = backend.baseUrl + "oss/" + backend.records.all.getValue(id).audioKey
        // Tells the media player shadow the audio at the app's URL lasts 60 s, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { list.getChildAt(0)?.findViewById<View>(R.id.duration)?.isShown == true }

        // Tapping the duration starts inline playback, and the toggle then shows pause.
        list.getChildAt(0).findViewById<View>(R.id.duration).performClick()
        val toggle = { list.getChildAt(0).findViewById<ImageView>(R.id.playback_toggle) }
        waitUntil { toggle().isShown && shadowOf(toggle().drawable).createdFromResId == R.drawable.ic_history_pause_white }
        // a finger on 暂停: the touch goes through the activity, at the button's place on screen
        val at = IntArray(2).also(toggle()::getLocationOnScreen)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one time and point, so they read as a tap; each event is recycled
            // after dispatch.
            MotionEvent.obtain(t, t, action, at[0] + toggle().width / 2f, at[1] + toggle().height / 2f, 0).also { activity.dispatchTouchEvent(it); it.recycle() }
        }
        // The play icon coming back means playback has paused.
        waitUntil { shadowOf(toggle().drawable).createdFromResId == R.drawable.ic_history_play_white }
    }

    @Test
    fun exportSharesTheRecordsAudioAndTranscript() {
        // Registers Downloads under the media store authority, so inserts there reach it; saved is
        // that provider instance.
        val saved = Robolectric.setupContentProvider(Downloads::class.java, MediaStore.AUTHORITY)
        val activity = signedIn("13910000006")
        val id = recordVia(userToken(), "导出的录音")
        activity.openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        waitUntil { "导出的录音" in visibleTexts(list) }

        list.getChildAt(0).findViewById<View>(R.id.more_icon).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "导出音频")
        var chooser: Intent? = null
        // Polls until some activity is started, and takes it as the share chooser.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the share intent, whose streams are the uris the app saved.
        val streams = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Each uri maps back to the bytes the app wrote to the provider.
        val files = streams.map { saved.files.getValue(it.toString()).toByteArray() }
        val rec = backend.records.all.getValue(id)
        // One stream must hold exactly the audio object, and another must contain the first
        // segment's text.
        assertTrue(files.any { it.contentEquals(backend.objects.getValue(rec.audioKey!!).second) })
        assertTrue(files.any { String(it).contains(rec.segments.first().text) })
    }

    @Test
    fun anImportedAudioFileIsTranscribedOnceAiProcessingIsAgreedTo() {
        val activity = signedIn("13910000007")
        activity.openHistory()
        // Six seconds of tone are written to the cache directory for the picker result.
        val wav = File(activity.cacheDir, "季度复盘.wav").apply { writeBytes(wav(seconds = 6)) }

        // AI processing is asked for first: declined, no file picker opens.
        activity.findViewById<View>(R.id.history_add_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "不同意")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        // Declining leaves no picker started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        activity.findViewById<View>(R.id.history_add_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The picker's result is fed back with the WAV's file uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(wav)))
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        val me = backend.users.values.single { it.phone == "13910000007" }.id
        // An IMPORT record of this user must finish transcription.
        waitUntil { backend.records.all.values.any { it.owner == me && it.sourceType == "IMPORT" && it.transcriptStatus == "COMPLETED" } }
        // single throws unless this user owns exactly one record.
        val rec = backend.records.all.values.single { it.owner == me }
        waitUntil { rec.displayTitle in visibleTexts(list) }
        // The imported audio is expected to come back as two segments.
        assertEquals(2, rec.segments.size)
    }

    /** A stand-in for the phone's media store: the downloads the app saves, kept in memory. */
    class Downloads : ContentProvider() {
        /**
         * Keyed by the uri string that each insert returned.
         */
        val files = HashMap<String, ByteArrayOutputStream>()
        override fun onCreate() = true
        /**
         * Appends the current count plus one to the uri: 1 for the first insert, 2 for the next.
         * Writes to the new uri go into a fresh buffer through the shadow resolver.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "${files.size + 1}").also {
            files[it.toString()] = ByteArrayOutputStream().also { out -> shadowOf(context!!.contentResolver).registerOutputStream(it, out) }
        }
        /**
         * Returns 1 when a file was removed, 0 otherwise.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (files.remove(uri.toString()) != null) 1 else 0
        /**
         * Queries return null, types are unknown and updates change 0 rows.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        /**
         * A single client for the test's own HTTP calls to the backend.
         */
        private val http = OkHttpClient()
        private val gson = Gson()

        fun signedIn(phone: String): MainActivity {
            val activity = launchMain(consented = true)
            // an existing account with its industry set goes straight to the main shell
            if (backend.users.values.none { it.phone == phone }) backend.newUser(phone).industry = industry(1)
            activity.loginBySms(phone)
            waitUntil { activity.mainShell() != null }
            return activity
        }

        /** The signed-in user's access token, once the app holds it. */
        fun userToken(): String {
            // temporary false means the app holds a session of its own for the user, not a
            // temporary one.
            waitUntil { backend.sessionOf(AuthTokenHolder.get()).first?.temporary == false }
            return AuthTokenHolder.get()!!
        }

        /**
         * Depth-first, checking a parent before its children; returns the first match or null.
         */
        fun find(root: View, match: (View) -> Boolean): View? {
            if (match(root)) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
            return null
        }

        /** A finger dragging [row] leftwards across most of its width, with frames drawn between moves. */
        fun swipeLeft(list: RecyclerView, row: View) {
            val y = row.top + row.height / 2f
            // Starts at 90% of the row's width and halfway down the row.
            val x = row.width * 0.9f
            val t = SystemClock.uptimeMillis()
            // Each event is dispatched to the list and recycled, then a frame is drawn.
            fun send(action: Int, at: Float, dt: Long) {
                val e = MotionEvent.obtain(t, t + dt, action, at, y, 0)
                list.dispatchTouchEvent(e)
                e.recycle()
                // The bitmap is at least 1×1, because createBitmap rejects zero sizes.
                list.draw(Canvas(Bitmap.createBitmap(list.width.coerceAtLeast(1), list.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            }
            send(MotionEvent.ACTION_DOWN, x, 0)
            // Ten moves of 8% each, 16 ms apart, cover 80% of the width in 160 ms.
            for (i in 1..10) send(MotionEvent.ACTION_MOVE, x - row.width * 0.08f * i, 16L * i)
            // Lifts at 200 ms, 80% of the width left of the start, which is 10% from the left
            // edge.
            send(MotionEvent.ACTION_UP, x - row.width * 0.8f, 200)
        }

        fun MainActivity.openHistory() {
            findViewById<View>(R.id.nav_tab_history).performClick()
            // Waits until the list is shown, so callers can read it at once.
            waitUntil { findViewById<RecyclerView>(R.id.history_list)?.isShown == true }
        }

        /**
         * POSTs body as JSON with a bearer token and returns the response's entity field; use
         * closes the response.
         */
        fun call(token: String, path: String, body: Any): JsonElement {
            val req = Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer $token")
                .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()
            return http.newCall(req).execute().use { gson.fromJson(it.body!!.string(), JsonObject::class.java) }.get("entity")
        }

        /** A 16 kHz mono 16-bit WAV of a tone. */
        fun wav(seconds: Int): ByteArray {
            // 16000 samples a second × 2 bytes gives 32000 bytes per second.
            val data = ByteBuffer.allocate(seconds * 32000).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until seconds * 16000) data.putShort((3000 * Math.sin(i / 8.0)).toInt().toShort())
            // The 44-byte RIFF header: chunk size 36 + data, PCM format 1, one channel, 16 kHz,
            // byte rate 32000, block align 2 and 16 bits.
            val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + data.capacity())
                .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data.capacity())
            // The header followed by the samples.
            return head.array() + data.array()
        }

        /** A finished realtime recording of a few seconds of PCM, as the app would send it; its id. */
        fun recordVia(token: String, title: String): String {
            // Start returns the record id and the stream, session and resume tokens the later
            // calls need.
            val start = call(token, "api/app/realtime-records/start", mapOf("audioCodec" to "PCM_S16LE", "recordBizType" to "WORK_RECORD")).asJsonObject
            val id = start["recordId"].asString
            // One second of 16 kHz 16-bit audio, with even bytes 0 and odd bytes set to the index
            // mod 40.
            val pcm = ByteArray(32000) { (if (it % 2 == 0) 0 else (it % 40)).toByte() }
            // Sent as the only frame: sequence 1, at 0 ms, lasting 1000 ms.
            call(token, "api/app/realtime-records/frames", mapOf("recordId" to id, "streamToken" to start["streamToken"].asString,
                "sessionId" to start["sessionId"].asString, "sequence" to 1, "recordElapsedMs" to 0, "durationMs" to 1000,
                "opusPayloadBase64" to Base64.getEncoder().encodeToString(pcm)))
            // Finish names 1 as the last frame sequence sent.
            call(token, "api/app/realtime-records/finish", mapOf("recordId" to id, "resumeToken" to start["resumeToken"].asString, "lastFrameSequence" to 1))
            // The title is set in its own call after finishing.
            call(token, "api/app/records/title/update", mapOf("recordId" to id, "title" to title))
            return id
        }
    }
}
