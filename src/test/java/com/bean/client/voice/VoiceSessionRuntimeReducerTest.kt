package com.bean.client.voice

import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** A guest recording keeps its record id through the stop until it is bound to the account. */
class VoiceSessionRuntimeReducerTest {
    @Test
    fun aGuestRecordKeepsItsIdUntilBoundAndAMemberStartCarriesNone() {
        val r = VoiceSessionRuntimeReducer
        val started = r.realtimeStarted(r.prepareRealtimeStart(VoiceSessionRuntimeState(loginSessionAvailable = true), 7, true), "rec1", true)
        assertEquals(7, started.guestPendingSessionTypeId)
        val stopped = r.stopCompleted(r.guestLoginPromptRequested(r.guestRealtimeAuthRequired(started)), anonymousBindRequired = true)
        assertEquals("rec1", stopped.activeAnonymousRecordId)
        assertEquals(7, stopped.guestPendingSessionTypeId)
        assertFalse(stopped.guestRealtimeAuthBlocked || stopped.guestRecordingLoginPromptRequested)
        val bound = r.anonymousBindSucceeded(r.anonymousBindStarted(stopped))
        assertEquals(VoiceSessionRuntimeState(loginSessionAvailable = true), bound)
        // Without a bind the stop drops the guest record; a signed-in start never carries one.
        assertNull(r.stopCompleted(started, anonymousBindRequired = false).activeAnonymousRecordId)
        val member = r.realtimeStarted(r.prepareRealtimeStart(stopped, 7, false), "rec2", false)
        assertEquals(VoiceSessionRuntimeState(loginSessionAvailable = true), member)
    }
}
