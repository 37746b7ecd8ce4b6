package com.bean.client.data.session

import androidx.datastore.preferences.core.Preferences
import com.bean.client.data.session.SessionRepository.Keys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] that emits the stored access token for each upstream value, or null when none is stored. */
class AccessTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per upstream Preferences value, even when the token is unchanged; no
        // deduplication happens here.
        upstream.collect { prefs ->
            collector.emit(prefs[Keys.ACCESS_TOKEN])
        }
    }
}
