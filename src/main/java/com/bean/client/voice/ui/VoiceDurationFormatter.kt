/*
 * Formats elapsed milliseconds as MM:SS, switching to HH:MM:SS from one hour upward.
 */
package com.bean.client.voice.ui

internal fun formatVoiceDurationMs(elapsedMs: Long): String {
  // Truncates to whole seconds, and negative values clamp to 0. Example: 3_725_000 ms gives 3725
  // s, which is 1 h, 2 min and 5 s, so 01:02:05.
  val totalSeconds = (elapsedMs / 1000L).toInt().coerceAtLeast(0)
  val hours = totalSeconds / 3600
  val minutes = (totalSeconds % 3600) / 60
  val seconds = totalSeconds % 60
  return if (hours >= 1) {
    "${hours.toString().padStart(2, '0')}:${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
  } else {
    "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
  }
}
