/*
 * Removes all seven session keys in one preferences edit: both tokens, their expiries, the pending
 * refresh-request id, the temporary access token and the login snapshot.
 */
package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/** Removes every stored session value. */
internal class SessionClearer : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(Keys.ACCESS_TOKEN)
        preferences.remove(Keys.ACCESS_TOKEN_EXPIRES_AT_MS)
        preferences.remove(Keys.REFRESH_TOKEN)
        preferences.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
        // The temporary token and pending id are cleared here too, so nothing from an earlier
        // session survives.
        preferences.remove(Keys.PENDING_REFRESH_REQUEST_ID)
        preferences.remove(Keys.TEMPORARY_ACCESS_TOKEN)
        preferences.remove(Keys.LOGIN_SNAPSHOT_JSON)
    }
}
