/*
 * Groups the chosen feedback contact way with an optional email and phone.
 */
package com.bean.client.me.ui

internal data class FeedbackContact(
  val contactWay: String,
  val contactEmail: String?,
  val contactPhone: String?,
)
