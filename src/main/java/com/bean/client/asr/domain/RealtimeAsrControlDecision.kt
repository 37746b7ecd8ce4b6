package com.bean.client.asr.domain

/**
 * Outcome of RealtimeAsrControlPolicy.decide: send the control message, or skip it for a reason.
 */
sealed interface RealtimeAsrControlDecision {
    data object Send : RealtimeAsrControlDecision

    data class Skip(val reason: String) : RealtimeAsrControlDecision
}
