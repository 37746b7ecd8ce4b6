package com.bean.client.monkey

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.AliyunApmInitializer
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MonkeyControlActivity : ComponentActivity() {
    companion object

    private data class StoredZipFile(
        val file: File,
        val relativePath: String,
        val size: Long,
        val crc: Long
    )

    private val packageNameForTarget = "com.bean.client"

    private fun createFilteredLog(src: File, rangeMs: Long): File {
        // With rangeMs = 3_600_000, only entries from the last hour are kept.
        val cutoff = System.currentTimeMillis() - rangeMs
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val dir = File(cacheDir, "log_export")
        dir.mkdirs()
        val dst = File(dir, "diagnostics_${Date().time}.log")
        // Lines without a timestamp follow the keep/drop decision of the last timestamped line.
        var keepCurrent = false
        BufferedWriter(OutputStreamWriter(FileOutputStream(dst), Charsets.UTF_8)).use { w ->
            BufferedReader(InputStreamReader(FileInputStream(src), Charsets.UTF_8)).use { r ->
                r.forEachLine { line ->
                    val ts = try { fmt.parse(line.take(23))?.time ?: -1L } catch (_: Throwable) { -1L }
                    // Only a line that starts with a full 23-character "yyyy-MM-dd HH:mm:ss.SSS"
                    // prefix counts as timestamped. It is read in the device's default time zone
                    // before being compared with the epoch-millisecond cutoff.
                    if (ts >= 0) {
                        // The decision is reset on every timestamped line, so an untimestamped
                        // line that follows, such as a stack trace, is kept or dropped together
                        // with its entry.
                        keepCurrent = ts >= cutoff
                        if (keepCurrent) { w.write(line); w.newLine() }
                    } else if (keepCurrent) {
                        w.write(line)
                        w.newLine()
                    }
                }
            }
        }
        return dst
    }

    private fun showNoLogsHint() {
        showBeanAppActionDialog(
            message = "暂无诊断日志",
            buttons = listOf(
                BeanAppDialogButton("好的")
            )
        )
    }

    private fun confirmApmInitializationCheck() {
        showBeanAppActionDialog(
            title = "验证 APM 初始化",
            message = "将启动阿里云 EMAS/APM 初始化检查，不会触发崩溃。",
            buttons = listOf(
                BeanAppDialogButton("取消", BeanAppDialogButtonRole.Cancel),
                BeanAppDialogButton("验证") {
                    verifyApmInitialization()
                }
            )
        )
    }

    private fun verifyApmInitialization() {
        // The status and toast run only after startAfterPrivacyConsent returns. They are skipped
        // if the activity's scope is cancelled first.
        lifecycleScope.launch {
            val userId = SessionRepository(applicationContext).currentUserIdForGatewayHeader()
            AliyunApmInitializer.startAfterPrivacyConsent(applicationContext, userId)
            setStatus("已执行 APM 初始化检查，请在日志中查看 AliyunApmInitializer 输出。")
            BeanToast.makeText(this@MonkeyControlActivity, "APM 初始化检查已执行", Toast.LENGTH_SHORT).show()
        }
    }

    private fun adbFallbackStartCommand(): String = startCommand()

    private fun adbUnifiedExportCommand(): String {
        val pkg = packageNameForTarget
        // The single quotes make the device shell run every step. The trailing redirect sits
        // outside them, so the file is written on the host. 2>/dev/null keeps missing log files
        // from adding error text between the section markers.
        return "adb exec-out sh -c " +
            "'echo \"===== in_app_stress =====\"; " +
            "run-as $pkg sh -c \"cat cache/in_app_stress/*.log 2>/dev/null\"; " +
            "echo \"===== recording_diagnostics =====\"; " +
            "run-as $pkg sh -c \"cat files/recording_diagnostics/recording_diagnostics.log* 2>/dev/null\"; " +
            "echo \"===== logcat =====\"; " +
            "logcat -d -v threadtime -b main -b system -b crash -b events; " +
            "echo \"===== exit-info =====\"; " +
            "dumpsys activity exit-info $pkg' " +
            "> bean-stress-diagnostics.txt"
    }

    private fun recordingAudioDir(): File {
        return File(filesDir, "recording_volc_pcm")
    }

    private fun latestRecordingAudioFile(): File? {
        val root = recordingAudioDir()
        if (!root.isDirectory) return null
        // This searches every subdirectory and returns the newest non-empty capture. It returns
        // null when there is none.
        return root.walkTopDown()
            .filter { it.isFile && it.name == "capture_s16le.pcm" && it.length() > 0L }
            .maxByOrNull { it.lastModified() }
    }

    private fun recordingAudioAdbExportCommand(): String {
        // tar writes the archive to stdout, and exec-out passes those bytes through unaltered, so
        // the host file is a valid tar.
        return "adb exec-out run-as $packageNameForTarget tar -C files/recording_volc_pcm -cf - . > bean-recording-audio.tar"
    }

    private fun AppEnvironment.displayName(): String {
        // Because the when is used as an expression, adding an AppEnvironment value stops
        // compilation until a name is given here.
        return when (this) {
            AppEnvironment.PRE -> "预发"
            AppEnvironment.PROD -> "生产"
        }
    }

}
