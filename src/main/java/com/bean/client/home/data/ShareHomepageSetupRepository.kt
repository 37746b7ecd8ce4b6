/*
 * Sends the chosen homepage name to the share API and reduces the reply to a success flag plus an
 * optional message. The status helpers used here come from the dto package, not the home.data
 * versions.
 */
package com.bean.client.home.data

import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShareHomepageSetupRepository @Inject constructor(
    private val shareApi: ShareApiService
) {
    /**
     * rawName is sent untrimmed. Exceptions from the API call are not caught here and reach the
     * caller.
     */
    suspend fun setupHomepage(rawName: String, fallbackErrorMessage: String): ShareHomepageSetupResult {
        val resp = shareApi.setupHomepage(
            ShareHomepageSetupRequestDto(
                homepageName = rawName
            )
        )
        // message is null on success, otherwise taken from bizMessage given fallbackErrorMessage.
        return ShareHomepageSetupResult(
            success = resp.isBizSuccess(),
            message = if (resp.isBizSuccess()) null else resp.bizMessage(fallbackErrorMessage)
        )
    }
}
