package com.bean.client.monkey

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bean.client.audio.infra.RecordingAudioEffectSupport
import com.bean.client.audio.infra.RecordingSpeechEnhancementAvailability
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.infra.RecordingDurationLimitSettings
import com.bean.client.upload.api.RecordingDebugAudioSettings
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : Hilt_MonkeyControlActivity() {

    private lateinit var binding: ActivityMonkeyControlBinding
    private var importedWavFile: File? = null

    private val importWavLauncher =
        registerForActivityResult(
            ActivityResultContracts.OpenDocument(),
        ) { uri ->
            if (uri != null) {
                importWavFile(uri)
            } else {
                // Cancelling the picker keeps the earlier selection and just redraws it.
                renderImportedWavFile()
            }
        }

    private fun renderRecordingAudioDebug() {
        binding.switchKeepRecordingFiles.isChecked =
            RecordingDebugAudioSettings.isKeepRecordingFilesEnabled(this)
        binding.switchVoiceDetection.isChecked =
            RecordingDebugAudioSettings.isVoiceDetectionEnabled(this)
        binding.switchStopTranscriptEvery60s.isChecked =
            RecordingDebugAudioSettings.isStopTranscriptEvery60sEnabled(this)
        binding.switchSystemSpeechEnhancement.isChecked =
            RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(this)
        binding.switchSoftwareSpeechEnhancement.isChecked =
            RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(this)
        renderSystemSpeechEnhancementStatus()
        binding.textAdbExportRecordingAudio.text =
            "adb 导出方式：\n${recordingAudioAdbExportCommand()}"
        renderImportedWavFile()
    }

    private fun renderRecordingDurationLimit() {
        val configuredMinutes = RecordingDurationLimitSettings.configuredMinutes(this)
        // Null means no override, so the field stays empty and the hint shows the 120-minute
        // default.
        binding.inputRecordingLimitMinutes.setText(configuredMinutes?.toString() ?: "")
        renderRecordingDurationLimitHint(configuredMinutes)
    }

    private fun saveRecordingDurationLimit(rawValue: CharSequence) {
        when (val input = parseRecordingLimitMinutesInput(rawValue)) {
            RecordingLimitMinutesInput.Default -> {
                binding.inputRecordingLimitMinutes.error = null
                RecordingDurationLimitSettings.setConfiguredMinutes(this, null)
                renderRecordingDurationLimitHint(null)
            }
            is RecordingLimitMinutesInput.Configured -> {
                binding.inputRecordingLimitMinutes.error = null
                RecordingDurationLimitSettings.setConfiguredMinutes(this, input.minutes)
                renderRecordingDurationLimitHint(input.minutes)
            }
            RecordingLimitMinutesInput.Invalid -> {
                binding.inputRecordingLimitMinutes.error = "请输入大于 0 的整数分钟"
                // Invalid input leaves the stored limit unchanged, and the hint keeps showing it.
                renderRecordingDurationLimitHint(RecordingDurationLimitSettings.configuredMinutes(this))
            }
        }
    }

    private fun renderRecordingDurationLimitHint(configuredMinutes: Long?) {
        binding.textRecordingLimitMinutesHint.text =
            if (configuredMinutes == null) {
                "下一次录音使用默认上限：120 分钟（2 小时）"
            } else {
                "下一次录音上限：${configuredMinutes} 分钟"
            }
    }

    /**
     * Returns the queried availability so a caller can reuse it without querying again.
     */
    private fun renderSystemSpeechEnhancementStatus(): RecordingSpeechEnhancementAvailability {
        val availability = RecordingAudioEffectSupport.querySpeechEnhancementAvailability()
        binding.textSystemSpeechEnhancementStatus.text =
            "系统能力：NS ${supportText(availability.noiseSuppressor.available)}，AGC ${supportText(availability.automaticGainControl.available)}"
        return availability
    }

    private fun systemSpeechEnhancementSwitchMessage(
        checked: Boolean,
        availability: RecordingSpeechEnhancementAvailability,
    ): String {
        // Order matters: unchecked wins over availability, and allAvailable must be tested before
        // partialAvailable.
        return when {
            !checked -> "已关闭系统降噪和自动增益；后续音频采集不做该处理。"
            availability.allAvailable -> "已开启系统降噪和自动增益；后续音频采集会启用 NS/AGC。"
            availability.partialAvailable -> {
                val missing =
                    listOfNotNull(
                        "NS".takeIf { !availability.noiseSuppressor.available },
                        "AGC".takeIf { !availability.automaticGainControl.available },
                    ).joinToString("、")
                "已开启系统音频增强，但当前设备不支持 $missing；后续录音只会启用可用项。"
            }
            else -> "当前设备不支持系统 NS/AGC；开关已保存，但后续录音不会启用系统降噪或自动增益。"
        }
    }

    private fun supportText(supported: Boolean): String {
        return if (supported) "可用" else "不可用"
    }

    private fun renderImportedWavFile() {
        // The cached copy may be gone or truncated since import. Only an existing file larger than
        // the 44-byte header counts as selected.
        val file = importedWavFile?.takeIf { it.isFile && it.length() > WAV_HEADER_BYTES }
        binding.textImportedWavFile.text =
            if (file == null) {
                "未选择 WAV 文件"
            } else {
                // If the duration cannot be read, the suffix is dropped and only name and size are
                // shown.
                val duration = wavDurationSeconds(file)?.let(::formatWholeSeconds).orEmpty()
                val durationSuffix = if (duration.isBlank()) "" else "，时长 $duration"
                "已选择：${file.name}（${formatBytes(file.length())}$durationSuffix）"
            }
    }

    /**
     * The broad types let files labelled other than WAV be picked. Content is checked after
     * copying, not by type.
     */
    private fun pickWavFile() {
        importWavLauncher.launch(
            arrayOf(
                "audio/wav",
                "audio/x-wav",
                "audio/*",
                "application/octet-stream",
            ),
        )
    }

    private fun importWavFile(uri: Uri) {
        lifecycleScope.launch {
            // Disabled while copying so a second import cannot start over the first.
            binding.buttonImportWavFile.isEnabled = false
            setStatus("正在导入 WAV 文件...")
            runCatching {
                withContext(Dispatchers.IO) { copyImportedWavToCache(uri) }
            }.onSuccess { file ->
                importedWavFile = file
                renderImportedWavFile()
                setStatus("已导入 WAV 文件：${file.name}")
            }.onFailure {
                // The exception message doubles as a result code: "not_wav" and "empty_wav" come
                // from copyImportedWavToCache and get their own status text. Any other or blank
                // message is shown raw, with blank becoming "unknown".
                val message = it.message.orEmpty().ifBlank { "unknown" }
                RecordingDiagnosticLogger.e(
                    "MonkeyControl",
                    "event=debug_wav_import_failed message=$message",
                    it,
                )
                setStatus(
                    when (message) {
                        "not_wav" -> "请选择标准 WAV 文件。"
                        "empty_wav" -> "WAV 文件为空。"
                        else -> "导入 WAV 文件失败：$message"
                    },
                )
            }
            // Reached after success and failure alike, because runCatching absorbs the exception,
            // so the button is never left disabled.
            binding.buttonImportWavFile.isEnabled = true
        }
    }

    private fun copyImportedWavToCache(uri: Uri): File {
        val displayName = queryDisplayName(uri)
        // A missing or blank display name falls back to "imported.wav".
        val safeName = displayName?.takeIf { it.isNotBlank() }?.let(::safeImportFileName)
            ?: DEFAULT_IMPORTED_WAV_FILE_NAME
        val targetDir = File(cacheDir, IMPORTED_WAV_CACHE_DIR_NAME).apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The second-resolution timestamp keeps repeated imports of the same name apart. Two
        // imports of one name within the same second still share a path and the later one
        // overwrites.
        val target = File(targetDir, "${timestamp}_${safeName}")
        // A null stream surfaces as "open_input_failed" through the generic failure text.
        val input = contentResolver.openInputStream(uri) ?: throw IOException("open_input_failed")
        input.use {
            target.outputStream().buffered().use { output -> input.copyTo(output, 131072) }
        }
        // The size check runs before the format check, so a copy with only a header, or less,
        // reports "empty_wav" rather than "not_wav". A rejected copy is deleted so the cache keeps
        // only accepted imports.
        if (target.length() <= WAV_HEADER_BYTES) {
            target.runCatching { delete() }
            error("empty_wav")
        }
        if (!isWavFile(target)) {
            target.runCatching { delete() }
            error("not_wav")
        }
        return target
    }

    private fun queryDisplayName(uri: Uri): String? =
        runCatching {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (!cursor.moveToFirst()) return@use null
                    cursor.getString(0)
                }
        }.getOrNull()

    companion object {
        // Size of the canonical RIFF/WAVE header: 12 RIFF + 24 fmt + 8 data chunk header bytes.
        private const val WAV_HEADER_BYTES = 44L
        private const val IMPORTED_WAV_CACHE_DIR_NAME = "imported_wav_transcription"
        private const val DEFAULT_IMPORTED_WAV_FILE_NAME = "imported.wav"
    }
}
