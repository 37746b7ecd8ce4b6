/*
 * Stores the given token under the temporary access token key, replacing any earlier value, just
 * as TemporaryAccessTokenEnsurer does.
 */
package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

internal class TemporaryAccessTokenInstaller(private val token: String) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Keys.TEMPORARY_ACCESS_TOKEN] = token
    }
}
