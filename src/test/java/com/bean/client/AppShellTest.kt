/*
 * Drives MainActivity under Robolectric through AppTestSupport to check the main shell: switching
 * tabs from the bottom bar, the AI-processing authorization dialog in front of the voice tab, tab
 * and login intents from other screens, how back behaves on login, and the one-time SMS
 * notification prompt. Each test launches the app, mostly with consent already given, then polls
 * the visible state with waitUntil, because fragment transactions and dialogs settle
 * asynchronously. The private tab() helper is the common probe, and most checks compare the tab it
 * returns. Every test ends with AppTestSupport.closeApp() through the @After hook.
 */
package com.bean.client

import android.content.Intent
import android.view.View
import backend.industry
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.clickText
import com.bean.client.AppTestSupport.destination
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.files.ui.FilesExploreFragment
import com.bean.client.history.ui.HistoryListFragment
import com.bean.client.home.ui.HomeListFragment
import com.bean.client.me.ui.MeFragment
import com.bean.client.shell.ai.AIProcessingAuthorizationSource
import com.bean.client.shell.ai.AIProcessingAuthorizationStore
import com.bean.client.shell.navigation.MainNavigationIntents
import com.bean.client.shell.navigation.MainTabIndices
import com.bean.client.voice.ui.VoiceTabFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The main shell: its tabs, the AI-processing authorization before recording, intents from other screens. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @After
    fun closeApp() = AppTestSupport.closeApp()

    /**
     * Returns the fragment in tab_container of the shell's child fragment manager that is resumed
     * and not hidden, that is the tab on screen; it gives null while the shell is absent or no tab
     * qualifies, so callers poll it with waitUntil instead of reading it once.
     */
    private fun MainActivity.tab(): androidx.fragment.app.Fragment? =
        mainShell()?.childFragmentManager?.fragments?.firstOrNull { it.id == R.id.tab_container && it.isResumed && !it.isHidden }

    @Test
    fun theBottomBarSwitchesBetweenTheTabs() {
        val activity = launchMain(consented = true)
        waitUntil { activity.tab() is HomeListFragment }
        // The list ends on home, so the last click also checks switching back to the tab the shell
        // started on; each click waits until the expected fragment class is the visible tab.
        for ((tab, kind) in listOf(
            R.id.nav_tab_history to HistoryListFragment::class.java,
            R.id.nav_tab_files to FilesExploreFragment::class.java,
            R.id.nav_tab_me to MeFragment::class.java,
            R.id.nav_tab_home to HomeListFragment::class.java,
        )) {
            activity.findViewById<View>(tab).performClick()
            waitUntil { kind.isInstance(activity.tab()) }
        }
    }

    @Test
    fun recordingAsksForAiProcessingAuthorizationFirst() {
        val activity = launchMain(consented = true)
        waitUntil { activity.tab() is HomeListFragment }
        // The voice button first shows the authorization dialog rather than switching tabs.
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val decline = activity.getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_decline)
        // The button is found by its text, taken from the voice feature's resources, inside the
        // dialog's decor view.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, decline)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        // Declining closes the dialog and leaves the home tab in place.
        assertTrue(activity.tab() is HomeListFragment)

        // After the decline, a second press must show the dialog again.
        activity.findViewById<View>(R.id.nav_voice_fab).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val agree = activity.getString(com.bean.client.feature.voice.R.string.voice_ai_processing_authorization_agree)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, agree)
        waitUntil { activity.tab() is VoiceTabFragment }
        // Agreeing both opens the voice tab and persists acceptance, read back here through a
        // fresh store.
        assertTrue(AIProcessingAuthorizationStore(activity).hasAcceptedCurrentAuthorization)
    }

    @Test
    fun otherScreensOpenATabOrTheLoginPageThroughIntents() {
        val first = launchMain(consented = true)
        waitUntil { first.tab() is HomeListFragment }
        val intent = Intent(first, MainActivity::class.java)
            .putExtra(MainNavigationIntents.EXTRA_OPEN_MAIN_TAB_INDEX, MainTabIndices.ME)
        // A second MainActivity started with the tab index extra must open on the Me tab.
        val controller = AppTestSupport.start(MainActivity::class.java, intent)
        val activity = controller.get()
        waitUntil { activity.tab() is MeFragment }

        // Authorization is accepted up front, since the recording test shows the voice tab is
        // otherwise preceded by the dialog.
        AIProcessingAuthorizationStore(activity).accept(AIProcessingAuthorizationSource.Recording)
        // newIntent delivers the extra to the running activity, so this same instance must switch
        // tabs.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(MainNavigationIntents.EXTRA_OPEN_VOICE_TAB, true))
        waitUntil { activity.tab() is VoiceTabFragment }

        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(MainNavigationIntents.EXTRA_OPEN_LOGIN, true))
        waitUntil { activity.destination() == R.id.loginFragment }
        // Opening login by intent keeps the activity alive.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun loginOpenedForAnotherScreenGoesBackToItWhenLeftWithoutSigningIn() {
        val first = launchMain(consented = true)
        waitUntil { first.tab() is HomeListFragment }
        // With both extras, login is shown on behalf of another screen.
        val activity = AppTestSupport.start(MainActivity::class.java, Intent(first, MainActivity::class.java)
            .putExtra(MainNavigationIntents.EXTRA_OPEN_LOGIN, true)
            .putExtra(MainNavigationIntents.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE, true)).get()
        waitUntil { activity.destination() == R.id.loginFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        // Leaving login by back without signing in finishes this activity, handing control back to
        // the screen that started it.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun loginOpenedAtTheFirstLaunchClosesTheAppOnBack() {
        // Launched without consent, so the consent dialog has to be agreed before login can
        // appear.
        val first = launchMain()
        val activity = AppTestSupport.start(MainActivity::class.java, Intent(first, MainActivity::class.java)
            .putExtra(MainNavigationIntents.EXTRA_OPEN_LOGIN, true)).get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_consent_agree).performClick()
        // Login replaces the splash: it is the only page.
        waitUntil { activity.destination() == R.id.loginFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        // With no page under login, back finishes the activity.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun aSignedInStartAsksOnceWhetherToSendSmsNotifications() {
        // Consent is given but the SMS notification question is marked as not yet asked, so
        // signing in should raise it.
        val activity = launchMain(consented = true, smsNotificationAsked = false)
        waitUntil { activity.tab() is HomeListFragment }
        // The user is created on the test backend before the SMS login, so its id can be checked
        // at the end.
        val user = backend.newUser("13900002101").apply { industry = industry(1) }
        activity.loginBySms("13900002101")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The prompt is recognised by its title among the dialog's visible texts.
        assertTrue(activity.getString(R.string.main_sms_notification_prompt_title) in visibleTexts(dialog))
        clickText(dialog, activity.getString(R.string.main_sms_notification_prompt_allow))
        // Allowing is recorded on the backend as "ALLOWED" under this user's id.
        waitUntil { backend.extras.smsAuth[user.id] == "ALLOWED" }
    }
}
