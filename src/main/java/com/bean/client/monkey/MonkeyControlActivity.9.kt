package com.bean.client.monkey

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.session.MonkeyStressSessionGuard
import com.bean.client.data.session.SessionRepository
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.me.R
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.shell.ui.showBeanAppListDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : AppCompatActivity() {

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var authApi: AuthApiService

    private lateinit var binding: ActivityMonkeyControlBinding

    private var selectedDiagnosticRangeIndex = 0

    private val packageNameForTarget = "com.bean.client"

    private fun confirmClearAnonymousSession() {
        // The clear endpoint is used only against the PRE environment.
        if (EnvironmentRepository.getEnvironment(this) != AppEnvironment.PRE) {
            renderEnv()
            setStatus("请先切换到预发环境再清理匿名录音 Session。")
            BeanToast.makeText(this, "该清理接口仅用于预发环境", Toast.LENGTH_SHORT).show()
            return
        }
        val deviceId = currentDeviceId()
        if (deviceId.isBlank()) {
            renderDeviceIds()
            setStatus("DeviceID 暂未获取，无法清理匿名录音 Session。")
            return
        }
        showBeanAppActionDialog(
            title = "清理匿名录音 Session",
            message = "将使用当前 DeviceID 调用预发环境清理接口：${deviceId.takeLast(8)}",
            buttons = listOf(
                BeanAppDialogButton("取消", BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton(
                    "清理",
                    BeanAppDialogButtonRole.Destructive,
                ) { clearAnonymousSession(deviceId) },
            ),
        )
    }

    private fun clearAnonymousSession(deviceId: String) {
        lifecycleScope.launch {
            // The button stays disabled until the request ends, so taps cannot start overlapping
            // clear calls.
            binding.buttonClearAnonymousSession.isEnabled = false
            setStatus("正在清理匿名录音 Session...")
            runCatching {
                withContext(Dispatchers.IO) {
                    ensureAnonymousClearToken(deviceId)
                    authApi.clearAnonymousSession(deviceId)
                }
            }.onSuccess { response ->
                val count = response.entity
                    ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
                    ?.asInt
                    ?.let { "，清理数量：$it" }
                    .orEmpty()
                val message = "匿名录音 Session 已清理$count"
                setStatus(
                    buildString {
                        append(message)
                        append("（DeviceID 后8位：")
                        append(deviceId.takeLast(8))
                        append("）")
                    }
                )
                BeanToast.makeText(this@MonkeyControlActivity, message, Toast.LENGTH_SHORT).show()
            }.onFailure { error ->
                if (error is CancellationException) return@launch
                // A null or blank error message falls back to "unknown".
                val reason = error.message?.takeIf { it.isNotBlank() } ?: "unknown"
                RecordingDiagnosticLogger.e(
                    "MonkeyControl",
                    "event=anonymous_session_clear_failed deviceIdTail=${deviceId.takeLast(8)} message=$reason",
                    error,
                )
                setStatus("清理匿名录音 Session 失败：$reason")
                BeanToast.makeText(this@MonkeyControlActivity, "清理失败：$reason", Toast.LENGTH_LONG).show()
            }
            binding.buttonClearAnonymousSession.isEnabled = true
        }
    }

    // Requests and installs a temporary token when no session token is available yet.
    private suspend fun ensureAnonymousClearToken(deviceId: String) {
        // A temporary token is fetched only when neither a stored session token nor a non-blank
        // in-memory token exists.
        if (sessionRepository.hasStoredToken()) return
        if (!AuthTokenHolder.get().isNullOrBlank()) return

        val response = authApi.temporaryToken()
        // The request counts as accepted when the success flag is true or the code is "10000" or
        // "200".
        val success = response.success == true ||
            response.code == "10000" ||
            response.code == "200"
        if (!success) {
            throw IllegalStateException(response.message ?: response.msg ?: response.code ?: "temporary token rejected")
        }
        // The token may sit at the top level or under entity or data. The first non-null field
        // wins.
        val token = response.accessToken
            ?: response.token
            ?: response.entity?.accessToken
            ?: response.entity?.token
            ?: response.data?.accessToken
            ?: response.data?.token
        if (token.isNullOrBlank()) {
            throw IllegalStateException("temporary token missing")
        }
        sessionRepository.installTemporaryAccessToken(token)
        RecordingDiagnosticLogger.i(
            "MonkeyControl",
            "event=anonymous_session_clear_temporary_token_ready deviceIdTail=${deviceId.takeLast(8)} tokenChars=${token.length}",
        )
    }

    private fun switchEnv(target: AppEnvironment) {
        if (MonkeyStressSessionGuard.isSessionClearBlocked(this)) {
            MonkeyStressSessionGuard.logSessionClearBlocked(this, "monkey_control_env_switch")
            setStatus("Monkey 压测期间禁止退出登录。")
            return
        }
        // Choosing the current environment returns before the session is cleared.
        if (EnvironmentRepository.getEnvironment(this) == target) {
            renderEnv()
            setStatus("当前已经是${displayName(target)}环境。")
            return
        }
        EnvironmentRepository.setEnvironment(this, target)
        renderEnv()
        lifecycleScope.launch {
            // clearSession returns false when the stress guard refuses to clear the session.
            if (!SessionRepository(this@MonkeyControlActivity).clearSession("monkey_control_env_switch")) {
                setStatus("Monkey 压测期间禁止退出登录。")
                return@launch
            }
            BeanToast.makeText(this@MonkeyControlActivity, R.string.debug_env_switched_relogin, Toast.LENGTH_SHORT).show()
            setStatus("已切换到${displayName(target)}环境，请重新登录。")
        }
    }

    private fun pickDiagnosticTimeRange() {
        showBeanAppListDialog(
            title = "选择导出时间范围",
            items = TIME_RANGE_LABELS.toList(),
            selectedIndex = selectedDiagnosticRangeIndex,
            cancelText = "取消",
        ) { index ->
            selectedDiagnosticRangeIndex = index
            // Picking a range starts the export right away.
            exportDiagnosticLogs()
        }
    }

    private fun exportDiagnosticLogs() {
        val currentPath = RecordingDiagnosticLogger.currentFilePath()
        if (currentPath == null) {
            showNoLogsHint()
            return
        }
        val currentFile = File(currentPath)
        // A missing or empty log file shows the hint instead of sharing.
        if (!currentFile.exists() || currentFile.length() == 0L) {
            showNoLogsHint()
            return
        }

        // The selected index reads both arrays, so it must stay within TIME_RANGE_LABELS and
        // TIME_RANGE_MS. Long.MAX_VALUE means the whole current file is shared unfiltered.
        val rangeMs = TIME_RANGE_MS[selectedDiagnosticRangeIndex]
        val fileToShare = if (rangeMs == Long.MAX_VALUE) {
            currentFile
        } else {
            createFilteredLog(currentFile, rangeMs)
        }

        // getUriForFile throws if no FileProvider is declared with this authority.
        val uri = FileProvider.getUriForFile(
            this,
            "${packageNameForTarget}.fileprovider",
            fileToShare,
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "导出诊断日志"))
        setStatus("已准备导出诊断日志：${TIME_RANGE_LABELS[selectedDiagnosticRangeIndex]}")
    }

    companion object {
        private val TIME_RANGE_LABELS = arrayOf("最近一小时", "最近6小时", "最近24小时", "全部")
        /**
         * This array must keep the same length and order as TIME_RANGE_LABELS. For example, index
         * 1 is 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        private val TIME_RANGE_MS = longArrayOf(
            60L * 60 * 1000,         // 1小时
            6L * 60 * 60 * 1000,     // 6小时
            24L * 60 * 60 * 1000,    // 24小时
            Long.MAX_VALUE,          // 全部
        )
    }
}
