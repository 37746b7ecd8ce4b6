/*
 * Bundles the views of one home conversation item, including its duration, playback chip,
 * waveform, info tags and badge scroller, into one immutable value that code can pass around as a
 * unit.
 */
package com.bean.client.home.ui

import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

internal data class HomeConversationViews(
    val duration: TextView,
    val playbackChip: LinearLayout,
    val playbackToggle: ImageView,
    val playbackTime: TextView,
    val waveform: HomePlaybackWaveformView,
    val infoTags: List<TextView>,
    val fixedPlaybackSlot: FrameLayout,
    val badges: HorizontalScrollView,
)
