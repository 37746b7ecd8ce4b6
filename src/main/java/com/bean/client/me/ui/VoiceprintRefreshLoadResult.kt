/*
 * Outcomes of reloading voiceprint profiles: the fetched records, a general failure, or an expired
 * session.
 */
package com.bean.client.me.ui

import com.bean.client.data.remote.dto.VoiceprintProfileDto

internal sealed interface VoiceprintRefreshLoadResult {
    data class Success(val records: List<VoiceprintProfileDto>) : VoiceprintRefreshLoadResult

    object Failed : VoiceprintRefreshLoadResult

    object SessionExpired : VoiceprintRefreshLoadResult
}
