/*
 * Holds the cleanable cache size alongside its preformatted display text.
 */
package com.bean.client.me.ui

data class AppCacheSnapshot(
  val cleanableBytes: Long,
) {
  val displayText: String = AppCacheCleaner.formatBytes(cleanableBytes)
}
