/*
 * Formats a version label. App store builds show only the name. Other builds append the code in
 * full-width parentheses and, for debug builds, a " debug" suffix.
 */
package com.bean.client.me.ui

object MeAppVersionFormatter {
  private const val DEFAULT_VERSION_NAME = "android-dev"
  private const val DEFAULT_VERSION_CODE = "0"

  fun format(
      versionName: String?,
      versionCode: String?,
      isDebug: Boolean,
      appStore: Boolean,
  ): String {
    // Null or blank values fall back to the defaults.
    val normalizedVersionName = versionName?.trim().takeUnless { it.isNullOrEmpty() }
        ?: DEFAULT_VERSION_NAME

    if (appStore) {
      return normalizedVersionName
    }

    val normalizedVersionCode = versionCode?.trim().takeUnless { it.isNullOrEmpty() }
        ?: DEFAULT_VERSION_CODE
    val base = "$normalizedVersionName（$normalizedVersionCode）"

    return if (isDebug) "$base debug" else base
  }
}
