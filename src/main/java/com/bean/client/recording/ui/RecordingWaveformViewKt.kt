/*
 * Gives a non-negative remainder for a positive divisor, e.g. (-3).floorMod(41) is 38.
 */
@file:JvmName("RecordingWaveformViewKt")

package com.bean.client.recording.ui

internal fun Int.floorMod(other: Int): Int = ((this % other) + other) % other
