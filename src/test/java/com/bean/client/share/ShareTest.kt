package com.bean.client.share

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import backend.Rec
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.installApp
import com.bean.client.AppTestSupport.weChatSignature
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.start
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.views
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.R
import com.bean.client.files.seedDeliverable
import com.bean.client.files.ui.FileDetailActivity
import com.bean.client.files.ui.FilesListActivity
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import androidx.core.content.FileProvider
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * Each test's app has data folders of its own, while FileProvider keeps the roots it found
     * first per provider for the whole process: the PNG provider would refuse this test's cache
     * files. Forgotten before and after each test.
     */
    @Before
    @After
    fun forgetFileProviderRoots() {
        val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>
        synchronized(roots) { roots.clear() }
    }

    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun aRecordsFirstShareSetsUpTheHomepageThenCopiesTheLink() {
        val detail = recordDetail("13908100001", "客户访谈")
        detail.findViewById<View>(R.id.header_share_button).performClick()

        // No homepage yet: the setup sheet asks for its name, then the share sheet opens.
        val setup = awaitDialog { it.views(EditText::class.java).isNotEmpty() }
        setup.window!!.decorView.views(EditText::class.java).single().setText("bean0802")
        // The sheet's action carries its title as its description (the sheet's heading shows it too).
        val create = ArrayList<View>()
        setup.window!!.decorView.findViewsWithText(create, detail.getString(R.string.home_share_homepage_setup_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        create.single().performClick()
        val copyLink = detail.getString(R.string.recording_detail_share_copy_link)
        clickText(awaitDialog { copyLink in visibleTexts(it) }.window!!.decorView, copyLink)

        val clipboard = detail.getSystemService(ClipboardManager::class.java)
        waitUntil { clipboard.primaryClip != null }
        val clip = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val uid = backend.users.values.first { it.phone == "13908100001" }.id
        assertTrue(clip, clip.contains("bean0802分享了「客户访谈」"))
        assertEquals("bean0802", backend.extras.homepages[uid]?.get("homepageName"))
    }

    @Test
    fun weChatFriendShareGoesThroughTheProxyToWeChat() {
        val detail = recordDetail("13908100002", "周会", homepage = "bean0803")
        val proxy = weChatProxy(detail, R.string.recording_detail_share_wechat_friend_short)
        val request = shadowOf(proxy).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)
        assertTrue(request.getStringExtra("_wxwebpageobject_webpageUrl")!!.startsWith(backend.baseUrl + "s/"))
        assertEquals("周会", request.getStringExtra("_wxobject_title"))
        assertTrue(request.getByteArrayExtra("_wxobject_thumbdata")!!.isNotEmpty())
        assertEquals(detail.getString(R.string.recording_detail_share_sent_friend), toastText())
    }

    @Test
    fun withoutTheWeChatOpenPlatformTheSystemShareSendsTheLinkToWeChat() {
        val config = backend.thirdParty
        backend.thirdParty = config.copy(wechat = config.wechat!!.copy(openPlatformEnabled = false))
        try {
            val detail = recordDetail("13908100005", "月会", homepage = "bean0805")
            val proxy = weChatProxy(detail, R.string.recording_detail_share_wechat_group)
            val send = shadowOf(proxy).nextStartedActivity
            assertEquals(Intent.ACTION_SEND to "com.tencent.mm", send.action to send.`package`)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(backend.baseUrl + "s/"))
        } finally {
            backend.thirdParty = config
        }
    }

    @Test
    fun anInstalledDingTalkAddsNoTarget() {
        installApp("com.alibaba.android.rimet")
        installApp("com.ss.android.lark")
        val detail = recordDetail("13908100003", "复盘", homepage = "bean0804")
        val targets = visibleTexts(shareSheet(detail))
        assertTrue(targets.toString(), detail.getString(R.string.recording_detail_share_feishu) in targets)
        assertTrue(targets.toString(), detail.getString(R.string.recording_detail_share_dingtalk_short) !in targets)
    }

    @Test
    fun anExportedInfographicIsSharedThroughThePngProvider() {
        val activity = launchMain(consented = true)
        activity.loginBySms("13908100004")
        val d = seedDeliverable(backend.users.values.first { it.phone == "13908100004" }.id, "infographic", title = "周报图卡")
        val list = start(FilesListActivity::class.java).get()
        waitUntil { "周报图卡" in visibleTexts(list.findViewById(R.id.files_list)) }
        clickText(list.findViewById(R.id.files_list), "周报图卡")
        val detail = start(FileDetailActivity::class.java, shadowOf(list).nextStartedActivity).get()
        waitUntil { detail.findViewById<View>(R.id.moreButton).isShown }
        val resolver = detail.contentResolver
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), ByteArrayOutputStream())
        detail.findViewById<View>(R.id.moreButton).performClick()
        clickText(detail.findViewById(R.id.detailMoreMenu), detail.getString(R.string.file_detail_export_png))

        // The chooser's app reads the PNG as the provider hands it out: the backend's bytes, as raw data.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val send = shadowOf(detail).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val png = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.bean.client.rawpngprovider", png.authority)
        assertEquals("application/octet-stream", resolver.getType(png))
        assertArrayEquals(backend.objects.getValue(d.png!!).second, resolver.openInputStream(png)!!.use { it.readBytes() })
    }

    /**
     * Taps the WeChat target [label] on [detail]'s share sheet, with WeChat installed (signed as
     * the WeChat SDK checks it), and runs the proxy the sheet's intent resolves to, with the app's
     * thumbnail behind the PNG provider, until it finishes.
     */
    private fun weChatProxy(detail: Activity, label: Int): Activity {
        installApp("com.tencent.mm", weChatSignature())
        clickText(shareSheet(detail), detail.getString(label))
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(WeChatShareProxyActivity::class.java.name, detail.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return start(WeChatShareProxyActivity::class.java, intent).get().also { proxy -> waitUntil { proxy.isFinishing } }
    }

    /** The share sheet of [detail]'s record, open (its user has a homepage). */
    private fun shareSheet(detail: Activity): View {
        detail.findViewById<View>(R.id.header_share_button).performClick()
        val copyLink = detail.getString(R.string.recording_detail_share_copy_link)
        return awaitDialog { copyLink in visibleTexts(it) }.window!!.decorView
    }

    /**
     * Waits for the last shown dialog whose window [matches]: the detail's own sheets (its industry
     * confirmation, once its data loads) may open before or after the one a test waits for.
     */
    private fun awaitDialog(matches: (View) -> Boolean): Dialog {
        var dialog: Dialog? = null
        waitUntil { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && matches(it.window!!.decorView) }?.also { dialog = it } != null }
        return dialog!!
    }

    /**
     * Signs in a new user holding one finished record and opens it from the home's conversation
     * card. The card is tapped once it shows this user's record: until the signed-in home loads,
     * the home shows the guest's (one guest per device in the backend, kept across tests).
     */
    private fun recordDetail(phone: String, title: String, homepage: String? = null): Activity {
        val user = backend.newUser(phone)
        homepage?.let { backend.extras.homepages[user.id] = mutableMapOf("homepageName" to it, "homepageNameModifyCount" to 0) }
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

    /** The app's toasts are views of its own: their texts. */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.views(TextView::class.java)?.joinToString("") { it.text }
}
