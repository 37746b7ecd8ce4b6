package com.bean.client.me.ui

/**
 * Email and phone are nullable, so either may be absent.
 */
private data class FeedbackContact(
  val contactWay: String,
  val contactEmail: String?,
  val contactPhone: String?,
)
