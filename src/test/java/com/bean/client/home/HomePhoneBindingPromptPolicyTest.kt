/*
 * Checks HomePhoneBindingPromptPolicy's pure rules without an app: when the phone-binding prompt
 * shows, and how typed numbers are normalized and validated.
 */
package com.bean.client.home

import com.bean.client.home.ui.HomePhoneBindingPromptPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Who gets the home phone-binding sheet, and which typed numbers it accepts. */
class HomePhoneBindingPromptPolicyTest {
    /**
     * completed and visible are both fixed at false, so only session, phone and skipped vary; by
     * default the user is signed in and has not skipped.
     */
    private fun prompt(phone: Any?, session: Boolean = true, skipped: Boolean = false) =
        HomePhoneBindingPromptPolicy.shouldShowPrompt(session, phone, skipped, completed = false, visible = false)

    @Test
    fun onlyASignedInUserWithoutAPhoneIsAskedUntilSkipping() {
        // The profile may send the text "null" or blanks for a missing phone.
        assertTrue(prompt(" NULL "))
        assertTrue(prompt("  "))
        assertFalse(prompt("13900000001"))
        assertFalse(prompt(null, session = false))
        assertFalse(prompt(null, skipped = true))
    }

    @Test
    fun typedNumbersAreNormalizedBeforeTheMobileCheck() {
        assertEquals("13912345678", HomePhoneBindingPromptPolicy.normalizeChinesePhone("+86 139-1234-5678"))
        // A leading 0 is stripped just as the +86 prefix, spaces and dashes are.
        assertEquals("13912345678", HomePhoneBindingPromptPolicy.normalizeChinesePhone("013912345678"))
        assertTrue(HomePhoneBindingPromptPolicy.isValidChinesePhone("+86 139 1234 5678"))
        // Eleven digits starting with 1 are not enough: 129… is refused, and the next case shows
        // that ten digits are refused too.
        assertFalse(HomePhoneBindingPromptPolicy.isValidChinesePhone("12912345678"))
        assertFalse(HomePhoneBindingPromptPolicy.isValidChinesePhone("1391234567"))
    }
}
