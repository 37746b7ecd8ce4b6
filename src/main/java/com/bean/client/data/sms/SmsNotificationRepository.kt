/*
 * Wraps the SMS notification API in three suspend calls: checking whether the user should be
 * prompted, sending the user's allow or decline choice, and reporting that a notification was
 * opened. Each call goes straight to the injected service, with no caching or shared state between
 * calls.
 */
package com.bean.client.data.sms

import com.bean.client.data.remote.SmsNotificationApiService
import com.bean.client.data.remote.dto.SmsNotificationAuthMutationRequestDto
import com.bean.client.data.remote.dto.SmsNotificationOpenedRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.sms.SmsNotificationScene
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SmsNotificationRepository @Inject constructor(
    private val api: SmsNotificationApiService,
) {
    suspend fun shouldPrompt(): Boolean {
        val envelope = api.authStatus()
        // Yields false both when the business result fails and when the payload or its needPrompt
        // flag is missing.
        return envelope.isBizSuccess() && envelope.payload()?.needPrompt == true
    }

    suspend fun submitPrompt(allow: Boolean, defaultFailure: String?): SmsNotificationSubmitResult {
        val request = SmsNotificationAuthMutationRequestDto()
        val envelope = if (allow) {
            api.allow(request)
        } else {
            api.decline(request)
        }
        return SmsNotificationSubmitResult(
            success = envelope.isBizSuccess(),
            message = if (envelope.isBizSuccess()) null else envelope.bizMessage(defaultFailure.orEmpty()),
        )
    }

    suspend fun reportOpened(scene: SmsNotificationScene?) {
        api.opened(SmsNotificationOpenedRequestDto(scene = scene?.apiValue))
    }
}
