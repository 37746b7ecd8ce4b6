/*
 * Keeps the user's AI-processing consent in private SharedPreferences. Both accept and decline
 * overwrite status, source and version, but only accept writes accepted_at, so a later decline
 * leaves the old timestamp. hasAcceptedCurrentAuthorization holds only when status is accepted and
 * the version matches CURRENT_AUTHORIZATION_VERSION. Writes use apply, which updates memory at
 * once and saves to disk asynchronously.
 */
package com.bean.client.shell.ai

import android.content.Context
import android.content.SharedPreferences

class AIProcessingAuthorizationStore(
    private val prefs: SharedPreferences
) {
    /**
     * Uses the application context, so the store never keeps an Activity alive.
     */
    constructor(context: Context) : this(
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    )

    val hasAcceptedCurrentAuthorization: Boolean
        get() =
            prefs.getString(KEY_STATUS, null) == STATUS_ACCEPTED &&
                prefs.getString(KEY_VERSION, null) == CURRENT_AUTHORIZATION_VERSION

    /**
     * nowMillis defaults to the current wall-clock time in epoch milliseconds.
     */
    fun accept(source: AIProcessingAuthorizationSource, nowMillis: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putString(KEY_STATUS, STATUS_ACCEPTED)
            .putLong(KEY_ACCEPTED_AT, nowMillis)
            .putString(KEY_SOURCE, source.rawValue)
            .putString(KEY_VERSION, CURRENT_AUTHORIZATION_VERSION)
            .apply()
    }

    fun decline(source: AIProcessingAuthorizationSource) {
        prefs.edit()
            .putString(KEY_STATUS, STATUS_DECLINED)
            .putString(KEY_SOURCE, source.rawValue)
            .putString(KEY_VERSION, CURRENT_AUTHORIZATION_VERSION)
            .apply()
    }

    companion object {
        /**
         * Changing this value turns every stored acceptance into a non-match, so the dialog asks
         * again.
         */
        const val CURRENT_AUTHORIZATION_VERSION = "2026-07-06"
        private const val PREFS_NAME = "bean_ai_processing_authorization"
        private const val KEY_STATUS = "status"
        private const val KEY_ACCEPTED_AT = "accepted_at"
        private const val KEY_SOURCE = "source"
        private const val KEY_VERSION = "version"
        private const val STATUS_ACCEPTED = "accepted"
        private const val STATUS_DECLINED = "declined"
    }
}
