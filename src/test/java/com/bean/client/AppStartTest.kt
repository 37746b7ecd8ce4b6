package com.bean.client

import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.ui.main.MainShellFragment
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

    private fun MainActivity.mainShellShown(): Boolean =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager?.fragments?.any { it is MainShellFragment && it.isResumed } == true
}
