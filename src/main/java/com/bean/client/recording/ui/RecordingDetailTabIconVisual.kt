/*
 * Holds a detail tab's icon drawable resource and an optional tint colour, where null means no
 * colour is given.
 */
package com.bean.client.recording.ui

data class RecordingDetailTabIconVisual(
    val iconResId: Int,
    val iconTintColor: Int?,
)
