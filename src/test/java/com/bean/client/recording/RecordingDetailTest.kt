package com.bean.client.recording

import android.content.DialogInterface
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
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.recording.ui.RecordingDetailActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class RecordingDetailTest {
    @Test
    fun aRecordStillTranscribingIsPolledUntilItsTranscriptShows() {
        val main = signIn("13911000001")
        val id = startRecord()
        val detail = openDetail(main, id)
        detail.binding.tabOriginal.performClick()
        waitUntil { detail.binding.transcriptStreamingScroll.isShown }
        completeRecord(id)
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
        val at = text.text.indexOf("秒")
        Selection.setSelection(text.text as Spannable, at, at + 1)
        val menu = RoboMenu(detail)
        text.customSelectionActionModeCallback.onCreateActionMode(FakeActionMode(), menu)
        text.customSelectionActionModeCallback.onActionItemClicked(FakeActionMode(), (0 until menu.size()).map { menu.getItem(it) }.first { it.title == detail.getString(R.string.recording_detail_edit_action) })
        waitUntil { detail.binding.transcriptEditList.findViewHolderForAdapterPosition(0) != null }
        val edit = detail.binding.transcriptEditList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.segment_edit)
        edit.setText(edit.text.toString().replaceFirst("秒", "秒钟"))
        detail.binding.transcriptEditSave.performClick()
        waitUntil { !detail.binding.transcriptEditRoot.isShown }
        assertTrue(backend.records.all.getValue(id).segments[0].text.contains("秒钟"))
    }

    @Test
    fun renameThenDeleteFromTheMoreMenu() {
        val main = signIn("13911000008")
        val id = record()
        val detail = openDetail(main, id)
        waitUntil { detail.binding.headerTitle.text.startsWith("录音") }
        detail.binding.headerTitle.performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        (rename.window!!.decorView as ViewGroup).findEditText()!!.setText("周会")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.binding.headerTitle.text == "周会" }
        assertEquals("周会", backend.records.all.getValue(id).title)

        detail.binding.headerMoreButton.performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(null, 3, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.isFinishing }
        assertTrue(backend.records.all.getValue(id).deletedAt != null)
    }

    private fun ViewGroup.findEditText(): EditText? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? EditText ?: (it as? ViewGroup)?.findEditText() }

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

    private fun signIn(phone: String): MainActivity {
        val main = launchMain(consented = true)
        main.loginBySms(phone)
        waitUntil { main.mainShell() != null && backend.sessionOf(AuthTokenHolder.get()).first?.temporary == false }
        return main
    }

    /** Opens the record as the lists do, through the app's detail launcher. */
    private fun openDetail(main: MainActivity, id: String): RecordingDetailActivity {
        main.mainShell()!!.recordingDetailLauncher.openRecordingDetail(main, RecordingDetailRouteArgs(id))
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(RecordingDetailActivity::class.java, intent).setup().get()
    }

    companion object {
        private val http = OkHttpClient()

        private fun call(path: String, body: JsonObject? = null): JsonObject {
            val req = Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer " + AuthTokenHolder.get())
            if (body != null) req.post(body.toString().toRequestBody("application/json".toMediaType()))
            return http.newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        }

        /** A classic recording made as the app makes one: start, a WAV uploaded to its presigned dir, complete. */
        fun record(): String = startRecord().also { completeRecord(it) }

        fun startRecord(): String =
            call("api/app/records/start", JsonObject().apply { addProperty("sourceType", "RECORD") })["entity"].asJsonObject["recordId"].asString

        fun completeRecord(id: String, seconds: Int = 12) {
            val p = call("api/app/storage/audio/presign?recordId=$id&fileName=a.wav")["entity"].asJsonObject
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", p["objectKey"].asString).addFormDataPart("policy", p["policy"].asString)
                .addFormDataPart("signature", p["signature"].asString)
                .addFormDataPart("file", "a.wav", wav(seconds).toRequestBody("audio/wav".toMediaType())).build()
            http.newCall(Request.Builder().url(p["host"].asString).post(form).build()).execute().close()
            call("api/app/records/complete", JsonObject().apply {
                addProperty("recordId", id); addProperty("audioDir", p["dir"].asString); addProperty("durationSeconds", seconds)
            })
        }

        /** 8 kHz mono PCM, loud and quiet by turns every 5 s (two speakers in the stand-in). */
        private fun wav(seconds: Int): ByteArray {
            val n = seconds * 8000
            val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(n * 2)
            for (i in 0 until n) b.putShort(((if (i / 40000 % 2 == 0) 8000 else 300) * Math.sin(i * 0.3)).toInt().toShort())
            return b.array()
        }
    }
}
