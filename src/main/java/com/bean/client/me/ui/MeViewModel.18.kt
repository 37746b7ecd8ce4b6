package com.bean.client.me.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.dto.CustomerServiceContactDto
import com.bean.client.data.remote.dto.LoginDeviceDto
import com.bean.client.me.data.MeRepository
import kotlinx.coroutines.launch

/**
 * 个人中心页面的数据状态层。
 *
 * 页面只负责展示和触发动作，这里负责把状态查询、画像重置、角色转换和反馈提交转成接口调用。
 * AndroidViewModel 在这里用于拿 Application，作为生成错误提示时的上下文。
 *
 * 关键方法：
 * - [pauseDatingStatus]：处理“pause Dating Status”相关流程。
 * - [resumeDatingStatus]：处理“resume Dating Status”相关流程。
 * - [resetDateAlbum]：处理“reset Date Album”相关流程。
 * - [loadRelations]：处理“load Relations”相关流程。
 * - [loadDatingSettings]：处理“load Dating Settings”相关流程。
 * - [loadDatingStatus]：处理“load Dating Status”相关流程。
 * - [loadPersonaStatus]：处理“load Persona Status”相关流程。
 * - [resetPersonaProfile]：处理“reset Persona Profile”相关流程。
 * - [switchPersonaRole]：处理“switch Persona Role”相关流程。
 * - [loadBlacklist]：处理“load Blacklist”相关流程。
 * - [setBlacklisted]：处理“set Blacklisted”相关流程。
 * - [loadLikeRecords]：处理“load Like Records”相关流程。
 * - [setLikeVisibility]：处理“set Like Visibility”相关流程。
 * - [loadLoginDevices]：处理“load Login Devices”相关流程。
 * - [updateLoginDevice]：处理“update Login Device”相关流程。
 * - [loadCustomerServiceContact]：处理“load Customer Service Contact”相关流程。
 */
class MeViewModel(application: Application) : AndroidViewModel(application) {

    /** 个人中心相关接口的统一入口。 */
    val meRepository: MeRepository = MeRepository()
    /**
     * 处理“load Login Devices”相关流程。
     *
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun loadLoginDevices(onResult: (devices: List<LoginDeviceDto>, message: String?) -> Unit) {
        // The coroutine is cancelled when the ViewModel is cleared, and onResult is then never
        // called.
        viewModelScope.launch {
            try {
                val response = meRepository.loginDevices()
                // A response counts as success when either the code is "10000" or the success flag
                // is true, so one alone is enough.
                val success = response.code == "10000" || response.success == true
                if (success) {
                    // A null entity becomes an empty list, so success always delivers a list.
                    onResult(response.entity.orEmpty(), null)
                } else {
                    // Uses message, then msg, treating blank strings as absent, and falls back to
                    // a fixed text so the caller always gets a non-null message on failure.
                    onResult(emptyList(), response.message?.takeIf { it.isNotBlank() } ?: response.msg?.takeIf { it.isNotBlank() } ?: "登录设备加载失败")
                }
            } catch (e: Exception) {
                // Any exception is turned into a user-facing message, with the Application as
                // context, and the device list is empty.
                onResult(emptyList(), NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

    /**
     * 处理“update Login Device”相关流程。
     *
     * @param device 当前操作对应的数据模型，用来决定要展示或提交哪条内容。
     * @param offline 控制开关时需要写入服务端的目标状态。
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun updateLoginDevice(device: LoginDeviceDto, offline: Boolean, onResult: (message: String?) -> Unit) {
        val deviceRecordId = device.loginRecordId
        // Without a record id, no request is made and the callback runs synchronously, before this
        // method returns.
        if (deviceRecordId != null) {
            viewModelScope.launch {
                try {
                    val response = meRepository.updateLoginDevice(deviceRecordId, offline)
                    val success = response.code == "10000" || response.success == true
                    if (success) {
                        onResult(null)
                    } else {
                        onResult(response.message?.takeIf { it.isNotBlank() } ?: response.msg?.takeIf { it.isNotBlank() })
                    }
                } catch (e: Exception) {
                    onResult(NetworkErrorMessages.forThrowable(getApplication(), e))
                }
            }
        } else {
            onResult("设备记录不存在，请刷新后重试")
        }
    }

    /**
     * 处理“load Customer Service Contact”相关流程。
     *
     * @param onResult 异步操作完成后的回调。
     *
     * @return 无返回值。
     */
    fun loadCustomerServiceContact(onResult: (contact: CustomerServiceContactDto?, message: String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = meRepository.customerServiceContact()
                val success = response.code == "10000" || response.success == true
                if (success) {
                    // The entity may still be null on success, so the contact can be null with a
                    // null message.
                    onResult(response.entity, null)
                } else {
                    onResult(null, response.message?.takeIf { it.isNotBlank() } ?: response.msg?.takeIf { it.isNotBlank() } ?: "客服信息加载失败")
                }
            } catch (e: Exception) {
                onResult(null, NetworkErrorMessages.forThrowable(getApplication(), e))
            }
        }
    }

}
