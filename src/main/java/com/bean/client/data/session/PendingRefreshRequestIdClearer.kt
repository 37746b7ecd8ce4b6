package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/**
 * Drops the persisted refresh-request id only if it still equals [requestId].
 */
internal class PendingRefreshRequestIdClearer(private val requestId: String) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Another refresh may have stored its own id since; a mismatched or absent id stays
        // untouched.
        if (preferences[Keys.PENDING_REFRESH_REQUEST_ID] == requestId) {
            preferences.remove(Keys.PENDING_REFRESH_REQUEST_ID)
        }
    }
}
