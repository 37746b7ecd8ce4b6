/*
 * Robolectric tests for the Me tab's own rows: profile overview, nickname, industry and role,
 * avatar upload, cache clearing, the agreement, privacy and feedback pages, account cancellation,
 * voiceprint, homepage with shared links, and logout. Each test signs in through openMe, taps rows
 * and checks both the tab's texts and the shared backend. The file also holds helpers that other
 * tests in the package use. They navigate (openMe, meTab, destinationId), drive views and dialogs
 * (tap, latestDialog, positive, item), walk view trees depth-first (editTexts, textViews, views)
 * and read toasts.
 */
package com.bean.client.me

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.data.remote.AuthTokenHolder
import backend.Rec
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.me.ui.MeFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * Closing the app after each test gives the next test a fresh launch.
     */
    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun overviewShowsProfileCountsAndVersion() {
        val me = openMe("13913000001")
        val user = backend.users.values.first { it.phone == "13913000001" }
        assertEquals(user.username, me.text(R.id.me_nickname))
        // A freshly signed-in user has no favourites yet, so the count reads 0.
        assertEquals("0", me.text(R.id.me_favorites_count))
        assertTrue(me.text(R.id.me_app_version).contains("android-dev"))
    }

    @Test
    fun nicknameIsEditedAndSaved() {
        val me = openMe("13913000002")
        me.tap(R.id.me_nickname_row)
        latestDialog().apply { firstEditText().setText("小豆子"); positive() }
        waitUntil { me.text(R.id.me_nickname) == "小豆子" }
        assertEquals("小豆子", backend.users.values.first { it.phone == "13913000002" }.username)
    }

    @Test
    fun industryAndRoleArePicked() {
        val me = openMe("13913000003")
        me.tap(R.id.me_industry_card)
        // The first dialog lists industries and the follow-up lists roles. Index 1 and then index
        // 0 are expected to give the industry and role asserted below.
        latestDialog().item(1)
        latestDialog().item(0)
        waitUntil { me.text(R.id.me_role_value) == "教师" }
        assertEquals("教育", me.text(R.id.me_industry_value))
        // The backend keeps the industry as a map, and its industryName entry is compared.
        assertEquals("教育", backend.users.values.first { it.phone == "13913000003" }.industry?.get("industryName"))
    }

    @Test
    fun pickedAvatarIsUploadedToStorage() {
        val me = openMe("13913000004")
        me.tap(R.id.me_avatar_change)
        val activity = me.requireActivity()
        // The avatar change asks for content via startActivityForResult. The request is captured
        // here so a result can be fed back to it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val image = File(activity.cacheDir, "pick.png").apply {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream())
        }
        // Returning the written PNG's file Uri stands in for the picker, which starts the upload.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val user = backend.users.values.first { it.phone == "13913000004" }
        waitUntil { user.avatarUrl != null }
        // The new avatar URL must end with a key held in backend storage, which shows that the
        // upload landed.
        assertTrue(backend.objects.keys.any { user.avatarUrl!!.endsWith(it) })
    }

    @Test
    fun cacheIsClearedAfterConfirming() {
        val me = openMe("13913000006")
        // A 4096-byte file in the cache gives clearing something to delete.
        val junk = File(me.requireContext().cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        me.tap(R.id.me_tile_cache)
        latestDialog().positive()
        waitUntil { lastToast() == me.getString(com.bean.client.me.R.string.me_cache_cleared) }
        assertTrue(!junk.exists())
        assertEquals("0 B", me.text(R.id.me_cache_size))
    }

    @Test
    fun agreementAndPrivacyOpenTheirPages() {
        val me = openMe("13913000007")
        val shadow = shadowOf(me.requireActivity())
        me.tap(R.id.me_tile_agreement)
        assertEquals(com.bean.client.data.remote.ApiConstants.USER_AGREEMENT_URL, shadow.nextStartedActivity.dataString)
        me.tap(R.id.me_tile_privacy)
        // nextStartedActivity removes each intent as it returns it, so this call sees the privacy
        // page and not the agreement.
        assertEquals(com.bean.client.data.remote.ApiConstants.PRIVACY_POLICY_URL, shadow.nextStartedActivity.dataString)
    }

    @Test
    fun helpAndFeedbackOpensTheFeedbackPage() {
        val me = openMe("13913000008")
        me.tap(R.id.me_tile_feedback)
        val shadow = shadowOf(me.requireActivity())
        var started: Intent? = null
        // The start is polled for, and kept in started, because each nextStartedActivity call
        // removes the intent it returns.
        waitUntil { shadow.nextStartedActivity?.also { started = it } != null }
        // The feedback URL is carried in the intent's extras, so the check looks there and not at
        // the data Uri.
        assertTrue(started!!.extras.toString().contains(backend.baseUrl + "h5/feedback"))
    }

    @Test
    fun accountIsCancelledAfterSmsVerification() {
        val phone = "13913000009"
        val me = openMe(phone)
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_cancel_account)
        // Cancellation first asks for confirmation and then opens an SMS verify dialog with two
        // fields.
        latestDialog().positive()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { editTexts(it.window!!.decorView).size == 2 } == true }
        val verify = latestDialog()
        val (phoneField, codeField) = editTexts(verify.window!!.decorView)
        phoneField.setText(phone)
        // The stale code is cleared so the wait can only succeed on the code sent for this
        // cancellation.
        backend.smsInbox.remove(phone)
        verify.findTextView(me.getString(com.bean.client.me.R.string.me_bind_phone_send_code)).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        codeField.setText(backend.smsInbox[phone])
        verify.positive()
        waitUntil { activity.destinationId() == R.id.loginFragment }
        // After cancellation the app returns to login, and the backend marks the user cancelled.
        assertTrue(backend.users.values.first { it.phone == phone }.cancelled)
    }

    @Test
    fun voiceprintIsRecordedEnrolledRenamedDisabledAndDeleted() {
        val phone = "13913000010"
        val me = openMe(phone)
        val uid = backend.users.values.first { it.phone == phone }.id
        shadowOf(me.requireActivity().application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        me.tap(R.id.me_voiceprint_action_row)
        val sheet = latestDialog()
        // The microphone's part: the encoder writes the sample while the user reads aloud.
        val recorder = MeFragment::class.java.getDeclaredField("voiceprintRecorder").apply { isAccessible = true }.get(me)!!
        (recorder.javaClass.getDeclaredField("outputFile").apply { isAccessible = true }.get(recorder) as File).writeBytes(ByteArray(32_000) { (it % 97).toByte() })
        // Before this line, the recorder's private output file is filled with generated bytes
        // through reflection, as if audio had been recorded. Idling the main looper two seconds
        // then lets recording time pass before the sheet is confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        sheet.positive()
        waitUntil { me.requireView().findViewById<View>(R.id.me_voiceprint_name_row).isShown }
        assertTrue(me.requireView().findViewById<View>(R.id.me_voiceprint_wave_preview).isShown)
        // Enrolling shows the name row and the wave preview, and stores exactly one voiceprint.
        assertEquals(1, backend.extras.voiceprintsOf(uid).size)

        me.tap(R.id.me_voiceprint_name_row)
        latestDialog().apply { firstEditText().setText("我的声音"); positive() }
        waitUntil { me.text(R.id.me_voiceprint_name_value) == "我的声音" }
        assertEquals("我的声音", backend.extras.voiceprintsOf(uid).single()["displayName"])

        val switch = me.requireView().findViewById<android.widget.CompoundButton>(R.id.me_voiceprint_switch)
        // The switch is toggled only once it is enabled and on; switching it off removes the
        // voiceprint from the backend.
        waitUntil { switch.isEnabled && switch.isChecked }
        me.tap(R.id.me_voiceprint_switch)
        waitUntil { backend.extras.voiceprintsOf(uid).isEmpty() }

        me.tap(R.id.me_voiceprint_action_row)
        latestDialog().positive()
        // Running the action again and confirming takes the status back to the collect label and
        // hides the name row.
        waitUntil { me.text(R.id.me_voiceprint_status) == me.getString(com.bean.client.me.R.string.me_voiceprint_collect) }
        assertTrue(!me.requireView().findViewById<View>(R.id.me_voiceprint_name_row).isShown)
    }

    @Test
    fun homepageIsCreatedAndASharedLinkIsClosedReopenedAndCopied() {
        val phone = "13913000011"
        val me = openMe(phone)
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_home_page_card)
        latestDialog().apply { firstEditText().setText("doubao"); positive() }
        waitUntil { me.text(R.id.me_home_page_status) == me.getString(com.bean.client.me.R.string.me_my_home) }
        val uid = backend.users.values.first { it.phone == phone }.id
        // The homepage subtitle is the backend base URL plus "h/" and the user id.
        assertEquals(backend.baseUrl + "h/$uid", me.text(R.id.me_home_page_subtitle))
        // A record of this user, shared as a link (what the record screen's share does).
        backend.records.all["r-me-11"] = Rec("r-me-11", uid, JsonObject(), "REALTIME").apply { title = "周会录音"; status = "COMPLETED" }
        // A completed record is shared as a link through the backend's API, so the homepage has a
        // shared item to show.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "api/app/share/create").header("Authorization", "Bearer " + AuthTokenHolder.get())
            .post("""{"recordId":"r-me-11","sourceType":"RECORD","shareTarget":"LINK"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()

        me.tap(R.id.me_home_page_card)
        waitUntil { activity.destinationId() == R.id.myHomepageFragment }
        val root = activity.findViewById<View>(R.id.nav_host_fragment)
        waitUntil { "周会录音" in visibleTexts(root) }
        // This opens the item's more-actions popup and looks for the action, dismissing the popup
        // and retrying until the action is listed. The offered actions depend on the link's
        // current state.
        fun menu(action: String) {
            var row: View? = null
            waitUntil {
                views(root).first { it.contentDescription == "更多操作" }.performClick()
                val popup = shadowOf(activity.application).latestPopupWindow
                // The clickable row is the parent of the label text.
                row = textViews(popup.contentView).firstOrNull { it.text == action }?.parent as View?
                if (row == null) popup.dismiss()
                row != null
            }
            row!!.performClick()
            waitUntil { true }
        }
        menu("复制链接")
        val clip = activity.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith(backend.baseUrl + "s/"))
        menu("关闭链接")
        waitUntil { lastToast() == "链接已关闭" }
        menu("重新开启")
        waitUntil { lastToast() == "链接已重新开启" }
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        val me = openMe("13913000005")
        val activity = me.requireActivity() as MainActivity
        me.tap(R.id.me_logout)
        latestDialog().positive()
        waitUntil { activity.destinationId() == R.id.loginFragment }
        // Every session of this user must have an ended time, not just the latest one.
        assertTrue(backend.sessions.values.filter { s -> backend.users[s.userId]?.phone == "13913000005" }.all { it.ended != null })
    }
}

/** Signs [phone] in and opens the Me tab; returns the tab once the profile shows. */
internal fun openMe(phone: String): MeFragment {
    // The app is launched with consent already given, then signed in by SMS.
    val activity = launchMain(consented = true)
    activity.loginBySms(phone)
    waitUntil { activity.mainShell() != null }
    activity.findViewById<View>(R.id.nav_tab_me).performClick()
    // A masked number containing asterisks in the phone field shows that the profile has loaded.
    waitUntil { activity.meTab()?.view?.findViewById<TextView>(R.id.me_phone)?.text?.contains("****") == true }
    return activity.meTab()!!
}

/**
 * This returns the MeFragment in the main shell only while it is resumed, and null otherwise.
 */
internal fun MainActivity.meTab(): MeFragment? =
    mainShell()?.childFragmentManager?.fragments?.firstOrNull { it is MeFragment && it.isResumed } as? MeFragment

internal fun MainActivity.destinationId(): Int? = with(com.bean.client.AppTestSupport) { destination() }

internal fun androidx.fragment.app.Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

internal fun androidx.fragment.app.Fragment.tap(id: Int) {
    requireView().findViewById<View>(id).performClick()
    // The click is followed by a wait, giving its effects a turn before the caller checks
    // anything.
    waitUntil { true }
}

internal fun latestDialog(): AlertDialog {
    // The wait accepts only a showing AlertDialog; other dialog types never satisfy it.
    waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

internal fun AlertDialog.positive() {
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { true }
}

internal fun AlertDialog.item(index: Int) {
    // The item is clicked by index with no row view and id 0.
    listView.performItemClick(null, index, 0)
    waitUntil { true }
}

internal fun AlertDialog.firstEditText(): EditText = editTexts(window!!.decorView).first()

/**
 * This walks the tree depth-first, which keeps fields in layout order for callers that destructure
 * the result.
 */
internal fun editTexts(v: View): List<EditText> =
    if (v is EditText) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { editTexts(g.getChildAt(it)) } }.orEmpty()

internal fun AlertDialog.findTextView(text: String): TextView = textViews(window!!.decorView).first { it.text.toString() == text }

/**
 * Buttons and EditTexts are TextViews too, so they are collected as well and never descended into.
 */
internal fun textViews(v: View): List<TextView> =
    if (v is TextView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } }.orEmpty()

/**
 * The result includes v itself before its descendants, in depth-first order.
 */
internal fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())

/** The latest toast's text, also of the app's own toasts that show a view. */
internal fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.let { v -> textViews(v).joinToString("") { it.text } } ?: ShadowToast.getTextOfLatestToast()
