package com.bean.client.monkey

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MonkeyControlActivity : Hilt_MonkeyControlActivity() {

    private lateinit var binding: ActivityMonkeyControlBinding
    private var tracieJob: Job? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Registering later, for example from a click handler,
     * throws.
     */
    private val tracieQrScannerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleTracieLocalScanResult(
                resultCode = result.resultCode,
                data = result.data
            )
        }

    private fun openH5Debug() {
        val url = normalizeH5DebugUrl(
            binding.inputH5DebugUrl.text?.toString().orEmpty()
        )
        if (url == null) {
            setStatus("请输入有效的 H5 URL。")
            BeanToast.makeText(this, "请输入有效的 H5 URL", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(H5DebugActivity.createIntent(this, url))
        setStatus("已打开 H5 调试：${redactUrlForStatus(url)}")
    }

    private fun normalizeH5DebugUrl(raw: String): String? {
        val value = raw.trim()
        if (value.isBlank()) return null
        val withScheme = if ("://" in value) value else "https://$value"
        val uri = Uri.parse(withScheme)
        val scheme = uri.scheme?.lowercase(Locale.US)
        if (scheme != "http" && scheme != "https") return null
        if (uri.host.isNullOrBlank()) return null
        return withScheme
    }

    private fun redactUrlForStatus(url: String): String {
        val queryIndex = url.indexOf('?').takeIf { it >= 0 } ?: url.length
        return url.take(queryIndex).take(120)
    }

    private fun openTracieGuide() {
        runCatching {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/mob/tracie")
                )
            )
        }.onSuccess {
            setStatus("已打开 Tracie 教程页。")
        }.onFailure { error ->
            setStatus("打开 Tracie 教程失败：${error.message.orEmpty().ifBlank { "unknown" }}")
        }
    }

    private fun showTracieScanOnlyNotice() {
        setStatus(
            "Tracie 远端上报默认关闭，仅支持通过「扫码加入 Tracie」显式开启。"
        )
        BeanToast.makeText(
            this,
            "请使用扫码加入 Tracie",
            Toast.LENGTH_LONG
        ).show()
    }

    private fun scanTracieJoinQr() {
        // Checked again in connectTracie because the scan result arrives later, after another job
        // may have started.
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
        openLocalTracieQrScanner()
    }

    private fun openLocalTracieQrScanner() {
        setStatus("正在打开 Tracie 扫码器...")
        runCatching {
            tracieQrScannerLauncher.launch(TracieQrScannerActivity.createIntent(this))
        }.onFailure { error ->
            renderTracieStatus()
            setStatus(
                "打开本地 Tracie 扫码器失败：${
                    error.message.orEmpty().ifBlank { error.javaClass.simpleName }
                }"
            )
            BeanToast.makeText(this, "扫码失败，请重新扫码", Toast.LENGTH_LONG).show()
        }
    }

    private fun handleTracieLocalScanResult(resultCode: Int, data: Intent?) {
        // A non-OK result without an error message is treated as a user cancel and gets no toast.
        // Only a non-blank message counts as a scan failure.
        if (resultCode != RESULT_OK) {
            renderTracieStatus()
            val message = data?.getStringExtra("com.bean.client.monkey.extra.TRACIE_QR_ERROR_MESSAGE")
                ?.trim()
                .orEmpty()
            if (message.isBlank()) {
                setStatus("已取消 Tracie 扫码。")
            } else {
                setStatus("Tracie 扫码失败：$message，请重新扫码。")
                BeanToast.makeText(this, "扫码失败，请重新扫码", Toast.LENGTH_LONG).show()
            }
            return
        }

        val value = data?.getStringExtra("com.bean.client.monkey.extra.TRACIE_QR_VALUE")?.trim().orEmpty()
        // An OK result with a blank or missing value is handled as a failed scan, not a cancel.
        if (value.isBlank()) {
            renderTracieStatus()
            setStatus("未识别到 Tracie 加入地址，请重新扫码。")
            BeanToast.makeText(this, "未识别到加入地址", Toast.LENGTH_LONG).show()
            return
        }
        connectTracie(value)
    }

    private fun connectTracie(joinUrl: String) {
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
        // At most one Tracie job runs at a time. Connect and send share tracieJob, and each entry
        // point refuses to start while it is active.
        tracieJob = lifecycleScope.launch {
            binding.buttonScanTracieQr.isEnabled = false
            binding.buttonPasteTracieJoinUrl.isEnabled = false
            binding.buttonSendTracieTestLog.isEnabled = false
            setStatus("正在连接 Tracie...")
            runCatching {
                TracieRemoteLogger.connect(this@MonkeyControlActivity, joinUrl)
            }.onSuccess { session ->
                renderTracieStatus()
                setStatus("已连接 Tracie：${session.sessionId}")
                BeanToast.makeText(
                    this@MonkeyControlActivity,
                    "已连接 Tracie：${session.sessionId}",
                    Toast.LENGTH_SHORT
                ).show()
                RecordingDiagnosticLogger.i(
                    "MonkeyControl",
                    "event=tracie_connected sessionId=${session.sessionId}"
                )
            }.onFailure { error ->
                val message = error.message.orEmpty().ifBlank { "unknown" }
                renderTracieStatus()
                setStatus("连接 Tracie 失败：$message")
                BeanToast.makeText(
                    this@MonkeyControlActivity,
                    "连接 Tracie 失败：$message",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Reached after both success and failure, because runCatching keeps the error inside
            // the coroutine. The buttons are re-enabled and the guard is released either way.
            binding.buttonScanTracieQr.isEnabled = true
            binding.buttonPasteTracieJoinUrl.isEnabled = true
            renderTracieStatus()
            // Cleared so that the isActive guards stop blocking once this job ends.
            tracieJob = null
        }
    }

    private fun sendTracieTestLog() {
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
        // Sending is allowed when either a session exists or device logging is enabled. It is
        // refused only when both are absent.
        if (
            TracieRemoteLogger.currentSession(this) == null &&
            !TracieRemoteLogger.isDeviceLoggingEnabled(this)
        ) {
            renderTracieStatus()
            setStatus("尚未连接 Tracie，也未开启上传日志，请先扫码加入或打开上传开关。")
            return
        }
        tracieJob = lifecycleScope.launch {
            binding.buttonSendTracieTestLog.isEnabled = false
            setStatus("正在发送 Tracie 测试日志...")
            runCatching {
                TracieRemoteLogger.sendTestLog(this@MonkeyControlActivity)
            }.onSuccess {
                val summary = "测试日志已发送：accepted=${it.accepted}, nextCursor=${it.nextCursor}"
                setStatus(summary)
                BeanToast.makeText(this@MonkeyControlActivity, "测试日志已发送", Toast.LENGTH_SHORT).show()
            }.onFailure { error ->
                val message = error.message.orEmpty().ifBlank { "unknown" }
                setStatus("发送 Tracie 测试日志失败：$message")
                BeanToast.makeText(
                    this@MonkeyControlActivity,
                    "发送失败：$message",
                    Toast.LENGTH_LONG
                ).show()
            }
            renderTracieStatus()
            tracieJob = null
        }
    }

    private fun clearTracieSession() {
        TracieRemoteLogger.disconnect(this)
        renderTracieStatus()
        // The message depends on device logging, because disconnecting the session leaves that
        // setting on.
        setStatus(
            if (TracieRemoteLogger.isDeviceLoggingEnabled(this)) {
                "已清除 Tracie 会话，设备日志上传仍保持开启。"
            } else {
                "已清除 Tracie 会话。"
            }
        )
        BeanToast.makeText(this, "已清除 Tracie 会话", Toast.LENGTH_SHORT).show()
    }

    companion object
}
