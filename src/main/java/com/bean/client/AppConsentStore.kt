/*
 * Stores in private shared preferences whether the user accepted the agreement. An acceptance
 * counts only while its stored version equals CURRENT_AGREEMENT_VERSION, so changing that constant
 * makes every earlier acceptance lapse.
 */
package com.bean.client

import android.content.Context
import android.content.SharedPreferences

class AppConsentStore(
    private val prefs: SharedPreferences,
) {
    constructor(context: Context) : this(
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
    )

    val hasAcceptedCurrentAgreement: Boolean
        get() =
            prefs.getBoolean(KEY_HAS_ACCEPTED_AGREEMENT, false) &&
                prefs.getString(KEY_ACCEPTED_AGREEMENT_VERSION, null) == CURRENT_AGREEMENT_VERSION

    fun acceptCurrentAgreement() {
        // Both keys are set in one edit, so they are written together. apply writes to disk
        // asynchronously.
        prefs.edit()
            .putBoolean(KEY_HAS_ACCEPTED_AGREEMENT, true)
            .putString(KEY_ACCEPTED_AGREEMENT_VERSION, CURRENT_AGREEMENT_VERSION)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "bean_app_consent"
        const val KEY_HAS_ACCEPTED_AGREEMENT = "has_accepted_agreement"
        const val KEY_ACCEPTED_AGREEMENT_VERSION = "accepted_agreement_version"
        const val CURRENT_AGREEMENT_VERSION = "2026-08-03"
    }
}
