/*
 * Fetches the case experience completion flag from a remote source.
 */
package com.bean.client.voice.data

interface VoiceCaseExperienceStatusRemote {
    suspend fun fetchCaseExperienceCompleted(): Boolean
}
