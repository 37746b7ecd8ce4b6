/*
 * Smoothly scrolls the transcript list to a segment, letting the activity work out the final
 * offset from a snap setting given at construction.
 */
package com.bean.client.recording.ui

import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Time in milliseconds to scroll one inch.
 */
private const val SCROLL_MILLISECONDS_PER_INCH = 18f

internal class TranscriptSegmentSmoothScroller(
    private val activity: RecordingDetailActivity,
    private val snap: TranscriptScrollSnap,
) : LinearSmoothScroller(activity) {

    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
        // Any other layout manager gives 0, so no extra offset is applied; the snap preference
        // argument is not used.
        val manager = layoutManager as? LinearLayoutManager ?: return 0
        return activity.transcriptDyToSnap(manager, view, snap)
    }

    override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // At 480 dpi this is 18 / 480 = 0.0375 ms per pixel, so 1000 pixels take about 37.5 ms.
        return SCROLL_MILLISECONDS_PER_INCH / displayMetrics.densityDpi
    }
}
