/*
 * Drives the recycle bin screen end to end in Robolectric against the in-process test backend. The
 * test signs in, moves two recordings and one deliverable to the bin through the backend API, and
 * then opens the bin from the Me tab. It then works the type filter, the search panel, a swipe
 * restore, a swipe purge with its confirm dialog and the clear-all button. After each step it
 * checks both the visible rows and the backend's stores. The steps run in order on one list:
 * restoring 甲 and purging 乙 leave only 丙's deliverable for the final clear.
 */
package com.bean.client.history

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bean.client.AppTestSupport.backend
import com.bean.client.AppTestSupport.visibleTexts
import com.bean.client.AppTestSupport.waitUntil
import com.bean.client.MainActivity
import com.bean.client.R
import com.bean.client.history.HistoryTest.Companion.call
import com.bean.client.AppTestSupport.clickText
import com.bean.client.history.HistoryTest.Companion.recordVia
import com.bean.client.history.HistoryTest.Companion.signedIn
import com.bean.client.history.HistoryTest.Companion.swipeLeft
import com.bean.client.history.HistoryTest.Companion.userToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.bean.client.AppTestSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * rowOf and visibleTexts only see the RecyclerView's attached children, so a row laid out off
 * screen would not be found.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen shows all the rows at once
class RecycleBinTest {
    @After
    fun closeApp() = AppTestSupport.closeApp()

    @Test
    fun theBinListsFiltersRestoresPurgesAndEmpties() {
        val activity = signedIn("13910000101")
        val token = userToken()
        // Each title is recorded and then deleted at once, so a and b hold the ids of two
        // recordings already in the bin; the destructuring takes the first two elements of the
        // mapped list.
        val (a, b) = listOf("甲录音", "乙录音").map { recordVia(token, it).also { id -> call(token, "api/app/records/audio/delete", mapOf("recordId" to id)) } }
        // The recording 丙录音 itself stays live; only its report_pdf deliverable is deleted below,
        // so the bin lists it as "丙录音 · PDF 报告". The id is read from the first element of the
        // response array.
        val d = call(token, "api/app/records/deliverables", listOf(mapOf("recordId" to recordVia(token, "丙录音"), "cardType" to "report_pdf", "userPrompt" to "")))
            .asJsonArray[0].asJsonObject["deliverableId"].asString
        call(token, "api/app/records/deliverables/delete", mapOf("deliverableId" to d))
        val list = activity.openRecycleBin()
        // The bin loads asynchronously, so its rows are polled for rather than read at once.
        waitUntil { visibleTexts(list).containsAll(listOf("甲录音", "乙录音", "丙录音 · PDF 报告")) }

        // only the deliverables, then all again
        activity.findViewById<View>(R.id.recycle_filter_trigger).performClick()
        activity.findViewById<View>(R.id.recycle_filter_deliverable).performClick()
        waitUntil { "甲录音" !in visibleTexts(list) && "丙录音 · PDF 报告" in visibleTexts(list) }
        activity.findViewById<View>(R.id.recycle_filter_trigger).performClick()
        activity.findViewById<View>(R.id.recycle_filter_all).performClick()
        waitUntil { "甲录音" in visibleTexts(list) }

        // a search narrows the rows; an empty one shows them all again
        activity.findViewById<View>(R.id.recycle_search_button).performClick()
        activity.findViewById<EditText>(R.id.recycle_search_field).setText("乙")
        activity.findViewById<View>(R.id.recycle_search_panel_action).performClick()
        waitUntil { "甲录音" !in visibleTexts(list) && "乙录音" in visibleTexts(list) }
        activity.findViewById<EditText>(R.id.recycle_search_field).setText("")
        activity.findViewById<View>(R.id.recycle_search_panel_action).performClick()
        waitUntil { "甲录音" in visibleTexts(list) }

        // The row is looked up again before each use, since the list may rebind its child views
        // between steps; the restore button is clicked only once the swipe has made it shown.
        swipeLeft(list, rowOf(list, "甲录音"))
        waitUntil { rowOf(list, "甲录音").findViewById<View>(R.id.restore_action).isShown }
        rowOf(list, "甲录音").findViewById<View>(R.id.restore_action).performClick()
        waitUntil { "甲录音" !in visibleTexts(list) }
        // Restoring clears deletedAt and keeps the record in the backend store.
        assertNull(backend.records.all.getValue(a).deletedAt)

        swipeLeft(list, rowOf(list, "乙录音"))
        waitUntil { rowOf(list, "乙录音").findViewById<View>(R.id.purge_action).isShown }
        rowOf(list, "乙录音").findViewById<View>(R.id.purge_action).performClick()
        // Purging asks for confirmation first; the dialog's button is found by its text.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "彻底删除")
        waitUntil { "乙录音" !in visibleTexts(list) }
        // A purged record is gone from the backend store entirely, unlike a restored one.
        assertTrue(!backend.records.all.containsKey(b))

        activity.findViewById<View>(R.id.recycle_clear).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitUntil { "丙录音 · PDF 报告" !in visibleTexts(list) }
        // Clearing the bin also removes the remaining deliverable from the backend's map.
        assertEquals(null, backend.deliverables.all[d])
    }

    /**
     * Returns the first attached child whose texts contain title; first throws
     * NoSuchElementException when no row matches.
     */
    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { title in visibleTexts(it) }

    /**
     * Goes Me tab → recycle bin tile → list, waiting at each step because each view appears only
     * after the navigation that precedes it.
     */
    private fun MainActivity.openRecycleBin(): RecyclerView {
        findViewById<View>(R.id.nav_tab_me).performClick()
        waitUntil { findViewById<View>(R.id.me_tile_recycle_bin)?.isShown == true }
        findViewById<View>(R.id.me_tile_recycle_bin).performClick()
        waitUntil { findViewById<View>(R.id.recycle_list)?.isShown == true }
        return findViewById(R.id.recycle_list)
    }
}
