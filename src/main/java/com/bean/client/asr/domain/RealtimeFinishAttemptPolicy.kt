/*
 * Chooses how to handle a finish request from the connection state at finish time and the
 * remaining reconnect budget.
 */
package com.bean.client.asr.domain

internal object RealtimeFinishAttemptPolicy {
  fun plan(
    wasConnectedAtFinish: Boolean,
    reconnectAttempts: Int,
    maxReconnectAttempts: Int,
  ): RealtimeFinishAttemptPlan {
    // A live connection ignores the budget and leaves attempt 0.
    if (wasConnectedAtFinish) {
      return RealtimeFinishAttemptPlan(action = RealtimeFinishAttemptAction.SEND_NOW)
    }
    val nextAttempt = reconnectAttempts + 1
    // With 2 attempts used and max 3, nextAttempt is 3 and resumes; with 3 used it becomes 4 and
    // fails.
    if (nextAttempt > maxReconnectAttempts) {
      return RealtimeFinishAttemptPlan(
        action = RealtimeFinishAttemptAction.FAIL,
        nextReconnectAttempt = nextAttempt,
        failureReason = "budget_exceeded",
      )
    }
    return RealtimeFinishAttemptPlan(
      action = RealtimeFinishAttemptAction.RESUME_BEFORE_FINISH,
      nextReconnectAttempt = nextAttempt,
    )
  }
}
