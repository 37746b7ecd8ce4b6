/*
 * Asks the user API's mine-overview endpoint whether the case experience is done. A business-level
 * rejection throws, and a missing payload is treated as not completed.
 */
package com.bean.client.voice.data

import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess

internal class UserApiVoiceCaseExperienceStatusRemote(
    private val userApi: UserApiService,
) : VoiceCaseExperienceStatusRemote {
    override suspend fun fetchCaseExperienceCompleted(): Boolean {
        val envelope = userApi.mineOverview()
        // If the envelope is not a business success, check throws IllegalStateException with the
        // server message, or the given default text.
        check(envelope.isBizSuccess()) {
            envelope.bizMessage("case experience status rejected")
        }
        val overview: MineOverviewDto? = envelope.payload()
        // A null overview or a null flag both give false.
        return overview?.caseExperienceCompleted == true
    }
}
