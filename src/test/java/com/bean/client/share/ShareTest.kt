package com.bean.client.share

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import backend.Rec
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.start
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Test
    fun aRecordsFirstShareSetsUpTheHomepageThenCopiesTheLink() {
        val detail = recordDetail("13908100001", "客户访谈")
        detail.findViewById<View>(R.id.header_share_button).performClick()

        // No homepage yet: the setup sheet asks for its name, then the share sheet opens.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.editTexts().isNotEmpty() } == true }
        val setup = ShadowDialog.getLatestDialog()
        setup.window!!.decorView.editTexts().single().setText("bean0802")
        // The sheet's action carries its title as its description (the sheet's heading shows it too).
        val create = ArrayList<View>()
        setup.window!!.decorView.findViewsWithText(create, detail.getString(R.string.home_share_homepage_setup_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        create.single().performClick()
        val copyLink = detail.getString(R.string.recording_detail_share_copy_link)
        waitUntil { ShadowDialog.getLatestDialog()?.let { it !== setup && it.isShowing && copyLink in visibleTexts(it.window!!.decorView) } == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, copyLink)

        val clipboard = detail.getSystemService(ClipboardManager::class.java)
        waitUntil { clipboard.primaryClip != null }
        val clip = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val uid = backend.users.values.first { it.phone == "13908100001" }.id
        assertTrue(clip, clip.contains("bean0802分享了「客户访谈」"))
        assertEquals("bean0802", backend.extras.homepages[uid]?.get("homepageName"))
    }

    /**
     * Signs in a new user holding one finished record and opens it from the home's conversation
     * card. The card is tapped once it shows this user's record: until the signed-in home loads,
     * the home shows the guest's (one guest per device in the backend, kept across tests).
     */
    private fun recordDetail(phone: String, title: String): Activity {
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
        waitUntil {
            activity.mainShell() != null &&
                activity.findViewById<View>(R.id.home_conversation_card)?.let { it.isShown && title in visibleTexts(it) } == true
        }
        clickText(activity.findViewById(R.id.home_conversation_card), title)
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
            .also { d -> waitUntil { d.findViewById<View>(R.id.header_share_button)?.isShown == true } }
    }

    private fun View.editTexts(): List<EditText> =
        listOfNotNull(this as? EditText) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).editTexts() } } ?: emptyList())
}
