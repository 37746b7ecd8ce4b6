package com.bean.client.voice

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.recording.ui.RecordingDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/** The voice tab: recording with realtime transcription, stop, upload and the record's detail. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /** The device around the app: a fed microphone, 2 GB of storage, a validated Wi-Fi network. */
    private fun device(vararg granted: String = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)) {
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // A 440 Hz tone, 16 kHz mono s16le, read at the pace a device gives it.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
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
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        shadowOf(app).grantPermissions(*granted)
    }

    /** Signs [phone] in and opens the voice tab, agreeing to AI processing. */
    private fun openVoiceTab(phone: String) {
        activity = launchMain(consented = true)
        activity.loginBySms(phone)
        waitUntil { activity.mainShell() != null }
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        waitUntil { shown(R.id.first_recording_record_button) }
    }

    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true
    private fun texts() = visibleTexts(activity.window.decorView)

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun click(root: View, text: String) = checkNotNull(find(root, text)) { text }.performClick()

    private fun recordsOf(phone: String) =
        backend.records.all.values.filter { r -> backend.users[r.owner]?.phone == phone }

    @After
    fun stopMicrophone() = ShadowAudioRecord.clearSource()

    @Test
    fun recordShowsTheLiveTranscriptThenStopFinishesUploadsAndOpensTheDetail() {
        device()
        openVoiceTab("13909000001")
        activity.findViewById<View>(R.id.first_recording_record_button).performClick()
        waitUntil { recordsOf("13909000001").any { it.frames.size > 5 } }

        activity.findViewById<View>(R.id.btn_enter_preview).performClick()
        // The backend's first transcript segment covers 5 s of the tone.
        waitUntil(20_000) { texts().any { it.startsWith("第1段 0.0–5.0秒：大声说话") } }

        activity.findViewById<View>(R.id.btn_end).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "结束")
        waitUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(RecordingDetailActivity::class.java.name, detail.component?.className)
        val record = recordsOf("13909000001").single()
        assertEquals(record.id, detail.getStringExtra("record_id"))
        // The stream is finished: the backend holds the whole audio and its transcript.
        waitUntil(20_000) { record.status == "COMPLETED" }
        assertTrue(record.segments.first().text.contains("大声说话"))
    }
}
