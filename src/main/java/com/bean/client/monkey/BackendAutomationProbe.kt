/*
 * Runs four live checks against the configured backend and reports each one as a
 * CoreAutomationCase with a pass flag and a message. run switches to the IO dispatcher, reads the
 * environment and the stored token once, then builds the cases in list order. Each case goes
 * through runCase, so a failing check becomes a failed entry and the remaining checks still run.
 */
package com.bean.client.monkey

import com.bean.client.AppGraph
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.RecordingApiService
import com.bean.client.data.remote.UserApiService
import com.bean.client.data.remote.dto.ActiveRecordingDto
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.data.session.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackendAutomationProbe @Inject constructor(
    private val networkServiceLocator: NetworkServiceLocator,
    private val sessionRepository: SessionRepository,
) {
    /**
     * The getter asks the locator again on every access, so the service is never cached in this
     * class.
     */
    private val userApi: UserApiService
        get() = networkServiceLocator.service(UserApiService::class.java)

    private val recordingApi: RecordingApiService
        get() = networkServiceLocator.service(RecordingApiService::class.java)

    suspend fun run(): List<CoreAutomationCase> = withContext(Dispatchers.IO) {
        val environment = EnvironmentRepository.getEnvironment(AppGraph.appContext)
        // A missing token becomes an empty string, which makes the first case fail at its isBlank
        // check.
        val token = sessionRepository.hydrateAuthTokenFromDisk().orEmpty()
        listOf(
            runCase(
                name = "真实后端：登录态存在",
                protocolArea = "Auth / Authorization",
            ) {
                if (token.isBlank()) error("Check failed.")
                "当前环境=${environment.name}，已读取本地 accessToken。"
            },
            runCase(
                name = "真实后端：用户信息接口",
                protocolArea = "GET /api/app/user/me",
            ) {
                val response = userApi.userMe()
                // Passes when either code is "10000" or success is true, and only if entity is
                // also non-null.
                if (!(response.code == "10000" || response.success == true) || response.entity == null) {
                    error("Check failed.")
                }
                "user/me 成功，uid=${response.entity?.uid ?: response.entity?.id ?: "-"}。"
            },
            runCase(
                name = "真实后端：录音类型接口",
                protocolArea = "GET /api/app/meta/session-types",
            ) {
                val response = recordingApi.sessionTypes()
                // On a successful response, a null payload becomes an empty list, which the next
                // check then rejects.
                val list = if (response.isBizSuccess()) {
                    (response.payload() ?: emptyList<Any?>())
                } else {
                    error("Check failed.")
                }
                if (list.isEmpty()) error("Check failed.")
                "session-types 成功，count=${list.size}。"
            },
            runCase(
                name = "真实后端：进行中录音查询",
                protocolArea = "GET /api/app/records/recording/active",
            ) {
                val response = recordingApi.activeRecording()
                if (!response.isBizSuccess()) error("Check failed.")
                // A null payload or a blank recordId still passes and shows "-"; otherwise only
                // the last 8 characters appear, so a 20-character id shows its final 8.
                val active = response.payload()
                "active 查询成功，activeRecord=${active?.recordId?.takeIf { it.isNotBlank() }?.takeLast(8) ?: "-"}。"
            },
        )
    }

    private suspend fun runCase(
        name: String,
        protocolArea: String,
        block: suspend () -> String,
    ): CoreAutomationCase {
        val result = runCatchingSuspend(block)
        return result.fold(
            onSuccess = { CoreAutomationCase(name, protocolArea, true, it) },
            onFailure = {
                CoreAutomationCase(name, protocolArea, false, it.message.orEmpty().ifBlank { it::class.java.simpleName })
            },
        )
    }

    /**
     * Wraps the block's value or any Throwable it throws in a Result, so runCase always returns a
     * case instead of throwing.
     */
    private suspend fun <T> runCatchingSuspend(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }
}
