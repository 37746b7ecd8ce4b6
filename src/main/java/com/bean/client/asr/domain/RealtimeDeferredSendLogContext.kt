/*
 * Groups sequence counters, connection-state flags and a free-text diagnostic string into one
 * immutable value, presumably for logging a deferred send.
 */
package com.bean.client.asr.domain

data class RealtimeDeferredSendLogContext(
  val recordId: String,
  val sessionId: String,
  val nextSequence: Long,
  val lastKnownServerAck: Long,
  val lastDurableSequence: Long,
  val outboundPresent: Boolean,
  val connected: Boolean,
  val reconnecting: Boolean,
  val awaitingReplayBeforeLive: Boolean,
  val diagnosticContext: String,
)
