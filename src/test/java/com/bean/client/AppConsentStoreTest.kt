/*
 * Checks that consent saved in the "bean_app_consent" preferences counts only when its stored
 * agreement version matches the current one, and that accepting again makes it count for a fresh
 * store instance.
 */
package com.bean.client

import android.app.Application
import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppConsentStoreTest {
    @Test
    fun consentCountsOnlyForTheCurrentAgreementVersion() {
        val context = RuntimeEnvironment.getApplication()
        // Writes straight into the store's preferences with an older version string, so the flag
        // alone is true but the version does not match; commit() finishes the write before the
        // store reads it.
        val prefs = context.getSharedPreferences("bean_app_consent", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean(AppConsentStore.KEY_HAS_ACCEPTED_AGREEMENT, true)
            .putString(AppConsentStore.KEY_ACCEPTED_AGREEMENT_VERSION, "2020-01-01")
            .commit()
        assertFalse(AppConsentStore(context).hasAcceptedCurrentAgreement)

        // Each step builds a new AppConsentStore, so every assertion reads what was persisted, not
        // state held in one object.
        AppConsentStore(context).acceptCurrentAgreement()
        assertTrue(AppConsentStore(context).hasAcceptedCurrentAgreement)
    }
}
