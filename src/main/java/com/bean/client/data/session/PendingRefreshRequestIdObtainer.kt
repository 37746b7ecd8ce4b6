/*
 * Writes the given id into the pending refresh-request key, replacing any earlier id;
 * PendingRefreshRequestIdClearer removes it later only if it still matches.
 */
package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/** Persists [created] as the pending refresh request id. */
internal class PendingRefreshRequestIdObtainer(private val created: String) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Keys.PENDING_REFRESH_REQUEST_ID] = created
    }
}
