/*
 * Makes sure a guest access token exists before realtime use. It checks the stored login session,
 * the stored temporary session and the process-wide token, and if any one of them is present it
 * logs a reuse event and succeeds. Otherwise it has SessionRepository ensure a temporary token,
 * passing it a fetcher that calls the temporary-token endpoint and pulls the token out of the
 * response. Any thrown error turns into a failed Result and is logged.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.voice.domain.RecordingBusinessException
import javax.inject.Inject

class DefaultGuestRealtimeTokenProvider @Inject constructor(
    private val authApi: AuthApiService,
    private val sessionRepository: SessionRepository
) : GuestRealtimeTokenProvider {

    override suspend fun ensureToken(
        deviceId: String,
        appVersion: String
    ): Result<Unit> {
        val hasLoginSession = sessionRepository.hasStoredToken()
        val hasTemporarySession = sessionRepository.hasStoredTemporaryToken()
        val processToken = AuthTokenHolder.get()
        // A request happens only when both stored flags are false and the process token is null or
        // blank; for example, a blank process token with no stored sessions leads to a fetch.
        if (!shouldRequestGuestTemporaryToken(hasLoginSession, hasTemporarySession, processToken)) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=temporary_token_reuse loginSession=$hasLoginSession temporarySession=$hasTemporarySession tokenPresent=${!processToken.isNullOrBlank()}"
            )
            return Result.success(Unit)
        }

        return runCatching {
            val token = sessionRepository.ensureTemporaryAccessToken {
                val response = authApi.temporaryToken()
                if (response.success == true || response.code == "10000" || response.code == "200") {
                    // The first non-null value wins, in this order: the top-level accessToken and
                    // token, then those inside entity, then those inside data. If all are null, an
                    // IllegalStateException is thrown.
                    response.accessToken
                        ?: response.token
                        ?: response.entity?.accessToken
                        ?: response.entity?.token
                        ?: response.data?.accessToken
                        ?: response.data?.token
                        ?: throw IllegalStateException("guest token missing")
                } else {
                    // A rejected response carries its code and the first non-null of message, msg
                    // or code, with fixed text as the last fallback.
                    throw RecordingBusinessException(
                        response.code,
                        response.message ?: response.msg ?: response.code ?: "guest token rejected"
                    )
                }
            } ?: return@runCatching
            val guestUserId = sessionRepository.currentUserIdForGatewayHeader()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=temporary_token_installed deviceIdTail=${deviceId.takeLast(8)} appVersion=$appVersion tokenChars=${token.length} userIdPresent=${!guestUserId.isNullOrBlank()} userIdTail=${guestUserId?.takeLast(6).orEmpty().ifBlank { "-" }}"
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.e(
                TAG,
                "event=temporary_token_failed deviceIdTail=${deviceId.takeLast(8)} appVersion=$appVersion message=${error.message.orEmpty()}",
                error
            )
        }
    }

    private companion object {
        const val TAG = "GuestRealtimeTokenProvider"
    }
}
