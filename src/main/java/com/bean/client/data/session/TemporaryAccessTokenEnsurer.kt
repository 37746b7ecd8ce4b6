/*
 * Writes the given token under the temporary access token key, overwriting any stored value;
 * SessionSaver and SessionClearer both remove this key.
 */
package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/** Persists [token] as the temporary access token. */
internal class TemporaryAccessTokenEnsurer(private val token: String) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Keys.TEMPORARY_ACCESS_TOKEN] = token
    }
}
