/*
 * Sends one offline or remove request for a login record and reports through onResult: null means
 * success, and any other value is the message to show.
 */
package com.bean.client.me.ui

import android.app.Application
import kotlin.coroutines.cancellation.CancellationException
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.LoginDeviceMutationRequestDto

internal class LoginDeviceUpdateAction(
    private val recordId: Long,
    private val offline: Boolean,
    private val model: MeViewModel,
    private val onResult: (String?) -> Unit,
) {
    suspend fun update() {
        try {
            val response = if (offline) {
                model.meRepository.offlineLoginDevice(
                    LoginDeviceMutationRequestDto(loginRecordId = recordId),
                )
            } else {
                model.meRepository.removeLoginDevice(
                    LoginDeviceMutationRequestDto(loginRecordId = recordId),
                )
            }
            // Either the code "10000" or an explicit success flag counts as success. Otherwise the
            // server message, or a fallback chosen by the offline flag, is passed on.
            val ok = response.code == "10000" || response.success == true
            if (!ok) {
                onResult(model.simpleBizMessage(response, if (offline) "下线失败" else "移除失败"))
                return
            }
            onResult(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onResult(NetworkErrorMessages.forThrowable(model.getApplication<Application>(), e))
        }
    }
}
