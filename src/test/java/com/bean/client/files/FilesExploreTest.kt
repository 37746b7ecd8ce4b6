/*
 * Robolectric tests of the files tab's explore gallery, plus helpers the deliverables tests share.
 * The helpers seed users, records and deliverables straight into the test backend. They launch the
 * app through its consent dialog, sign in by SMS, and find cards and text among the visible views.
 * Tests then act through the UI and poll with waitUntil until the gallery or the backend reaches
 * the expected state. Some tests first wait a fixed stretch of real time, so a later page load
 * cannot replace the list under their taps.
 */
package com.bean.client.files

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import backend.Deliverable
import backend.Rec
import backend.Seg
import backend.User
import backend.industry
import backend.role
import com.bean.client.AppTestSupport
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.destination
import com.bean.client.AppTestSupport.launchMain
import com.bean.client.AppTestSupport.loginBySms
import com.bean.client.AppTestSupport.mainShell
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.HomeLifecycleStageTracker
import com.google.gson.JsonObject
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.files.ui.FileDetailActivity
import com.bean.client.voice.ui.VoiceTabFragment
import com.bean.client.AppTestSupport.start
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The files tab's explore gallery, as a guest and signed in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesExploreTest {
    /**
     * JUnit runs this after every test, whether or not it passed.
     */
    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun exploreGalleryFiltersByIndustryAndSearchesByScene() {
        val teacher = seedUser(industryId = 2, roleId = 201)
        val meeting = seedDeliverable(seedUser(industryId = 1, roleId = 101), "report_pdf", sessionTypeId = 1)
        // The two deliverables come from users of different industries and session types, and the
        // signed-in user's gallery shows both.
        val lesson = seedDeliverable(teacher, "infographic", sessionTypeId = 3)
        val a = signedInOnFilesTab("13912000001")
        waitUntil { a.shows(meeting.title) && a.shows(lesson.title) }

        // Here the query is submitted with the keyboard's search action.
        a.findViewById<EditText>(R.id.files_search).apply { setText("课堂") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { a.shows(lesson.title) && !a.shows(meeting.title) }
        // An empty query submitted the same way restores the full gallery.
        a.findViewById<EditText>(R.id.files_search).apply { setText("") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { a.shows(meeting.title) }

        // Tapping the industry chip by its label narrows the gallery to that industry.
        a.clickText("教育·教师")
        waitUntil { a.shows(lesson.title) && !a.shows(meeting.title) }
    }

    @Test
    fun theTypeMenuShowsOnlyThatType() {
        val owner = seedUser(industryId = 3, roleId = 302)
        val report = seedDeliverable(owner, "report_pdf", sessionTypeId = 2)
        val chart = seedDeliverable(owner, "infographic", sessionTypeId = 2)
        val a = signedInOnFilesTab("13912000004")
        waitUntil { a.shows(report.title) && a.shows(chart.title) }

        a.findViewById<View>(R.id.files_filter_title).performClick()
        // Picking the type option applies it without a confirm tap.
        a.findViewById<View>(R.id.files_filter_type_options).clickText("信息图")
        waitUntil { !a.shows(report.title) && a.shows(chart.title) }
    }

    @Test
    fun favouritingAsAGuestSendsToLoginThenSignedInItIsSaved() {
        val d = seedDeliverable(seedUser(industryId = 3, roleId = 301), "report_pdf")
        val a = openFilesTabAsGuest()
        waitUntil { a.shows(d.title) }
        // As a guest, the favourite tap routes to the login screen instead of saving.
        a.cardOf(d.title).findViewById<View>(R.id.favorite_button).performClick()
        waitUntil { a.destination() == R.id.loginFragment }

        a.loginBySms("13912000002")
        val uid = backend.users.values.first { it.phone == "13912000002" }.id
        // After login the main shell comes back, and the files tab has to be opened again.
        waitUntil { a.mainShell() != null }
        a.findViewById<View>(R.id.nav_tab_files).performClick()
        waitUntil { a.shows(d.title) }
        // The user looks at the list a moment: the signed-in page comes in over the one shown meanwhile.
        val shown = System.currentTimeMillis()
        // Spins for two seconds of real time before the tap, so the late signed-in page has
        // replaced the earlier one.
        waitUntil { System.currentTimeMillis() - shown > 2000 }
        a.cardOf(d.title).findViewById<View>(R.id.favorite_button).performClick()
        // The count is read from the backend, and a second tap takes the favourite off again.
        waitUntil { backend.deliverables.favoriteCount(uid) == 1 }
        a.cardOf(d.title).findViewById<View>(R.id.favorite_button).performClick()
        waitUntil { backend.deliverables.favoriteCount(uid) == 0 }
    }

    @Test
    fun doubleTappingTheFilesTabReloadsIt() {
        val first = seedDeliverable(seedUser(industryId = 1, roleId = 101), "report_pdf")
        val a = signedInOnFilesTab("13912000009")
        waitUntil { a.shows(first.title) }
        // The signed-in page can come in over the one shown first: it is let settle before more is seeded.
        val shown = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - shown > 2000 }
        // Seeded after the first load, so only a reload can bring it in.
        val next = seedDeliverable(seedUser(industryId = 1, roleId = 101), "report_pdf")
        val tab = a.findViewById<View>(R.id.nav_tab_files)
        // One tap on the shown tab reloads nothing; two within the double-tap window do.
        tab.performClick()
        val tapped = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - tapped > 1000 }
        // Checked a second after the single tap, so a reload from it would have shown by now.
        assertFalse(a.shows(next.title))
        tab.performClick()
        tab.performClick()
        waitUntil { a.shows(next.title) }
    }

    @Test
    fun recordWithThisTemplateOpensTheVoiceTabWithIt() {
        val d = seedDeliverable(seedUser(industryId = 4, roleId = 401), "infographic")
        val a = signedInOnFilesTab("13912000003")
        waitUntil { a.shows(d.title) }
        a.cardOf(d.title).findViewById<View>(R.id.card).performClick()
        // The card's click only records the intent, and the test starts the detail with it.
        val detail = start(FileDetailActivity::class.java, shadowOf(a).nextStartedActivity).get()
        waitUntil { detail.findViewById<View>(R.id.favoriteButton).isShown }
        detail.findViewById<View>(R.id.openButton).performClick()
        // The detail's open button starts an intent back to the main activity.
        val back = shadowOf(detail).nextStartedActivity
        // onNewIntent is protected, so it is invoked by reflection on the running MainActivity
        // with that intent.
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(a, back)
        // The voice tab asks for consent to AI processing first.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.clickText(a.getString(R.string.voice_ai_processing_authorization_agree))
        waitUntil {
            val voice = a.mainShell()?.childFragmentManager?.fragments?.firstOrNull { it is VoiceTabFragment && it.isResumed }
            // Passes when any argument of the resumed voice tab equals the deliverable id, under
            // whatever key.
            voice?.arguments?.let { args -> args.keySet().any { args.get(it) == d.id } } == true
        }
    }
}

/**
 * Returns the first attached row whose visible text contains title. first throws if there is none,
 * so callers wait before calling it.
 */
internal fun Activity.cardOf(title: String): View {
    val list = findViewById<RecyclerView>(R.id.files_list)
    return (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).any { t -> title in t } }
}

/**
 * True if any visible text in the window contains text as a substring.
 */
internal fun Activity.shows(text: String) = visibleTexts(window.decorView).any { text in it }

internal fun View.clickText(text: String) = AppTestSupport.clickText(this, text)

/**
 * Lets a MainActivity click by text anywhere in its window.
 */
internal fun MainActivity.clickText(text: String) = window.decorView.clickText(text)

/**
 * Launches and signs in, waits for the shell, then switches to the files tab. The tab's content
 * may still be loading when this returns.
 */
internal fun signedInOnFilesTab(phone: String): MainActivity {
    val a = firstLaunch()
    a.loginBySms(phone)
    waitUntil { a.mainShell() != null }
    a.findViewById<View>(R.id.nav_tab_files).performClick()
    return a
}

/**
 * A first launch: consent agreed on its dialog, the app takes a guest session and the home tab
 * learns its stage (a guest's login-required answers before that would end the session).
 */
internal fun firstLaunch(): MainActivity {
    val a = launchMain()
    // The consent dialog must be the latest dialog at launch.
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_consent_agree).performClick()
    waitUntil { a.mainShell() != null && AuthTokenHolder.get() != null && HomeLifecycleStageTracker.currentStage() != null }
    return a
}

internal fun openFilesTabAsGuest(): MainActivity = firstLaunch().apply { findViewById<View>(R.id.nav_tab_files).performClick() }

internal fun seedUser(industryId: Int, roleId: Int): Long {
    // Takes the next backend id and sets the industry and business role from the given ids.
    val u = User(backend.nextId(), null).apply { industry = industry(industryId); bizRole = role(roleId) }
    // Registered only in backend.users; nothing here signs this user in.
    backend.users[u.id] = u
    return u.id
}

/** A finished record of [owner] with one transcript segment, and a deliverable generated from it. */
internal fun seedDeliverable(owner: Long, cardType: String, title: String? = null, sessionTypeId: Int = 1): Deliverable {
    // The record id is "r" plus the next backend id, and its options carry the session type.
    val r = Rec("r" + backend.nextId(), owner, JsonObject().apply { addProperty("sessionTypeId", sessionTypeId) }, "REALTIME")
    // The default title is built from the record id.
    r.title = title ?: "录音 ${r.id}"
    r.segments = listOf(Seg(1, 0, 5000, "第1段：正常说话", "S1"))
    // Marked finished and transcribed before the deliverable is generated from it.
    r.status = "COMPLETED"; r.transcriptStatus = "COMPLETED"; r.durationMs = 5000
    backend.records.all[r.id] = r
    val d = Deliverable("d" + backend.nextId(), owner, r.id, cardType, "突出重点")
    backend.deliverables.all[d.id] = d
    // Generated at once; a passed title is written afterwards, so it replaces whatever generation
    // set.
    backend.deliverables.generate(d)
    if (title != null) d.title = title
    return d
}
