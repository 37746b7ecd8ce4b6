/*
 * Reports a cache clean's byte totals and entry counts, with the remaining size preformatted for
 * display.
 */
package com.bean.client.me.ui

data class AppCacheCleanResult(
  val bytesBefore: Long,
  val bytesRemaining: Long,
  val deletedEntries: Int,
  val failedEntries: Int,
) {
  val remainingDisplayText: String = AppCacheCleaner.formatBytes(bytesRemaining)
}
