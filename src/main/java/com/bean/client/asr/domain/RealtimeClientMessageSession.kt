/*
 * Identity and tokens stamped onto every built client message; a blank deviceId falls back at
 * start.
 */
package com.bean.client.asr.domain

data class RealtimeClientMessageSession(
  val recordId: String,
  val sessionId: String,
  val streamToken: String,
  val resumeToken: String,
  val deviceId: String,
)
