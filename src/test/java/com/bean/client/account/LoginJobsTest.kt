/*
 * Drives the app's login flows end to end under Robolectric against the shared in-process backend
 * from AppTestSupport: SMS code, the demo account, the one-key fallback, WeChat, DingTalk and
 * Feishu, device switching, SMS risk checks, phone binding and industry onboarding. Most tests
 * call openLogin, which launches MainActivity with consent given and navigates to the login page.
 * They then fill and tap views by id and use waitUntil while the app's threads and the backend
 * answer. Assertions read the backend's users, sessions and SMS inbox directly. The backend object
 * lives for the whole JVM, so tests that count Feishu bindings first strip them from every user.
 */
package com.bean.client.account

import com.bean.client.AppTestSupport
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import backend.Session
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.startedActivity
import com.bean.client.AppTestSupport.weChatSignature
import com.bean.client.AppTestSupport.installApp
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.destination
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.BeanApplication
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.me.latestDialog
import com.bean.client.me.meTab
import com.bean.client.me.positive
import com.bean.client.me.tap
import com.bean.client.data.remote.dto.ThirdPartyAliyunPushConfigDto
import com.bean.client.ddauth.DDAuthActivity
import com.bean.client.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Sheets left showing would be dismissed in a later test, after Robolectric has cleared the main
     * queue (and their windows' traversal barriers) between tests: dismissal would then throw.
     */
    @After
    fun dismissShownDialogs() {
        // getShownDialogs also returns dialogs that were shown and already dismissed, so only the
        // ones still showing are dismissed here.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        // Runs the work the dismissals posted to the main looper while this test's queue still
        // exists.
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the activities comes after the dialogs, so no dialog window outlives the
        // activity it was shown over.
        AppTestSupport.closeApp()
    }

    @Test
    fun loginScreenOffersSmsEntryAndAsksForTheAgreementFirst() {
        val a = openLogin()
        assertTrue(a.findViewById<View>(R.id.edit_phone).isShown)
        // No social app on the phone: no social row.
        assertFalse(a.findViewById<View>(R.id.login_social_row).isShown)
        // An empty number can't ask for a code.
        assertFalse(a.findViewById<View>(R.id.btn_send_code).isEnabled)
        // Number and code are filled but the agreement box stays unchecked, so the login tap has
        // to raise the agreement sheet instead of signing in.
        a.findViewById<EditText>(R.id.edit_phone).setText("13907000001")
        a.findViewById<EditText>(R.id.edit_code).setText("123456")
        assertFalse(a.findViewById<CompoundButton>(R.id.check_agree).isChecked)
        a.findViewById<View>(R.id.btn_login).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // clickText climbs from the label to the nearest view with a click listener, so the
        // sheet's button is tapped even if the text sits inside it.
        clickText(sheet.window!!.decorView, a.getString(R.string.login_agreement_sheet_confirm))
        assertTrue(a.findViewById<CompoundButton>(R.id.check_agree).isChecked)
        // The login went on with the agreement accepted: the backend refuses the wrong code.
        waitUntil { toast() == "验证码错误或已过期" }
    }

    @Test
    fun smsLoginSendsCodeCountsDownSignsInAndBindsPush() {
        val phone = "13907000002"
        // copy swaps only the push credentials and keeps the rest of the backend's third-party
        // settings.
        backend.thirdParty = backend.thirdParty.copy(aliyunPush = ThirdPartyAliyunPushConfigDto("local-push", "local-push-secret"))
        val a = openLogin()
        // The app process starts with the consent already given: push registers.
        (a.application as BeanApplication).initializeAfterPrivacyConsent()
        // runCatching turns a throwing call into null, so the wait keeps polling until the push
        // service reports a device id.
        waitUntil { runCatching { PushServiceFactory.getCloudPushService().deviceId }.getOrNull() != null }
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        a.findViewById<View>(R.id.btn_send_code).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        // The button's label counts down the seconds left, so a "59s" prefix shows the countdown
        // started after the code was sent.
        waitUntil { a.findViewById<TextView>(R.id.btn_send_code).text.startsWith("59s") }
        assertFalse(a.findViewById<View>(R.id.btn_send_code).isEnabled)
        // Once the countdown runs out, the unchanged number can ask for a new code.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        // The 60 one-second steps each run the countdown's due ticks, so the label goes back to
        // the send-code text.
        waitUntil { a.findViewById<TextView>(R.id.btn_send_code).text == a.getString(R.string.login_send_code) }
        assertTrue(a.findViewById<View>(R.id.btn_send_code).isEnabled)
        // No second code was requested, so the inbox still holds the first one, and it is still
        // accepted.
        a.findViewById<EditText>(R.id.edit_code).setText(backend.smsInbox[phone])
        a.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { a.mainShell() != null }
        val user = backend.users.values.single { it.phone == phone }
        // The session must belong to the new user, be a full (not temporary) session and not be
        // ended.
        assertTrue(backend.sessions.values.any { it.userId == user.id && !it.temporary && it.ended == null })
        // Push is bound to the account by the user's id in string form, which happens only after
        // the login succeeds.
        assertEquals(user.id.toString(), PushServiceFactory.getCloudPushService().boundAccount)
    }

    @Test
    fun demoAccountSignsInWithItsFixedCodeAsTheBackendsDemoUser() {
        val a = openLogin()
        // The backend seeds exactly one user with the demo number; single() fails if there is none
        // or more than one.
        val demo = backend.users.values.single { it.phone == "13800138000" }
        fun signInToDemo() {
            a.findViewById<EditText>(R.id.edit_phone).setText("13800138000")
            a.findViewById<EditText>(R.id.edit_code).setText("666666")
            a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
            a.findViewById<View>(R.id.btn_login).performClick()
            waitUntil { a.mainShell() != null }
            // The profile the Me tab shows is the backend's answer for the demo session's token.
            a.findViewById<View>(R.id.nav_tab_me).performClick()
            // The Me tab shows the number masked, keeping the first three and last four digits of
            // 13800138000.
            waitUntil { a.findViewById<TextView>(R.id.me_phone)?.text?.toString() == "138****8000" }
            assertEquals(demo.username, a.findViewById<TextView>(R.id.me_nickname).text.toString())
            // The token the app now holds must map, on the backend, to a session of the demo user.
            assertEquals(demo.id, backend.sessionOf(AuthTokenHolder.get()).first?.userId)
        }
        signInToDemo()
        // The fixed code worked without any SMS being sent, so the inbox has nothing for the demo
        // number.
        assertEquals(null, backend.smsInbox["13800138000"])
        // A logout leaves the demo session standing (its tokens ship with the app): the account signs in again.
        a.meTab()!!.tap(R.id.me_logout)
        // positive() confirms the logout dialog the Me tab opened.
        latestDialog().positive()
        waitUntil { a.destination() == R.id.loginFragment && a.findViewById<View>(R.id.edit_phone)?.isShown == true }
        // The same fixed code works again after logout, which the second run of the helper checks.
        signInToDemo()
    }

    @Test
    fun oneKeyLoginWithoutCarrierSdkFallsBackToSms() {
        // A ready SIM with mobile data on makes the login page open in one-key mode, which is why
        // openLogin below does not wait for the phone field.
        val tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        tm.setSimState(TelephonyManager.SIM_STATE_READY)
        tm.setDataEnabled(true)
        try {
            val a = openLogin(smsShown = false)
            waitUntil { a.findViewById<View>(R.id.btn_other_phone_login).isShown }
            // The toast is matched only on this prefix of its text.
            waitUntil { "LOCAL_" in toast() }
            a.findViewById<View>(R.id.btn_other_phone_login).performClick()
            assertTrue(a.findViewById<View>(R.id.edit_phone).isShown)
        } finally {
            // Mobile data is turned back off even when an assertion throws.
            tm.setDataEnabled(false)
        }
    }

    @Test
    fun weChatLoginCompletesThroughWXEntryActivity() {
        // WeChat counts as installed only with the SDK's meta-data and the signing certificate the
        // SDK checks; then the WeChat button shows.
        installApp("com.tencent.mm", weChatSignature())
        val a = openLogin()
        waitUntil { a.findViewById<View>(R.id.btn_wechat_login).isShown }
        a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        a.findViewById<View>(R.id.btn_wechat_login).performClick()
        // The WeChat app is asked for a code, and answers through WXEntryActivity.
        val request = startedActivity { it.component?.packageName == "com.tencent.mm" }
        val response = SendAuth.Resp().apply {
            errCode = 0
            code = "wx-" + UUID.randomUUID()
            // The state from the request is sent back unchanged so the app can match this response
            // to the login it started.
            state = request.getStringExtra("_wxapi_sendauth_req_state")
        }
        val content = "weixin://sendresp"
        // The extras are the ones the SDK reads from a response coming back from WeChat.
        val answer = Intent().putExtras(Bundle().also(response::toBundle))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1)
        // Building WXEntryActivity with this intent delivers the response as if WeChat had called
        // back into the app.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
        waitUntil { a.mainShell() != null }
        // Proves a user got a WECHAT binding and a session opened by the WECHAT method.
        assertTrue(backend.users.values.any { u -> u.oauth["WECHAT"] != null && backend.sessions.values.any { it.userId == u.id && it.method == "WECHAT" } })
    }

    @Test
    fun dingTalkLoginCompletesThroughDDAuthActivity() {
        installApp("com.alibaba.android.rimet")
        // The `!!` needs DingTalk settings in the backend; only their redirect address changes, to
        // a local one.
        backend.thirdParty = backend.thirdParty.copy(dingtalk = backend.thirdParty.dingtalk!!.copy(redirectUri = "https://127.0.0.1/ddauth"))
        val a = openLogin()
        a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        // The login row offers WeChat alone (LoginSocialEntryPolicy); the DingTalk entry's own handler runs.
        a.findViewById<View>(R.id.btn_dingtalk_login).performClick()
        val callback = startedActivity { it.component?.className == DDAuthActivity::class.java.name }
        // The app's request comes back to its own DDAuthActivity, so replaying that intent stands
        // in for the DingTalk app's answer.
        Robolectric.buildActivity(DDAuthActivity::class.java, callback).setup()
        waitUntil { a.mainShell() != null }
        assertTrue(backend.sessions.values.any { it.method == "DINGTALK" && !it.temporary })
    }

    @Test
    fun feishuLoginSignsIn() {
        installApp("com.ss.android.lark")
        // With no user bound to Feishu, the login creates a fresh binding, and single() below
        // finds exactly one.
        backend.users.values.forEach { it.oauth.remove("FEISHU") }
        val a = openLogin()
        feishuLogin(a)
        waitUntil { a.mainShell() != null }
        val user = backend.users.values.single { it.oauth["FEISHU"] != null }
        assertTrue(backend.sessions.values.any { it.userId == user.id && it.method == "FEISHU" })
    }

    @Test
    fun loginOnASecondPhoneAsksToSwitchDevicesAndSignsTheOtherOut() {
        val phone = "13907000003"
        // The user already holds a live, non-temporary session on device "other-phone" named
        // "Pixel 9", so this login comes from a second device.
        val user = backend.newUser(phone)
        val other = Session("other-$phone", user.id, false, "other-phone", "Pixel 9", "SMS")
        backend.sessions[other.id] = other
        val a = openLogin()
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        a.findViewById<View>(R.id.btn_send_code).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        a.findViewById<EditText>(R.id.edit_code).setText(backend.smsInbox[phone])
        a.findViewById<View>(R.id.btn_login).performClick()
        // Waits for the switch-device dialog that names the other device before confirming it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && "Pixel 9" in texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString() }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.login_device_switch_confirm))
        waitUntil { a.mainShell() != null }
        // Confirming the switch ends the other device's session with this code.
        assertEquals("AUTH_4014", other.ended)
        // A new live session of the same user exists on this device.
        assertTrue(backend.sessions.values.any { it.userId == user.id && it.deviceId != "other-phone" && it.ended == null })
    }

    @Test
    fun socialLoginOnANewPhoneIsVerifiedBySmsToTheBoundPhone() {
        val phone = "13907000004"
        installApp("com.ss.android.lark")
        backend.users.values.forEach { it.oauth.remove("FEISHU") }
        // The first Feishu login creates the bound user that the second login reuses.
        val first = openLogin()
        feishuLogin(first)
        waitUntil { first.mainShell() != null }
        // The Feishu account has a phone now and no session on this device.
        val user = backend.users.values.single { it.oauth["FEISHU"] != null }
        user.phone = phone
        // Giving the user a phone and removing all their sessions makes the next Feishu login come
        // from a device the account has no session on.
        backend.sessions.values.removeIf { it.userId == user.id }
        val a = openLogin()
        feishuLogin(a)
        // The sheet is recognized by its send-code button, which only the SMS check sheet has.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.risk_challenge_send_code) != null }
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet shows the bound number masked: 13907000004 as 139****0004.
        assertTrue(texts(sheet.window!!.decorView).any { "139****0004" in it })
        sheet.findViewById<View>(R.id.risk_challenge_send_code).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        sheet.findViewById<EditText>(R.id.risk_challenge_code_input).setText(backend.smsInbox[phone])
        sheet.findViewById<View>(R.id.risk_challenge_verify).performClick()
        waitUntil { a.mainShell() != null }
        assertTrue(backend.sessions.values.any { it.userId == user.id && it.method == "FEISHU" && it.ended == null })
    }

    @Test
    fun aSocialAccountWithoutAPhoneBindsOneOnTheHomeSheet() {
        val phone = "13907000006"
        installApp("com.ss.android.lark")
        backend.users.values.forEach { it.oauth.remove("FEISHU") }
        // Emptying the inbox first makes sure the code read below was sent during this test.
        backend.smsInbox.remove(phone)
        val a = openLogin()
        feishuLogin(a)
        // The new Feishu account has no phone: the home asks for one.
        waitUntil { a.mainShell() != null && phoneBindingSheet() != null }
        val sheet = phoneBindingSheet()!!
        sheet.findViewById<EditText>(R.id.home_phone_binding_phone_field).setText(phone)
        sheet.findViewById<View>(R.id.home_phone_binding_send_code).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        sheet.findViewById<EditText>(R.id.home_phone_binding_code_field).setText(backend.smsInbox[phone])
        sheet.findViewById<View>(R.id.home_phone_binding_bind_button).performClick()
        // The sheet closes only after the bind succeeds, so the phone is saved by then.
        waitUntil { !sheet.isShowing }
        assertEquals(phone, backend.users.values.single { it.oauth["FEISHU"] != null }.phone)
    }

    @Test
    fun industryOnboardingSavesTheChoiceAndOpensTheMainShell() {
        val phone = "13907000005"
        // The helper logs in by SMS from wherever the app is, with consent already given.
        val a = launchMain(consented = true)
        a.loginBySms(phone)
        waitUntil { a.mainShell() != null }
        // Nothing in the login flow opens onboarding (resolveLoginNav always answers Main): the shell's own navigation does.
        a.navigateMainToOnboarding()
        waitUntil { a.destination() == R.id.industryOnboardingFragment && a.findViewById<View>(R.id.options_container)?.isShown == true }
        // The options carry their labels as content descriptions, not text, so clickText cannot
        // find them.
        clickDescription(a.findViewById(R.id.options_container), "教育行业")
        // The primary button moves from the industry step to the role step, and after the role it
        // saves the choice.
        a.findViewById<View>(R.id.btn_primary).performClick()
        clickDescription(a.findViewById(R.id.options_container), "教研员")
        a.findViewById<View>(R.id.btn_primary).performClick()
        waitUntil { a.mainShell() != null }
        val user = backend.users.values.single { it.phone == phone }
        // The backend stores the chosen industry and role as these ids.
        assertEquals(2, user.industry?.get("industryId"))
        assertEquals(202, user.bizRole?.get("bizRoleId"))
    }

    /** The home's phone-binding sheet, while it shows. */
    private fun phoneBindingSheet() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.home_phone_binding_panel) != null }

    /**
     * Only ticks the agreement and taps the Feishu entry; callers wait for the outcome they
     * expect.
     */
    private fun feishuLogin(a: MainActivity) {
        a.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        // The login row offers WeChat alone (LoginSocialEntryPolicy); the Feishu entry's own handler runs.
        a.findViewById<View>(R.id.btn_feishu_login).performClick()
    }

    /**
     * Unlike visibleTexts, this collects hidden views and blank texts too, so a dialog's content
     * is read even before it is laid out as shown.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Searches depth first, hidden views included; the `!!` throws when no view carries the label.
     */
    private fun clickDescription(root: View, label: String) {
        fun find(v: View): View? = if (v.contentDescription?.toString() == label) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }

    /**
     * smsShown false is for a page opened in one-key mode, where the phone field stays hidden.
     */
    private fun openLogin(smsShown: Boolean = true): MainActivity {
        val a = launchMain(consented = true)
        waitUntil { a.destination() != null && a.destination() != R.id.splashFragment }
        a.navigateGlobalToLogin()
        waitUntil { a.destination() == R.id.loginFragment && (!smsShown || a.findViewById<View>(R.id.edit_phone)?.isShown == true) }
        return a
    }

    /**
     * A toast's text is read from its view; orEmpty gives "" when no toast has shown, so the waits
     * comparing it keep polling.
     */
    private fun toast(): String {
        return ShadowToast.getLatestToast()?.view?.let(::texts)?.joinToString("").orEmpty()
    }
}
