package com.bean.client.share

import android.app.Dialog
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.Rec
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Test
    fun aRecordsFirstShareSetsUpTheHomepageThenCopiesTheLink() {
        val detail = recordDetail("13908000002", "客户访谈")
        detail.findViewById<View>(R.id.header_share_button).performClick()

        // No homepage yet: the setup sheet asks for its name, then the share sheet opens.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.find<EditText>() != null } == true }
        val setup = ShadowDialog.getLatestDialog()
        setup.find<EditText>()!!.setText("bean0802")
        setup.tap(detail.getString(R.string.home_share_homepage_setup_title), last = true)
        val copyLink = detail.getString(R.string.recording_detail_share_copy_link)
        waitUntil { ShadowDialog.getLatestDialog()?.let { it !== setup && it.isShowing && it.texts().contains(copyLink) } == true }
        ShadowDialog.getLatestDialog().tap(copyLink)

        waitUntil { detail.getSystemService(ClipboardManager::class.java).primaryClip != null }
        val clip = detail.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        val uid = backend.users.values.first { it.phone == "13908000002" }.id
        assertTrue(clip, clip.contains("bean0802分享了「客户访谈」"))
        assertEquals("bean0802", backend.extras.homepages[uid]?.get("homepageName"))
    }

    private fun recordDetail(phone: String, title: String): android.app.Activity {
        val user = backend.newUser(phone)
        Rec("r" + System.nanoTime(), user.id, JsonObject(), "IMPORT").also {
            it.title = title
            it.status = "COMPLETED"
            it.transcriptStatus = "COMPLETED"
            it.durationMs = 60_000
            backend.records.all[it.id] = it
        }
        val activity = launchMain(consented = true)
        activity.loginBySms(phone)
        waitUntil { activity.mainShell() != null && activity.findViewById<View>(R.id.home_conversation_card)?.isShown == true }
        activity.findViewById<View>(R.id.home_conversation_card).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            .also { d -> waitUntil { d.findViewById<View>(R.id.header_share_button)?.isShown == true } }
    }

    private inline fun <reified T : View> Dialog.find(): T? = all(window!!.decorView).filterIsInstance<T>().firstOrNull()

    private fun Dialog.texts() = all(window!!.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Taps a shown text as a finger does: the nearest ancestor that takes clicks gets it. */
    private fun Dialog.tap(text: String, last: Boolean = false) {
        val views = all(window!!.decorView).filter { it is TextView && it.isShown && it.text.toString() == text }
        var v: View? = if (last) views.last() else views.first()
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
