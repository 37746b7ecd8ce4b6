/*
 * Decides whether a realtime control message may be sent, checking conditions in a fixed order so
 * that the first failing check names the skip reason.
 */
package com.bean.client.asr.domain

object RealtimeAsrControlPolicy {
    fun decide(context: RealtimeAsrControlContext): RealtimeAsrControlDecision {
        // For example, a connected but reconnecting stream with a blank sessionId yields
        // session_not_ready, not reconnecting.
        return when {
            !context.hasSender -> RealtimeAsrControlDecision.Skip("stream_not_ready")
            context.recordId.isBlank() -> RealtimeAsrControlDecision.Skip("session_not_ready")
            context.sessionId.isBlank() -> RealtimeAsrControlDecision.Skip("session_not_ready")
            !context.connected -> RealtimeAsrControlDecision.Skip("stream_not_ready")
            context.reconnecting -> RealtimeAsrControlDecision.Skip("reconnecting")
            else -> RealtimeAsrControlDecision.Send
        }
    }
}
