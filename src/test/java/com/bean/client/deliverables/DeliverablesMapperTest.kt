/*
 * Tests DeliverablesMapper on DeliverableItem values built with almost every field null. toRow
 * gives a status label, delete and retry flags, and a title. filterByType picks items by the codes
 * 0 to 3.
 */
package com.bean.client.deliverables

import org.junit.Assert.assertEquals
import org.junit.Test

/** Status, open/retry and type-filter rules the deliverables list rests on. */
class DeliverablesMapperTest {
    /**
     * Every field not passed stays null, and fileName also fills deliverableId.
     */
    private fun item(status: String? = null, retryable: Boolean? = null, title: String? = null, fileName: String? = null,
                     cardType: String? = null, mimeType: String? = null) = DeliverableItem(
        artifactId = null, artifactRole = null, artifactUrl = null, artifactPreviewImageUrl = null, cardType = cardType,
        deliverableId = fileName, fileName = fileName, mimeType = mimeType, primary = null, recordId = null,
        sizeBytes = null, status = status, time = null, title = title, retryable = retryable)

    /**
     * Reduces a row to [statusLabel, canDelete, canRetry], so one assertEquals checks all three.
     */
    private fun row(item: DeliverableItem) = DeliverablesMapper.toRow(item).let { listOf(it.statusLabel, it.canDelete, it.canRetry) }

    @Test
    fun statusDecidesOpenAndRetry() {
        // A success status never offers retry, even with retryable true.
        assertEquals(listOf("已生成", true, false), row(item("SUCCEEDED", retryable = true)))
        // Status is matched without case, so "Failed" counts as failed; "error" below gets the
        // same label.
        assertEquals(listOf("生成失败", true, true), row(item("Failed", retryable = true)))
        // Retry needs retryable explicitly true.
        assertEquals(listOf("生成失败", true, false), row(item("error")))
        // While processing, neither delete nor retry is offered.
        assertEquals(listOf("生成中", false, false), row(item("PROCESSING", retryable = true)))
        // A blank status stays openable.
        assertEquals(listOf("—", true, false), row(item(" ")))
        // A blank title falls back to the trimmed file name.
        assertEquals("a.pdf", DeliverablesMapper.toRow(item(title = "  ", fileName = " a.pdf ")).title)
    }

    @Test
    fun typeFilterPicksEachKind() {
        // The extension is matched without case, so x.PDF counts as a PDF.
        val pdf = item(fileName = "x.PDF")
        val image = item(mimeType = "image/png", fileName = "pic")
        val ppt = item(cardType = "PPT", fileName = "deck")
        val all = listOf(pdf, image, ppt)
        // Code 1 picks by image MIME type, 2 by PDF file name and 3 by PPT card type. Code 0 keeps
        // the whole list in order.
        assertEquals(listOf(image), DeliverablesMapper.filterByType(all, 1))
        assertEquals(listOf(pdf), DeliverablesMapper.filterByType(all, 2))
        assertEquals(listOf(ppt), DeliverablesMapper.filterByType(all, 3))
        assertEquals(all, DeliverablesMapper.filterByType(all, 0))
    }
}
