package com.bean.client.monkey

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.bean.client.AppConsentStore
import com.bean.client.data.remote.AliyunPushSecureConfig
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.push.AliyunPushInitializationResult
import com.bean.client.push.AliyunPushInitializer
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : Hilt_MonkeyControlActivity() {
    private lateinit var binding: ActivityMonkeyControlBinding
    private var uidRefreshJob: Job? = null
    private var pushInitializationJob: Job? = null
    private var currentUid: String = ""
    private var copyUidWhenReady = false
    private var copyPushIdWhenReady = false

    private fun refreshUidIfNeeded(copyWhenReady: Boolean = false) {
        // The flag is set before the active-job check, so a copy request made during a running
        // refresh is honoured when that refresh finishes.
        if (copyWhenReady) copyUidWhenReady = true
        // Only one UID lookup runs at a time; later calls just join the pending result.
        if (uidRefreshJob?.isActive == true) return

        uidRefreshJob = lifecycleScope.launch {
            val uid = try {
                withContext(Dispatchers.IO) {
                    resolveUid()
                }
            } catch (error: CancellationException) {
                // Rethrow cancellation so that a lifecycle teardown stops the coroutine instead of
                // being turned into an empty UID by the catch below.
                throw error
            } catch (error: Exception) {
                ""
            }
            currentUid = uid
            renderDeviceIds()
            if (copyUidWhenReady) {
                copyDeviceIdentifier(
                    label = "UID",
                    value = uid,
                    emptyMessage = "UID 暂未获取，请先登录并确认登录态有效后重试。"
                )
            }
            copyUidWhenReady = false
            // Clearing the job lets the next call start a fresh lookup.
            uidRefreshJob = null
        }
    }

    private fun copyUid() {
        val uid = currentUid.trim()
        if (uid.isNotBlank()) {
            copyDeviceIdentifier(
                label = "UID",
                value = uid,
                emptyMessage = "UID 暂未获取，请先登录并确认登录态有效后重试。"
            )
            return
        }
        setStatus("UID 暂未获取，正在读取阿里云 UID...")
        refreshUidIfNeeded(copyWhenReady = true)
    }

    private fun copyPushId() {
        when (val decision = PushIdCopyPolicy.decide(currentPushId())) {
            is PushIdCopyDecision.Copy -> {
                copyDeviceIdentifier(label = "PushID", value = decision.value)
            }
            PushIdCopyDecision.InitializeThenCopy -> {
                initializePushAndCopy()
            }
            is PushIdCopyDecision.Unavailable -> {
                renderDeviceIds()
                setStatus(decision.message)
            }
        }
    }

    private fun refreshPushIdIfNeeded() {
        renderDeviceIds()
        if (currentPushId().isNotBlank()) return
        if (!AppConsentStore(applicationContext).hasAcceptedCurrentAgreement) {
            setStatus("请先打开倾耳首页完成隐私协议授权，再获取 PushID。")
            return
        }
        startPushInitialization(copyWhenReady = false)
    }

    private fun initializePushAndCopy() {
        if (!AppConsentStore(applicationContext).hasAcceptedCurrentAgreement) {
            setStatus("请先打开倾耳首页完成隐私协议授权，再获取 PushID。")
            return
        }
        startPushInitialization(copyWhenReady = true)
    }

    private fun startPushInitialization(copyWhenReady: Boolean) {
        // As with the UID, a copy request during an in-flight initialization is kept for that run.
        if (copyWhenReady) copyPushIdWhenReady = true
        if (pushInitializationJob?.isActive == true) {
            setStatus("PushID 暂未获取，正在初始化阿里云 Push...")
            return
        }
        pushInitializationJob = lifecycleScope.launch {
            try {
                // The copy button stays disabled until the finally block, which also runs on early
                // return, failure and cancellation.
                binding.buttonCopyPushId.isEnabled = false
                setStatus("PushID 暂未获取，正在初始化阿里云 Push...")
                val securePushConfig = refreshAliyunPushConfig()
                val result = AliyunPushInitializer.ensureRegistered(application, securePushConfig)
                // If the result carries no usable id, fall back to the id already known to the
                // app.
                val deviceId = result.deviceId?.takeIf { it.isNotBlank() } ?: currentPushId()
                renderDeviceIds()
                if (deviceId.isBlank()) {
                    setStatus(pushInitializationFailureMessage(result))
                    return@launch
                }
                if (copyPushIdWhenReady) {
                    copyDeviceIdentifier(label = "PushID", value = deviceId)
                } else {
                    setStatus("PushID 已获取")
                }
            } catch (error: CancellationException) {
                // Cancellation must propagate; only other exceptions are reported as
                // initialization failures.
                throw error
            } catch (error: Exception) {
                renderDeviceIds()
                // A blank exception message falls back to the exception's class name.
                setStatus("PushID 初始化失败：${error.message.orEmpty().ifBlank { error::class.java.simpleName }}")
            } finally {
                copyPushIdWhenReady = false
                binding.buttonCopyPushId.isEnabled = true
            }
        }
    }

    private suspend fun refreshAliyunPushConfig(): AliyunPushSecureConfig? {
        return withContext(Dispatchers.IO) {
            resolveAliyunPushConfig()
        }
    }

    /**
     * Only called when no device id was obtained, so even Ready is reported as missing an
     * identifier.
     */
    private fun pushInitializationFailureMessage(result: AliyunPushInitializationResult): String {
        return when (result) {
            AliyunPushInitializationResult.MissingConfig -> "PushID 暂未获取：阿里云 Push 配置未下发，请确认环境配置后重试。"
            AliyunPushInitializationResult.Timeout -> "PushID 初始化超时，请稍后重试或查看 Push 日志。"
            AliyunPushInitializationResult.DeviceIdUnavailable -> "Push SDK 已注册，但暂未返回 PushID，请稍后重试。"
            is AliyunPushInitializationResult.Failed -> {
                "PushID 初始化失败：${result.code.orEmpty().ifBlank { "-" }} ${result.message.orEmpty().ifBlank { "未知错误" }}"
            }
            is AliyunPushInitializationResult.Exception -> {
                "PushID 初始化异常：${result.message.orEmpty().ifBlank { "未知错误" }}"
            }
            is AliyunPushInitializationResult.Ready -> "PushID 已初始化，但暂未返回设备标识，请稍后重试。"
        }
    }

    private fun copyDeviceIdentifier(
        label: String,
        value: String,
        emptyMessage: String = "$label 暂未获取，请确认相关 SDK 初始化成功后重试。"
    ) {
        // Trimming makes a whitespace-only value count as empty.
        val normalizedValue = value.trim()
        if (normalizedValue.isBlank()) {
            renderDeviceIds()
            setStatus(emptyMessage)
            return
        }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, normalizedValue))
        renderDeviceIds()
        // Only the last 8 characters are shown; a 32-character id shows just its final 8.
        setStatus("已复制 $label：${normalizedValue.takeLast(8)}")
    }

}
