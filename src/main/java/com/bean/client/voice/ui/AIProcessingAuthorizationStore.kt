/*
 * Persists the user's accept or decline decision for AI processing in private SharedPreferences,
 * storing status, source and authorization version, plus a timestamp on accept. Acceptance counts
 * only when the stored status is accepted and the stored version exactly equals the current
 * constant, so changing that constant makes earlier acceptances stop counting until accept runs
 * again. Both writes use apply, so they reach disk asynchronously.
 */
package com.bean.client.voice.ui

import android.content.Context
import android.content.SharedPreferences
import com.bean.client.shell.ai.AIProcessingAuthorizationSource

class AIProcessingAuthorizationStore(private val prefs: SharedPreferences) {
    constructor(context: Context) : this(
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    )

    val hasAcceptedCurrentAuthorization: Boolean
        get() = prefs.getString(KEY_STATUS, null) == STATUS_ACCEPTED && prefs.getString(KEY_VERSION, null) == CURRENT_AUTHORIZATION_VERSION

    fun accept(source: AIProcessingAuthorizationSource, nowMillis: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putString(KEY_STATUS, STATUS_ACCEPTED)
            .putLong(KEY_ACCEPTED_AT, nowMillis)
            .putString(KEY_SOURCE, source.rawValue)
            .putString(KEY_VERSION, CURRENT_AUTHORIZATION_VERSION)
            .apply()
    }

    /**
     * Leaves any earlier accepted_at value in place, but overwriting the status alone makes the
     * acceptance check false.
     */
    fun decline(source: AIProcessingAuthorizationSource) {
        prefs.edit()
            .putString(KEY_STATUS, STATUS_DECLINED)
            .putString(KEY_SOURCE, source.rawValue)
            .putString(KEY_VERSION, CURRENT_AUTHORIZATION_VERSION)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "bean_ai_processing_authorization"
        const val KEY_STATUS = "status"
        const val KEY_ACCEPTED_AT = "accepted_at"
        const val KEY_SOURCE = "source"
        const val KEY_VERSION = "version"
        const val STATUS_ACCEPTED = "accepted"
        const val STATUS_DECLINED = "declined"
        const val CURRENT_AUTHORIZATION_VERSION = "2026-07-06"
    }
}
