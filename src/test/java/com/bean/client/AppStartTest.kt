package com.bean.client

import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.session.SessionRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import com.bean.client.AppTestSupport.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun firstLaunchAsksForConsentThenOpensTheMainShellAsGuest() {
        val activity = launchMain()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)

        consent.findViewById<android.view.View>(R.id.app_consent_agree).performClick()
        waitUntil { activity.mainShellShown() }

        assertTrue(AppConsentStore(activity).hasAcceptedCurrentAgreement)
        // The home tab loads as a guest: the backend handed out a temporary session.
        waitUntil { backend.sessions.values.any { it.temporary } }
    }

    @Test
    fun decliningConsentClosesTheAppWithNothingStarted() {
        val activity = launchMain()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.app_consent_decline).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(!AppConsentStore(RuntimeEnvironment.getApplication()).hasAcceptedCurrentAgreement)
    }

    @Test
    fun aSavedSessionIsRestoredOnTheNextLaunch() {
        val first = launchMain(consented = true)
        first.loginBySms("13800000001")
        val session = backend.sessionOf(runBlocking { SessionRepository(first).currentCredentials() }!!.accessToken).first!!
        assertTrue(!session.temporary)

        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { next.mainShell() != null }
        // The same signed-in session, its token perhaps refreshed on the way.
        assertEquals(session.id, backend.sessionOf(AuthTokenHolder.get()).first?.id)
    }

    private fun MainActivity.mainShellShown(): Boolean = mainShell() != null
}
