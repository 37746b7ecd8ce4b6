package com.bean.client.monkey

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.push.AliyunPushInitializer
import com.ut.device.UTDevice
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMonkeyControlBinding
    private val packageNameForTarget: String = ""

    private var currentUid: String = ""
    private var tracieJob: Job? = null
    private var recordingAudioPlaybackJob: Job? = null
    private var recordingAudioTrack: AudioTrack? = null

    private fun createRecordingAudioExport(): File {
        val sourceDir = recordingAudioDir()
        // Empty files are skipped, and sorting by path gives a fixed entry order.
        val files = sourceDir
            .walkTopDown()
            .filter { it.isFile && it.length() > 0L }
            .sortedBy { it.absolutePath }
            .map { file ->
                val size = file.length()
                // The size is read once and the CRC covers only that many bytes, so the entry
                // header matches the data even if the file grows before it is copied.
                StoredZipFile(
                    file,
                    file.relativeTo(sourceDir).invariantSeparatorsPath,
                    size,
                    file.crc32(size)
                )
            }
            .toList()
        // An empty directory, or one with only empty files, throws IllegalStateException with this
        // message.
        check(files.isNotEmpty()) { "no_recording_audio_files" }
        val exportDir = File(cacheDir, RECORDING_AUDIO_EXPORT_DIR).apply { mkdirs() }
        // Second resolution: two exports in the same second write to the same file name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val output = File(exportDir, "bean-recording-audio-$timestamp.zip")
        ZipOutputStream(output.outputStream().buffered()).use { zip ->
            val buffer = ByteArray(64 * 1024)
            files.forEach { storedFile ->
                zip.putNextEntry(storedEntry(storedFile.relativePath, storedFile.size, storedFile.crc))
                storedFile.file.inputStream().buffered().use { input ->
                    copyExactly(input, zip, storedFile.size, buffer)
                }
                zip.closeEntry()
            }
            val readme = buildString {
                appendLine("Bean debug recording audio export")
                appendLine("GeneratedAt=${SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date())}")
                appendLine("Package=$packageNameForTarget")
                appendLine("Files=${files.size}")
                appendLine("Source=files/$RECORDING_AUDIO_DIR/")
                appendLine("Format=raw PCM s16le mono 16kHz")
                appendLine("ZipMethod=stored_no_compression")
                appendLine()
                appendLine("ADB:")
                appendLine(recordingAudioAdbExportCommand())
            }.toByteArray(Charsets.UTF_8)
            // The README is also stored uncompressed, with size and CRC taken from its in-memory
            // bytes.
            zip.putNextEntry(storedEntry("README.txt", readme.size.toLong(), readme.crc32()))
            zip.write(readme)
            zip.closeEntry()
        }
        return output
    }

    // Stored (uncompressed) entries need size and CRC set before any data is written.
    private fun storedEntry(
        name: String,
        size: Long,
        crc: Long
    ): ZipEntry {
        return ZipEntry(name).apply {
            method = ZipEntry.STORED
            // The parameter shadows the property, so this. is needed to set the entry's size and
            // crc.
            this.size = size
            compressedSize = size
            this.crc = crc
        }
    }

    /**
     * Reads at most maxBytes and stops early at end of file, so a file shorter than maxBytes gives
     * a CRC over fewer bytes.
     */
    private fun File.crc32(maxBytes: Long): Long {
        val crc = CRC32()
        val buffer = ByteArray(64 * 1024)
        inputStream().buffered().use { input ->
            var remaining = maxBytes
            while (remaining > 0L) {
                // At most 65536, so the Int conversion cannot overflow.
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                if (read <= 0) break
                crc.update(buffer, 0, read)
                remaining -= read.toLong()
            }
        }
        return crc.value
    }

    private fun ByteArray.crc32(): Long {
        val crc = CRC32()
        crc.update(this)
        return crc.value
    }

    // Copies exactly the number of bytes the entry header announced; a shorter file means it changed meanwhile.
    private fun copyExactly(
        input: InputStream,
        output: OutputStream,
        bytes: Long,
        buffer: ByteArray
    ) {
        var remaining = bytes
        while (remaining > 0L) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            // read returns -1 at end of stream, so a file that shrank since its size was taken
            // throws here instead of writing an entry shorter than its header; use still closes
            // the zip.
            check(read > 0) { "recording_audio_file_changed_during_export" }
            output.write(buffer, 0, read)
            remaining -= read.toLong()
        }
    }

    private fun toggleRecordingAudioPlayback() {
        if (recordingAudioPlaybackJob?.isActive == true) {
            stopRecordingAudioPlayback("已停止播放录音文件。")
        } else {
            playLatestRecordingAudio()
        }
    }

    private fun playLatestRecordingAudio() {
        val file = latestRecordingAudioFile()
        if (file == null) {
            setStatus("暂无可播放的录音文件。")
            return
        }
        // Matches the format stated in the export README: raw PCM s16le, mono, 16 kHz.
        val sampleRate = 16_000
        val channelConfig = AudioFormat.CHANNEL_OUT_MONO
        val encoding = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding)
        if (minBufferSize <= 0) {
            setStatus("无法初始化录音播放。")
            return
        }
        // At 16 kHz mono 16-bit the stream is 32000 bytes per second, so 16 KiB holds about half a
        // second of audio.
        val bufferSize = maxOf(minBufferSize, 16 * 1024)
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelConfig)
                    .setEncoding(encoding)
                    .build()
            )
            .setBufferSizeInBytes(bufferSize)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        // The builder can return an uninitialized track; it is released here because it is never
        // stored.
        if (track.state != AudioTrack.STATE_INITIALIZED) {
            track.release()
            setStatus("无法初始化录音播放。")
            return
        }
        // Stored before the job starts so that stopRecordingAudioPlayback can release it.
        recordingAudioTrack = track
        binding.buttonPlayRecordingAudio.text = "停止播放录音文件"
        setStatus("正在播放录音文件：${file.parentFile?.name.orEmpty()}/${file.name}")
        recordingAudioPlaybackJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                track.play()
                file.inputStream().buffered().use { input ->
                    val buffer = ByteArray(bufferSize)
                    // Cancellation is cooperative; these isActive checks are where the loop
                    // notices it between reads and writes.
                    while (isActive) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        var offset = 0
                        while (offset < read && isActive) {
                            val written = track.write(buffer, offset, read - offset)
                            // A non-positive result gives up on the rest of this chunk; the outer
                            // loop then reads the next one.
                            if (written <= 0) break
                            offset += written
                        }
                    }
                }
                // Only a run that was not cancelled reports completion; a cancel comes from
                // stopRecordingAudioPlayback, which has already reset the button and status.
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        // The name shown is looked up again here, on the main thread, not taken
                        // from the file that was played.
                        val current = latestRecordingAudioFile()
                        stopRecordingAudioPlayback("录音文件播放完成：${current?.name.orEmpty()}")
                    }
                }
            } catch (exc: Exception) {
                withContext(Dispatchers.Main) {
                    stopRecordingAudioPlayback("录音播放异常：${MonkeyDebugMessages.throwable(exc)}")
                }
            }
        }
    }

    /**
     * With no job or track running, this only resets the button label and, if a message is given,
     * the status.
     */
    private fun stopRecordingAudioPlayback(message: String? = null) {
        recordingAudioPlaybackJob?.cancel()
        recordingAudioPlaybackJob = null
        recordingAudioTrack?.let { track ->
            runCatching { track.pause() }
            runCatching { track.flush() }
            runCatching { track.release() }
        }
        recordingAudioTrack = null
        binding.buttonPlayRecordingAudio.text = "播放录音文件"
        message?.let { setStatus(it) }
    }

    private fun setStatus(message: String) {
        binding.textStatus.text = message
    }

    private fun renderEnv() {
        val environment = EnvironmentRepository.getEnvironment(this)
        val label = when (environment) {
            AppEnvironment.PRE -> "预发"
            AppEnvironment.PROD -> "生产"
        }
        binding.textCurrentEnv.text = "当前环境：$label"
        binding.buttonEnvPre.text = MonkeyEnvironmentButtonLabels.pre(environment)
        binding.buttonEnvProd.text = MonkeyEnvironmentButtonLabels.prod(environment)
    }

    private fun renderDeviceIds() {
        binding.textDeviceIds.text = buildString {
            append("PushID=").append(currentPushId().ifBlank { "未获取" }).appendLine()
            append("DeviceID=").append(currentDeviceId().ifBlank { "未获取" }).appendLine()
            append("CMAS ID=").append(currentCmasId().ifBlank { "未获取" }).appendLine()
            append("UID=").append(currentUid.takeIf { it.isNotBlank() } ?: "未获取")
        }
    }

    private fun renderTracieStatus() {
        val session = TracieRemoteLogger.currentSession(this)
        val deviceEnabled = TracieRemoteLogger.isDeviceLoggingEnabled(this)
        if (binding.switchTracieDeviceUpload.isChecked != deviceEnabled) {
            binding.switchTracieDeviceUpload.isChecked = deviceEnabled
        }
        binding.textTracieStatus.text = buildString {
            if (session == null) {
                appendLine("未连接 Tracie 会话。扫码加入后可上传到当前会话。")
            } else {
                appendLine("已连接 Tracie 会话：${session.sessionId}")
                appendLine("会话日志自动上传，过期时间：${session.uploadTokenExpiresAt}")
            }
            append("设备日志上传：").append(if (deviceEnabled) "已开启" else "已关闭")
        }
        binding.buttonScanTracieQr.isEnabled = tracieJob?.isActive != true
        binding.buttonClearTracieSession.isEnabled = session != null
        // Test logs need a session or device upload, and no Tracie job may be running.
        binding.buttonSendTracieTestLog.isEnabled = (session != null || deviceEnabled) && tracieJob?.isActive != true
    }

    private fun setTracieDeviceUploadEnabled(enabled: Boolean) {
        TracieRemoteLogger.setDeviceLoggingEnabled(this, enabled)
        renderTracieStatus()
        setStatus(
            if (enabled) {
                "已开启上传日志到 Tracie；后续日志会自动发送到配置的 Tracie 服务。"
            } else {
                "已关闭上传日志到 Tracie；待发送日志已清空。"
            }
        )
    }


    private fun currentPushId(): String = AliyunPushInitializer.currentDeviceId()

    private fun currentDeviceId(): String = ClientContextProvider(applicationContext).newContext().deviceId.trim()

    /**
     * Any failure becomes an empty string, which renderDeviceIds shows as "未获取".
     */
    private fun currentCmasId(): String = runCatching { UTDevice.getUtdid(applicationContext).orEmpty().trim() }.getOrDefault("")

    companion object {
        private const val RECORDING_AUDIO_DIR = "recording_volc_pcm"
        private const val RECORDING_AUDIO_EXPORT_DIR = "recording_audio_exports"
    }
}
