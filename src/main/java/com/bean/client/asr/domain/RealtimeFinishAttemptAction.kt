/*
 * The three outcomes RealtimeFinishAttemptPolicy can choose for a finish attempt.
 */
package com.bean.client.asr.domain

internal enum class RealtimeFinishAttemptAction {
  SEND_NOW,
  RESUME_BEFORE_FINISH,
  FAIL,
}
