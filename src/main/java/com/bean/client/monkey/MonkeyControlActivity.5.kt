package com.bean.client.monkey

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bean.client.BuildConfig
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingDebugAudioSettings
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMonkeyControlBinding

    @Inject
    lateinit var backendAutomationProbe: BackendAutomationProbe

    @Inject
    lateinit var realtimeRecordingE2eProbe: RealtimeRecordingE2eProbe

    private var coreAutomationJob: Job? = null
    private var recordingAudioExportJob: Job? = null
    private var latestCoreAutomationReport: CoreAutomationReport? = null
    private val packageNameForTarget = BuildConfig.APPLICATION_ID

    private fun startCommand(): String {
        // The seed is in seconds since the epoch and is written into the command so the run can be
        // reproduced.
        val seed = System.currentTimeMillis() / 1000
        return listOf(
            "scripts/run_monkey_stress.sh",
            "--skip-build",
            "--skip-install",
            "--runner",
            "in-app",
            "--events",
            "100000",
            "--throttle",
            "50",
            "--seed",
            seed.toString(),
            "--continue-on-fault"
        ).joinToString(" ")
    }

    private fun formatBytes(bytes: Long): String {
        // Sizes of at least 1 MiB print with one decimal, so 1572864 gives "1.5 MB". Smaller sizes
        // print whole KiB, so 524288 gives "512 KB".
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        return if (mb >= 1.0) {
            String.format(Locale.US, "%.1f MB", mb)
        } else {
            String.format(Locale.US, "%.0f KB", bytes.toDouble() / 1024.0)
        }
    }

    private fun exportBundle() {
        val file = createExportFile()
        // The authority must match a FileProvider declared as "<applicationId>.fileprovider", and
        // its paths must cover cacheDir, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            this,
            "$packageNameForTarget.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Bean Monkey stress diagnostics")
            // Without this flag the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "导出压测诊断"))
        setStatus("已生成诊断文件：${file.name}")
    }

    private fun createExportFile(): File {
        val dir = File(cacheDir, "monkey_exports").apply { mkdirs() }
        // The name only has one-second resolution, so two exports in the same second write to the
        // same file.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .format(Date())
        val output = File(dir, "bean-stress-diagnostics-$timestamp.txt")
        val latestLog = InAppStressRunner.latestLog()
        val recordingLogPath = RecordingDiagnosticLogger.currentFilePath()
        // The recording log is attached only if its path is set, the file exists and it is not
        // empty.
        val recordingLog = recordingLogPath
            ?.let(::File)
            ?.takeIf { it.exists() && it.length() > 0L }
        val body = buildString {
            appendLine("Bean Stress Diagnostics")
            appendLine("GeneratedAt=${SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date())}")
            appendLine("Package=$packageNameForTarget")
            appendLine("AppVersion=1.0.0 (153)")
            appendLine("Device=${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android=${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}")
            appendLine("InAppStressRunning=${InAppStressRunner.isRunning()}")
            appendLine("ContainmentPolicy=stay_inside_app")
            appendLine()
            appendLine("AdbFallbackStartCommand:")
            appendLine(adbFallbackStartCommand())
            appendLine()
            appendLine("AdbUnifiedExportCommand:")
            appendLine(adbUnifiedExportCommand())
            appendLine()
            appendLine("Notes:")
            appendLine("- 开始/停止压测按钮执行的是 debug 包内应用内压测，不依赖 adb 注入权限。")
            appendLine("- 应用内压测只向当前 App 窗口安全区域派发随机 tap/swipe，不主动发送 HOME、AppSwitch、系统键或任意系统事件。")
            appendLine("- 检测到跳出 App、进入后台或进程被杀后重启，会写入 in_app_stress 和 recording_diagnostics。")
            appendLine("- adb fallback 会生成 reports/monkey/*/bean-stress-diagnostics.txt，包含后台、进程退出、exit-info、logcat 和录音诊断线索。")
            latestLog?.let {
                appendLine()
                appendLine("LatestInAppStressLog=${it.absolutePath}")
                appendLine()
                appendLine("LatestInAppStressLogContent:")
                // The whole in-app log is read into memory. The recording log below is limited to
                // its last 400 lines.
                appendLine(it.readText())
            }
            recordingLog?.let {
                appendLine()
                appendLine("RecordingDiagnosticLog=${it.absolutePath}")
                appendLine()
                appendLine("RecordingDiagnosticLogTail:")
                appendLine(it.readLines().takeLast(400).joinToString("\n"))
            }
        }
        output.writeText(body)
        return output
    }

    private fun runCoreAutomationTests() {
        // Cancelling the earlier run stops it from overwriting the results of this run. Clearing
        // the report means an export started mid-run builds a fresh report instead of reusing an
        // old one.
        coreAutomationJob?.cancel()
        latestCoreAutomationReport = null
        val startedAt = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        binding.textCoreTestResults.text =
            "执行中...\n开始时间：$startedAt\n正在刷新本次测试结果"
        setStatus("核心功能自动化测试执行中...")
        coreAutomationJob = lifecycleScope.launch {
            // Local cases run on Dispatchers.Default, then the backend and realtime probes run one
            // after another in this coroutine. Final case order is local, backend, then realtime.
            val localReport = withContext(Dispatchers.Default) { CoreAutomationTestRunner.run() }
            val backendCases = backendAutomationProbe.run()
            val realtimeCase = realtimeRecordingE2eProbe.run()
            val report = localReport.withAdditionalCases(
                buildList {
                    addAll(backendCases)
                    addAll(realtimeCase)
                }
            )
            latestCoreAutomationReport = report
            binding.textCoreTestResults.text = report.toDisplayText()
            setStatus(
                if (report.passed) {
                    "核心功能自动化测试通过：${report.passedCount}/${report.cases.size}"
                } else {
                    "核心功能自动化测试失败：${report.passedCount}/${report.cases.size}"
                }
            )
        }
    }

    private fun exportCoreAutomationReport() {
        // With no stored report, only the local runner is used. It runs synchronously on the
        // calling thread, so backend and realtime probe cases are absent from this export.
        val report = latestCoreAutomationReport ?: run {
            CoreAutomationTestRunner.run().also {
                latestCoreAutomationReport = it
                binding.textCoreTestResults.text = it.toDisplayText()
            }
        }
        val dir = File(cacheDir, "core_test_exports").apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(dir, "bean_core_automation_$timestamp.txt")
        file.writeText(report.toExportText())
        val uri = FileProvider.getUriForFile(
            this,
            "$packageNameForTarget.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Bean core automation test report")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "导出核心测试报告"))
        setStatus("已生成核心测试报告：${file.name}")
    }

    private fun exportRecordingAudio() {
        if (!RecordingDebugAudioSettings.isKeepRecordingFilesEnabled(this)) {
            setStatus("请先打开「记录录音文件」，完成一次录音后再导出。")
            return
        }

        // Only a job that is still active blocks a new export. A finished or cancelled job is
        // replaced.
        recordingAudioExportJob?.let { active ->
            if (active.isActive) {
                setStatus("录音文件正在打包中，请稍候。")
                return
            }
        }

        recordingAudioExportJob = lifecycleScope.launch {
            // The button stays disabled while packaging, which keeps a second tap from starting a
            // parallel export.
            binding.buttonExportRecordingAudio.isEnabled = false
            setStatus("正在后台打包录音文件...")

            // runCatching also catches CancellationException, so onFailure has to check for it
            // before treating the throwable as an export error.
            runCatching {
                withContext(Dispatchers.IO) {
                    packageRecordingAudio(this@MonkeyControlActivity)
                }
            }.onSuccess { output ->
                val uri = FileProvider.getUriForFile(
                    this@MonkeyControlActivity,
                    "$packageNameForTarget.fileprovider",
                    output
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/zip"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, "Bean recording audio files")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(intent, "导出录音文件"))
                setStatus("已生成录音文件包：${output.name}")
            }.onFailure { throwable ->
                // A cancelled export ends the job without touching the UI.
                if (throwable is CancellationException) {
                    return@launch
                }
                val message = throwable.message?.takeIf { it.isNotBlank() } ?: "unknown"
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=recording_audio_export_failed message=$message",
                    throwable
                )
                // A failure whose message is exactly "no_recording_audio_files" gets its own
                // status text. Every other message is shown as it is.
                setStatus(
                    if (message == "no_recording_audio_files") {
                        "暂无可导出的录音文件。"
                    } else {
                        "录音文件导出失败：$message"
                    }
                )
            }

            binding.buttonExportRecordingAudio.isEnabled = true
            recordingAudioExportJob = null
        }
    }

    companion object {
        private const val TAG = "MonkeyControl"
    }
}
