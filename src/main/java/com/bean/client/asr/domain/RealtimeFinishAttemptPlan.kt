/*
 * Pairs the chosen finish action with its reconnect attempt number and failure reason, which keep
 * their defaults when unused.
 */
package com.bean.client.asr.domain

internal data class RealtimeFinishAttemptPlan(
  val action: RealtimeFinishAttemptAction,
  val nextReconnectAttempt: Int = 0,
  val failureReason: String = "",
)
