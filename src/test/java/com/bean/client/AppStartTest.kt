/*
 * Covers app start end to end against the AppTestSupport backend: the consent dialog and the
 * start-up that follows agreement, guest sessions, restoring a signed-in session on the next
 * launch, token expiry and refresh, a session ended remotely, and business errors shown in a
 * dialog. Tests launch MainActivity, act through views and dialogs, then poll with waitUntil on
 * both the UI and the backend's session records, since tokens, navigation and remote config arrive
 * asynchronously. AuthTokenHolder.get() is read as the token the app currently sends, and
 * backend.sessionOf maps a token to a session and an error code.
 */
package com.bean.client

import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.destination
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import android.app.NotificationManager
import android.widget.CompoundButton
import android.widget.EditText
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.session.SessionRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import com.bean.client.AppTestSupport.waitUntil
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The start: consent, start-up, guest and saved sessions, expiry and business errors. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun firstLaunchAsksForConsentThenOpensTheMainShellAsGuest() {
        // Without the consented flag the consent dialog is the first thing shown.
        val activity = launchMain()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)

        // Guest sessions are counted before agreeing, so a larger count afterwards shows that
        // agreeing created a new one.
        val guests = backend.sessions.values.count { it.temporary }
        consent.findViewById<android.view.View>(R.id.app_consent_agree).performClick()
        // A phone quick enough to have its guest token before the splash ends.
        waitUntil(clock = false) { backend.sessions.values.count { it.temporary } > guests }
        waitUntil { activity.mainShellShown() }
        // The shell's requests carry it (the splash's own read of the disk may come before it is stored).
        waitUntil { backend.sessionOf(AuthTokenHolder.get()).first?.temporary == true }

        assertTrue(AppConsentStore(activity).hasAcceptedCurrentAgreement)
        // The post-consent start-up ran: the push channel, and the SDK config from the backend.
        val channels = activity.getSystemService(NotificationManager::class.java)
        assertTrue(channels.getNotificationChannel(BeanApplication.PUSH_DEFAULT_CHANNEL_ID) != null)
        // Waits until the cached third-party config carries the backend's version, showing it was
        // fetched after consent.
        waitUntil { ThirdPartySecureConfigRepository.cachedConfigSnapshot().version == backend.thirdParty.version }
        // The loading view must be gone before the screen is shown.
        waitUntil { activity.findViewById<android.view.View>(R.id.loading)?.isShown == false }
        AppTestSupport.showScreen(activity)
    }

    @Test
    fun decliningConsentClosesTheAppWithNothingStarted() {
        val activity = launchMain()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.app_consent_decline).performClick()
        // Checked without waiting: declining finishes the activity within the click itself.
        assertTrue(activity.isFinishing)
        // Nothing is recorded on decline, read through a store on the application context.
        assertTrue(!AppConsentStore(RuntimeEnvironment.getApplication()).hasAcceptedCurrentAgreement)
    }

    @Test
    fun aSavedSessionIsRestoredOnTheNextLaunch() {
        val first = launchMain(consented = true)
        first.loginBySms("13800000001")
        // Credentials come from the suspend currentCredentials(), hence runBlocking; the backend's
        // session for that access token must not be temporary, so this is a real sign-in and not a
        // guest.
        val session = backend.sessionOf(runBlocking { SessionRepository(first).currentCredentials() }!!.accessToken).first!!
        assertTrue(!session.temporary)

        // A second launch with no extras must pick up the session the first one stored.
        val next = AppTestSupport.start(MainActivity::class.java).get()
        waitUntil { next.mainShell() != null }
        // The same signed-in session, its token perhaps refreshed on the way.
        assertEquals(session.id, backend.sessionOf(AuthTokenHolder.get()).first?.id)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndAnEndedSessionGoesToLogin() {
        val activity = launchMain(consented = true)
        val ttl = backend.accessTtlSeconds
        // A TTL of -1 makes the access token issued at this login already expired; the old TTL is
        // restored straight after so the refreshed token stays valid.
        backend.accessTtlSeconds = -1
        activity.loginBySms("13800000002")
        backend.accessTtlSeconds = ttl
        // For the expired token sessionOf must give no session and the code AUTH_4012.
        val session = backend.sessionOf(AuthTokenHolder.get()).let { (s, code) -> assertEquals("AUTH_4012", code); s }
        assertEquals(null, session)

        // The Me tab asks for the account: answered AUTH_4012, the app refreshes and goes on.
        activity.findViewById<android.view.View>(R.id.nav_tab_me).performClick()
        // The token in use must again resolve to a signed-in session, and the shell must stay the
        // destination, with no detour to login.
        waitUntil { backend.sessionOf(AuthTokenHolder.get()).first?.temporary == false }
        assertEquals(R.id.mainShellFragment, activity.destination())

        // Signed in on another phone: whatever the home stage, the session ends and login shows.
        backend.sessionOf(AuthTokenHolder.get()).first!!.ended = "AUTH_4014"
        // Switching away and back to Me makes the tab ask for the account again.
        activity.findViewById<android.view.View>(R.id.nav_tab_home).performClick()
        activity.findViewById<android.view.View>(R.id.nav_tab_me).performClick()
        waitUntil { activity.destination() == R.id.loginFragment }
    }

    @Test
    fun aBusinessErrorIsShownInADialog() {
        val activity = launchMain(consented = true)
        waitUntil { activity.mainShell() != null }
        // Login is opened from the running shell.
        activity.navigateGlobalToLogin()
        waitUntil { activity.findViewById<android.view.View>(R.id.edit_phone)?.isShown == true }
        activity.findViewById<EditText>(R.id.edit_phone).setText("13800000003")
        activity.findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        activity.findViewById<android.view.View>(R.id.btn_send_code).performClick()
        // Waits until the test backend holds the SMS code sent to this number.
        waitUntil { backend.smsInbox["13800000003"] != null }
        // Types a code sure to differ from the one sent: when the inbox holds "000000" it enters
        // "111111", for any other code it enters "000000".
        activity.findViewById<EditText>(R.id.edit_code).setText(if (backend.smsInbox["13800000003"] == "000000") "111111" else "000000")
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
        val title = activity.getString(R.string.main_business_error_title)
        // Waits for a showing dialog whose visible texts include the business error title.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && title in AppTestSupport.visibleTexts(it.window!!.decorView) } == true }
        // The backend's message for the wrong code.
        assertTrue(AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).any { "验证码" in it })
    }

    /**
     * Named check used where the test waits for the shell to appear after consent.
     */
    private fun MainActivity.mainShellShown(): Boolean = mainShell() != null
}
