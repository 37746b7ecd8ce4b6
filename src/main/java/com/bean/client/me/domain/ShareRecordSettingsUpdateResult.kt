/*
 * Carries optional values produced by a share record settings update, all defaulting to null.
 */
package com.bean.client.me.domain

data class ShareRecordSettingsUpdateResult(
  val newPassword: String? = null,
  val passwordMode: String? = null,
  val linkStatus: String? = null,
)
