/*
 * Robolectric tests that drive the Me tab's sub-screens through the real MainActivity against a
 * shared in-process backend. The sub-screens covered are the personal lexicon, account security
 * (phone rebind, Feishu, WeChat and DingTalk binding, login devices, phone-unavailable feedback),
 * customer service and favourites. Each test signs in with openMe, taps views and then waits with
 * waitUntil until both the screen and the backend's users, sessions, SMS inbox, extras or
 * deliverables show the action's effect. Several tests seed backend state directly or over HTTP
 * before opening a screen. Dialogs are always reached through ShadowDialog's latest dialog, so
 * every dialog helper must run only after the dialog it expects has been opened.
 */
package com.bean.client.me

import com.bean.client.AppTestSupport
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bean.client.AppTestSupport.start
import com.bean.client.ddauth.DDAuthActivity
import com.bean.client.me.ui.MeFragment
import com.bean.client.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Before
import backend.Deliverable
import backend.Session
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.bean.client.data.remote.AuthTokenHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.startedActivity
import com.bean.client.AppTestSupport.weChatSignature
import com.bean.client.AppTestSupport.installApp
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import com.bean.client.data.remote.dto.ProfileFavoritePageDto
import com.bean.client.me.data.toProfileFavoritePage
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Every test that signs in uses a phone number that no other test here uses. This keeps each
 * test's user and its data apart within the one backend that all of them share.
 */
@RunWith(RobolectricTestRunner::class)
class MeScreensTest {
    /** This phone's WeChat, DingTalk and Feishu accounts are bound by login tests too: each test starts and ends with them free. */
    @Before
    @After
    fun freeThisPhonesThirdPartyAccounts() {
        // This runs both before and after each test. It clears every user's map rather than one,
        // because a test cannot tell which user a binding from another test was left on.
        backend.users.values.forEach { it.oauth.clear() }
        // Closing the app after clearing means the next test launches a fresh MainActivity instead
        // of reusing this one.
        AppTestSupport.closeApp()
    }

    @Test
    fun lexiconWordIsAddedEditedAndDeletedButAnEmptyWordIsRefused() {
        val me = openMe("13913000101")
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_lexicon_card)
        waitUntil { activity.destinationId() == R.id.personalLexiconFragment }
        val screen = activity.findViewById<View>(R.id.personal_lexicon_root)
        val confirm = me.getString(com.bean.client.me.R.string.me_dialog_confirm)

        activity.findViewById<View>(R.id.personal_lexicon_add).performClick()
        var editor = latestPlainDialog()
        // Confirming with the field still empty comes first. The editor must then still be
        // showing, which is how the refusal of an empty word is checked.
        editor.button(confirm).performClick()
        waitUntil { true }
        assertTrue(editor.isShowing)
        editor.edit().setText("豆包词")
        editor.button(confirm).performClick()
        waitUntil { "豆包词" in visibleTexts(screen) }

        // Tapping the entry card reopens the editor for that word, and setText replaces its text
        // before the change is confirmed.
        activity.findViewById<View>(R.id.personal_lexicon_entry_card).performClick()
        editor = latestPlainDialog()
        editor.edit().setText("豆包词典")
        editor.button(confirm).performClick()
        waitUntil { "豆包词典" in visibleTexts(screen) }

        activity.findViewById<View>(R.id.personal_lexicon_entry_delete).performClick()
        // Deleting asks for confirmation. The confirm button is found by its text, which equals
        // the delete string.
        latestPlainDialog().button(me.getString(com.bean.client.me.R.string.personal_lexicon_delete)).performClick()
        waitUntil { "豆包词典" !in visibleTexts(screen) }
        val uid = backend.users.values.first { it.phone == "13913000101" }.id
        // Checking the backend as well proves that the deletion reached the server, not just the
        // list on screen.
        assertTrue(backend.extras.lexicon.values.none { it["uid"] == uid })
    }

    @Test
    fun lexiconSearchKeepsOnlyMatchingWords() {
        val phone = "13913000102"
        val me = openMe(phone)
        val uid = backend.users.values.first { it.phone == phone }.id
        // The words are seeded straight into the backend before the lexicon screen opens, so they
        // arrive with its first load.
        backend.extras.addWord(uid, "周报模板")
        backend.extras.addWord(uid, "会议纪要")
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_lexicon_card)
        waitUntil { activity.destinationId() == R.id.personalLexiconFragment }
        val screen = activity.findViewById<View>(R.id.personal_lexicon_root)
        // Waiting for a seeded word before searching matters: without it, the absence check after
        // the search could pass on a list that simply had not loaded yet.
        waitUntil { "会议纪要" in visibleTexts(screen) }
        activity.findViewById<View>(R.id.personal_lexicon_search_fab).performClick()
        activity.findViewById<EditText>(R.id.personal_lexicon_search_input).apply {
            setText("周报")
            // Filtering starts on the IME search action, not on the text change alone.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        waitUntil { "会议纪要" !in visibleTexts(screen) }
        assertTrue("周报模板" in visibleTexts(screen))
    }

    @Test
    fun phoneIsRebound() {
        val old = "13913000103"
        val new = "13913000104"
        val me = openMe(old)
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        // The hint shows the number masked, so matching its last four digits confirms that the
        // account has loaded before the button is used.
        waitUntil { activity.findViewById<android.widget.TextView>(R.id.account_security_phone_hint).text.contains("0103") }
        activity.findViewById<View>(R.id.account_security_phone_button).performClick()
        // The first SMS dialog verifies the current number and the second binds the new one.
        // smsDialog waits for an empty phone field, so it does not refill the first dialog.
        smsDialog(old, me.getString(com.bean.client.me.R.string.me_bind_phone_send_code))
        smsDialog(new, me.getString(com.bean.client.me.R.string.me_bind_phone_send_code))
        // Either number is matched because the lookup may run after the change. The same user
        // object is then watched until its phone field flips.
        val user = backend.users.values.first { it.phone == old || it.phone == new }
        waitUntil { user.phone == new }
        waitUntil { activity.findViewById<android.widget.TextView>(R.id.account_security_phone_hint).text.contains("0104") }
    }

    @Test
    fun feishuIsBoundReboundAndUnbound() {
        val phone = "13913000105"
        val me = openMe(phone)
        val activity = me.requireActivity() as MainActivity
        val user = backend.users.values.first { it.phone == phone }
        me.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        val button = activity.findViewById<android.widget.TextView>(R.id.account_security_feishu_button)
        button.performClick()
        // Feishu binds on the first tap with no app step, and the wait needs both the backend
        // record and the button label.
        waitUntil { user.oauth.containsKey("FEISHU") && button.text == me.getString(com.bean.client.me.R.string.me_account_bound) }
        // The stored value is a pair whose first part is the identity id. It is kept so the rebind
        // can be shown to replace it.
        val first = user.oauth.getValue("FEISHU")
        button.performClick()
        // On a bound account the button opens a menu. Item 0 rebinds, which then asks for SMS
        // verification of the account's own phone.
        latestDialog().item(0)
        smsDialog(phone, me.getString(com.bean.client.me.R.string.me_bind_phone_send_code))
        waitUntil { lastToast() == "飞书已换绑" }
        assertTrue(user.oauth.getValue("FEISHU") != first)
        // The screen reloads the bindings after the rebind before the next action.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first { it is com.bean.client.me.ui.AccountSecurityFragment }
        // ViewModelProvider with the screen fragment as owner returns the MeViewModel that the
        // screen itself uses, so the test can read its state.
        val model = androidx.lifecycle.ViewModelProvider(screen)[com.bean.client.me.ui.MeViewModel::class.java]
        waitUntil { model.state.value.oauthIdentities.any { it.identityId == user.oauth.getValue("FEISHU").first } }
        button.performClick()
        // Item 1 of the same menu unbinds, and the positive button confirms it.
        latestDialog().item(1)
        latestDialog().positive()
        waitUntil { user.oauth.isEmpty() && button.text == me.getString(com.bean.client.me.R.string.me_account_unbound) }
    }

    @Test
    fun weChatIsBoundThroughWXEntryActivity() {
        val phone = "13913000108"
        val me = openMe(phone)
        // Installing a package with WeChat's signature lets the WeChat SDK treat WeChat as
        // present, so the tap sends an auth request instead of failing.
        installApp("com.tencent.mm", weChatSignature())
        val button = me.openAccountSecurity(R.id.account_security_wechat_button)
        button.performClick()
        // The WeChat app is asked for a code, and answers through WXEntryActivity.
        val request = startedActivity { it.component?.packageName == "com.tencent.mm" }
        // The reply reports success with a fresh random code and echoes the state extra from the
        // captured request.
        val response = SendAuth.Resp().apply {
            errCode = 0
            code = "wx-" + java.util.UUID.randomUUID()
            state = request.getStringExtra("_wxapi_sendauth_req_state")
        }
        val content = "weixin://sendresp"
        // WeChat's reply is delivered by starting WXEntryActivity directly. The intent carries the
        // response bundle plus message extras naming WeChat's package as the sender.
        start(WXEntryActivity::class.java, Intent().putExtras(Bundle().also(response::toBundle))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1))
        val user = backend.users.values.first { it.phone == phone }
        waitUntil { user.oauth.containsKey("WECHAT") && button.text == me.getString(com.bean.client.me.R.string.me_account_bound) }
    }

    @Test
    fun dingTalkIsBoundThroughDDAuthActivity() {
        val phone = "13913000109"
        val me = openMe(phone)
        val config = backend.thirdParty
        // The redirect URI is swapped for the test, and the finally block restores the original
        // config so later tests see it unchanged.
        backend.thirdParty = config.copy(dingtalk = config.dingtalk!!.copy(redirectUri = "https://127.0.0.1/ddauth"))
        try {
            val button = me.openAccountSecurity(R.id.account_security_dingtalk_button)
            // The tap makes the app start DDAuthActivity; the next line then launches that same
            // captured intent for real, standing in for DingTalk's answer.
            button.performClick()
            // The DingTalk app answers through the app's DDAuthActivity.
            start(DDAuthActivity::class.java, startedActivity { it.component?.className == DDAuthActivity::class.java.name })
            val user = backend.users.values.first { it.phone == phone }
            waitUntil { user.oauth.containsKey("DINGTALK") && button.text == me.getString(com.bean.client.me.R.string.me_account_bound) }
        } finally {
            backend.thirdParty = config
        }
    }

    @Test
    fun accountSecurityBackArrowAndSystemBackReturnToMe() {
        val me = openMe("13913000111")
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        activity.findViewById<View>(R.id.account_security_back).performClick()
        // A non-null meTab means a resumed MeFragment is back inside the main shell.
        waitUntil { activity.destinationId() == R.id.mainShellFragment && activity.meTab() != null }
        // The Me tab is looked up again rather than reusing me, and the same check is then
        // repeated with the system back.
        activity.meTab()!!.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.destinationId() == R.id.mainShellFragment && activity.meTab() != null }
        // System back must pop to the Me tab, not close the activity.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun loginDevicesShowThisPhoneAndTakeAnotherOfflineThenRemoveIt() {
        val phone = "13913000112"
        val me = openMe(phone)
        val activity = me.requireActivity() as MainActivity
        // The account was signed in on a tablet too.
        val uid = backend.users.values.first { it.phone == phone }.id
        // A second session for the same user is written straight into the backend, so the devices
        // dialog lists it next to this phone.
        val tablet = Session(java.util.UUID.randomUUID().toString(), uid, false, "tablet-112", "MatePad", "SMS").also { backend.sessions[it.id] = it }
        me.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        activity.findViewById<View>(R.id.et_login_14).performClick()
        // Each call re-reads every text in the latest showing dialog, or returns an empty list
        // when none shows, so each waitUntil pass sees fresh rows.
        fun devices() = (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::textViews)?.map { it.text.toString() }).orEmpty()
        waitUntil { devices().any { it.contains("当前设备") } && devices().any { it.startsWith("MatePad · 历史登录") } }

        latestPlainDialog().button("下线").performClick()
        // Taking the tablet offline must set the session's ended time and relabel its row, while
        // keeping the session stored.
        waitUntil { tablet.ended != null && devices().any { it.startsWith("MatePad · 已退出") } }
        // Once that device is offline its offline button is gone, which leaves removal as the next
        // action.
        assertTrue("下线" !in devices())

        latestPlainDialog().button("移除设备").performClick()
        // Removal deletes the session from the backend and drops the tablet's row, while this
        // phone's row stays.
        waitUntil { backend.sessions[tablet.id] == null && devices().any { it.contains("当前设备") } && devices().none { it.startsWith("MatePad") } }
    }

    @Test
    fun customerServiceEmailIsCopied() {
        val me = openMe("13913000113")
        me.tap(R.id.et_login_46)
        val dialog = latestDialog()
        assertTrue(textViews(dialog.window!!.decorView).any { "support@127.0.0.1" in it.text })
        // Confirming copies the support address to the clipboard and shows the copied toast; both
        // effects are checked below.
        dialog.positive()
        val clip = me.requireContext().getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("support@127.0.0.1", clip)
        assertEquals(me.getString(com.bean.client.me.R.string.me_customer_service_email_copied), lastToast())
    }

    @Test
    fun phoneUnavailableFeedbackIsSentFromThePhoneRebindButNotEmpty() {
        val phone = "13913000114"
        val me = openMe(phone)
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_account_action)
        waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
        waitUntil { activity.findViewById<TextView>(R.id.account_security_phone_hint).text.contains("0114") }
        activity.findViewById<View>(R.id.account_security_phone_button).performClick()
        val verify = latestDialog()
        // The verify dialog's neutral button leads to the phone-unavailable feedback form.
        verify.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        // Waiting for a different showing dialog matters here: latestDialog alone could return the
        // verify dialog while it is still up.
        waitUntil { ShadowDialog.getLatestDialog() !== verify && ShadowDialog.getLatestDialog()?.isShowing == true }
        val feedback = latestDialog()
        // The destructuring relies on editTexts returning fields in layout order: content first,
        // contact second.
        val (content, contact) = editTexts(feedback.window!!.decorView)
        // With empty content the form shows the required toast and stays open.
        feedback.positive()
        assertEquals(me.getString(com.bean.client.me.R.string.me_feedback_content_required), lastToast())
        assertTrue(feedback.isShowing)

        content.setText("旧手机号已停用，收不到验证码")
        // The contact is typed with spaces, and the stored contactPhone is expected to hold the
        // same digits with the spaces removed.
        contact.setText("139 1300 0199")
        feedback.positive()
        waitUntil { !feedback.isShowing }
        // single fails if no feedback, or more than one, carries this content.
        val kept = backend.extras.feedback.values.map { it as com.google.gson.JsonObject }.single { it["content"].asString == "旧手机号已停用，收不到验证码" }
        assertEquals("13913000199", kept["contactPhone"].asString)
    }

    @Test
    fun favouritesAreFilteredAndSearched() {
        // Three favourites are seeded: one DELIVERABLE and two TEMPLATE.
        val activity = openFavourites("13913000106", "周会纪要" to "DELIVERABLE", "季度汇报" to "TEMPLATE", "周报" to "TEMPLATE")
        val screen = activity.findViewById<View>(R.id.profile_favorites_root)
        // Filter titles include a count. Worked example: the two TEMPLATE favourites give this
        // filter 2, and choosing it hides the DELIVERABLE one.
        chooseFavouritesFilter(activity, "成果(2)")
        // The list empties while the filtered page loads: wait for the page, not for the old rows to go.
        waitUntil { visibleTexts(screen).let { "周会纪要" !in it && "季度汇报" in it } }
        activity.findViewById<View>(R.id.profile_favorites_search_fab).performClick()
        activity.findViewById<EditText>(R.id.profile_favorites_search_input).apply {
            setText("周")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        // The search applies inside the chosen filter. The two TEMPLATE titles are checked for the
        // search text: only one of them contains it, and the DELIVERABLE stays hidden by the
        // filter.
        waitUntil { visibleTexts(screen).let { "季度汇报" !in it && "周会纪要" !in it && "周报" in it } }
    }

    @Test
    fun favouriteIsOpenedRemovedAndAllAreCleared() {
        val activity = openFavourites("13913000107", "周会纪要" to "DELIVERABLE", "季度汇报" to "H5_PAGE")
        val screen = activity.findViewById<View>(R.id.profile_favorites_root)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.profile_favorites_list)
        list.getChildAt(0).findViewById<View>(R.id.profile_favorite_card).performClick()
        // Tapping a favourite card starts another activity.
        assertTrue(shadowOf(activity).nextStartedActivity != null)
        // The chosen kind's last favourite is removed: its empty page shows, and 全部收藏 lists the rest.
        chooseFavouritesFilter(activity, "H5(1)")
        waitUntil { visibleTexts(screen).let { "周会纪要" !in it && "季度汇报" in it } }
        list.getChildAt(0).findViewById<View>(R.id.profile_favorite_favorite_button).performClick()
        // Unfavouriting that only item shows the empty state and updates the count to 0 in the
        // filter title.
        waitUntil { activity.findViewById<View>(R.id.profile_favorites_empty_state).isShown && "H5(0)" in visibleTexts(screen) }
        // The all-favourites count drops from 2 to 1 at the same time.
        chooseFavouritesFilter(activity, "全部收藏(1)")
        waitUntil { "周会纪要" in visibleTexts(screen) }
        val uid = backend.users.values.first { it.phone == "13913000107" }.id
        assertEquals(1, backend.deliverables.favoriteCount(uid))
        // Clearing all asks for confirmation first. Afterwards the backend count must reach 0 and
        // the empty state must show.
        activity.findViewById<View>(R.id.profile_favorites_clear).performClick()
        latestPlainDialog().button(activity.getString(com.bean.client.me.R.string.profile_favorites_confirm)).performClick()
        waitUntil { backend.deliverables.favoriteCount(uid) == 0 }
        waitUntil { activity.findViewById<View>(R.id.profile_favorites_empty_state).isShown }
    }

    @Test
    fun theLastFavouritesPageWithoutAHasMoreFlagEndsPaging() {
        // Page 2 of 20 brings the last 5 of 25, and the server leaves out its hasMore flag.
        val items = List(5) { """{"artifactId":$it}""" }.joinToString(",", "[", "]")
        // The DTO mapping has to work out hasMore itself here. Worked example: 20 items on page 1
        // plus 5 here gives 25, which equals total, so no further page exists.
        val page = Gson().fromJson("""{"items":$items,"pageNum":2,"pageSize":20,"total":25}""", ProfileFavoritePageDto::class.java)
        assertFalse(page.toProfileFavoritePage().hasMore)
    }
}

/** Signs [phone] in with a finished deliverable favourited per (title, target type), and opens the favourites. */
internal fun openFavourites(phone: String, vararg items: Pair<String, String>): MainActivity {
    // Signing in first provides the user id and the bearer token that the HTTP calls below need.
    val me = openMe(phone)
    val uid = backend.users.values.first { it.phone == phone }.id
    for ((title, type) in items) {
        // Each favourite target is a completed deliverable stored directly in the backend, titled
        // from the pair.
        val d = Deliverable(java.util.UUID.randomUUID().toString(), uid, "none", "report_pdf", "").apply { this.title = title; status = "COMPLETED" }
        backend.deliverables.all[d.id] = d
        // Favourites are added through the backend's own API with the signed-in token, just as the
        // app would add them.
        val body = """{"targetType":"$type","targetRefId":"${d.id}"}""".toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "api/app/favorites/add").header("Authorization", "Bearer " + AuthTokenHolder.get())
            .post(body).build()).execute().close()
    }
    val activity = me.requireActivity() as MainActivity
    me.tap(R.id.me_favorites_card)
    waitUntil { activity.destinationId() == R.id.profileFavoritesFragment }
    // The wait needs every seeded title to be listed, so callers start from a fully loaded list.
    waitUntil { visibleTexts(activity.findViewById(R.id.profile_favorites_root)).containsAll(items.map { it.first }) }
    return activity
}

/** Picks the favourites filter titled [title] from the header's filter menu. */
private fun chooseFavouritesFilter(activity: MainActivity, title: String) {
    activity.findViewById<View>(R.id.profile_favorites_filter_button).performClick()
    // Menu entries are matched by contentDescription, which must equal the full title including
    // its count.
    views(shadowOf(activity.application).latestPopupWindow.contentView).first { it.contentDescription == title }.performClick()
}

/** Opens account security from the Me tab; returns the row button [buttonId] once the screen shows. */
private fun MeFragment.openAccountSecurity(buttonId: Int): TextView {
    val activity = requireActivity() as MainActivity
    tap(R.id.me_account_action)
    waitUntil { activity.destinationId() == R.id.accountSecurityFragment }
    return activity.findViewById(buttonId)
}

/** Fills the shown phone-and-code dialog: the phone, the code it was sent, then confirms. */
internal fun smsDialog(phone: String, sendText: String) {
    // The wait requires a showing two-field AlertDialog whose phone field is still empty. This
    // stops a second call from picking up a dialog that an earlier call already filled.
    waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.let { it.isShowing && editTexts(it.window!!.decorView).size == 2 && editTexts(it.window!!.decorView)[0].text.isEmpty() } == true }
    val dialog = latestDialog()
    val (phoneField, codeField) = editTexts(dialog.window!!.decorView)
    phoneField.setText(phone)
    // Removing the old code first means the wait below can only succeed on a freshly sent one.
    backend.smsInbox.remove(phone)
    dialog.findTextView(sendText).performClick()
    waitUntil { backend.smsInbox[phone] != null }
    codeField.setText(backend.smsInbox[phone])
    dialog.positive()
}

internal fun latestPlainDialog(): Dialog {
    // This accepts any Dialog type, not only AlertDialog, for screens that build their own
    // dialogs.
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog()
}

internal fun Dialog.edit(): EditText = editTexts(window!!.decorView).first()

/**
 * This matches any TextView in the dialog, buttons included, by exact text, and throws if none
 * matches.
 */
internal fun Dialog.button(text: String): View = textViews(window!!.decorView).first { it.text.toString() == text }

