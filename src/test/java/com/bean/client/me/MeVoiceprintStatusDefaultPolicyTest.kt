/*
 * Pins down the order MeVoiceprintStatusDefaultPolicy follows to decide the switch. An explicit
 * server flag comes first, then a non-blank server status, then the profile status, then whether a
 * voiceprint exists, and last the stored value. The refresh variant also decides whether its
 * result is written back.
 */
package com.bean.client.me

import com.bean.client.me.ui.MeVoiceprintStatusDefaultPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Me voiceprint switch: the server outranks the profile, which outranks what was stored. */
class MeVoiceprintStatusDefaultPolicyTest {
    private val policy = MeVoiceprintStatusDefaultPolicy

    @Test
    fun sourcesApplyInPrecedenceOrder() {
        assertFalse(policy.resolve(serverEnabled = false, serverStatus = "ACTIVE", profileStatus = "ACTIVE", hasVoiceprint = true, stored = true))
        // A non-blank server status decides before the profile, even padded and lower-case: the
        // result is off although the profile and the stored value say on.
        assertFalse(policy.resolve(serverEnabled = null, serverStatus = " inactive ", profileStatus = "ACTIVE", hasVoiceprint = true, stored = true))
        assertTrue(policy.resolve(serverEnabled = null, serverStatus = " ", profileStatus = "ACTIVE", hasVoiceprint = true, stored = false))
        assertTrue(policy.resolve(serverEnabled = null, serverStatus = null, profileStatus = null, hasVoiceprint = true, stored = false))
        assertFalse(policy.resolve(serverEnabled = null, serverStatus = null, profileStatus = null, hasVoiceprint = false, stored = false))
        // With no status anywhere and no voiceprint, a stored false keeps it off, and nothing
        // stored gives on.
        assertTrue(policy.resolve(serverEnabled = null, serverStatus = null, profileStatus = null, hasVoiceprint = false, stored = null))
    }

    @Test
    fun onlyAServerAnswerOrALoadedProfileIsWrittenBack() {
        // A profile that failed to load still sets the value (INACTIVE gives off) but is not
        // persisted; the next assertion shows a server status is persisted even then.
        val unloaded = policy.resolveForRefresh(null, null, "INACTIVE", hasVoiceprint = true, stored = true, profileLoadSucceeded = false)
        assertEquals(MeVoiceprintStatusDefaultPolicy.RefreshResolution(enabled = false, shouldPersist = false), unloaded)
        assertTrue(policy.resolveForRefresh(null, "ACTIVE", null, false, null, profileLoadSucceeded = false).shouldPersist)
        // Preference keys of the two id spaces must never collide.
        assertEquals("uid:7", policy.preferenceUserKey(" 7 ", "7"))
        assertEquals("id:7", policy.preferenceUserKey(" ", "7"))
    }
}
