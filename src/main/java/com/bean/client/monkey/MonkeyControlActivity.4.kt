package com.bean.client.monkey

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RecordingRepository
import com.bean.client.shell.ui.BeanToast
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.WavFileInfo
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : NoBottomNavActivity() {
    private lateinit var binding: ActivityMonkeyControlBinding

    @Inject
    lateinit var recordingRepository: RecordingRepository

    @Inject
    lateinit var recordingUploadRepository: RecordingUploadRepository

    private var importedWavFile: File? = null
    private var importedWavTranscriptionJob: Job? = null

    companion object

    private fun startImportedWavTranscription() {
        // A canonical WAV header is 44 bytes, so a file of 44 bytes or less holds no audio samples
        // and is rejected.
        val wavFile = importedWavFile?.takeIf { it.isFile && it.length() > 44L }
        if (wavFile == null) {
            setStatus("请先导入 WAV 文件。")
            BeanToast.makeText(this, "请先导入 WAV 文件", Toast.LENGTH_SHORT).show()
            return
        }
        // Blocks a second submission while the previous job is still preparing or uploading.
        if (importedWavTranscriptionJob?.isActive == true) {
            setStatus("导入文件正在转录提交中，请稍候。")
            BeanToast.makeText(this, "导入文件正在提交中", Toast.LENGTH_SHORT).show()
            return
        }
        importedWavTranscriptionJob = lifecycleScope.launch {
            binding.buttonStartImportedWavTranscription.isEnabled = false
            setStatus("正在创建录音任务...")
            val recordId = runCatching {
                withContext(Dispatchers.IO) { resolveImportedWavRecordId() }
            }.getOrElse { error ->
                val message = error.message?.takeIf { it.isNotBlank() } ?: "unknown"
                RecordingDiagnosticLogger.e(
                    "MonkeyControl",
                    "event=debug_imported_wav_prepare_failed file=${wavFile.name} bytes=${wavFile.length()} message=$message",
                    error
                )
                // The first key must match the exception message thrown in
                // resolveImportedWavRecordId; renaming either side sends that case to the generic
                // message.
                val userMessage = when (message) {
                    "active_realtime_recording_exists" -> "当前账号已有进行中实时录音，请先结束后再导入文件转录。"
                    "session_types_empty" -> "未获取到会话类型，无法创建录音任务。"
                    else -> "导入文件转录失败：$message"
                }
                setStatus(userMessage)
                BeanToast.makeText(this@MonkeyControlActivity, userMessage, Toast.LENGTH_LONG).show()
                binding.buttonStartImportedWavTranscription.isEnabled = true
                importedWavTranscriptionJob = null
                return@launch
            }
            setStatus("已创建录音任务，正在打开输出页面并后台上传：${recordId.takeLast(8)}")
            // The detail page opens before the upload finishes. The upload runs in this activity's
            // lifecycleScope, so it is cancelled if this activity is destroyed.
            recordingDetailLauncher.openRecordingDetail(
                this@MonkeyControlActivity,
                RecordingDetailRouteArgs(recordId, true)
            )
            runCatching {
                withContext(Dispatchers.IO) { uploadImportedWavForTranscription(recordId, wavFile) }
            }.onSuccess {
                RecordingDiagnosticLogger.i(
                    "MonkeyControl",
                    "event=debug_imported_wav_transcription_submitted recordId=${recordId.takeLast(8)} file=${wavFile.name}"
                )
                // Clear the selection only if the user has not imported a different file while
                // this upload ran.
                if (importedWavFile?.absolutePath == wavFile.absolutePath) {
                    importedWavFile = null
                    renderImportedWavFile()
                }
                setStatus("导入文件已提交转录：${recordId.takeLast(8)}")
            }.onFailure { error ->
                if (error is CancellationException) return@launch
                val message = error.message?.takeIf { it.isNotBlank() } ?: "unknown"
                RecordingDiagnosticLogger.e(
                    "MonkeyControl",
                    "event=debug_imported_wav_transcription_failed file=${wavFile.name} bytes=${wavFile.length()} message=$message",
                    error
                )
                val userMessage = "导入文件后台上传失败：$message"
                setStatus(userMessage)
                BeanToast.makeText(this@MonkeyControlActivity, userMessage, Toast.LENGTH_LONG).show()
            }
            binding.buttonStartImportedWavTranscription.isEnabled = true
            importedWavTranscriptionJob = null
        }
    }

    /**
     * Maps every character outside [a-zA-Z0-9._-] to an underscore, e.g. " my file (1) " becomes
     * "my_file__1_.wav".
     */
    private fun safeImportFileName(raw: String): String {
        val base = raw.trim()
            .replace(Regex("[^a-zA-Z0-9._-]"), "_")
            .ifBlank { "imported.wav" }
        return if (base.endsWith(".wav", ignoreCase = true)) base else "$base.wav"
    }

    private suspend fun resolveImportedWavRecordId(): String {
        val activeRecording = recordingRepository.fetchActiveRecording()
        // A non-realtime active recording is reused instead of creating a new record.
        if (activeRecording != null) {
            if (activeRecording.isRealtime) {
                throw IllegalStateException("active_realtime_recording_exists")
            }
            RecordingDiagnosticLogger.w(
                "MonkeyControl",
                "event=debug_imported_wav_reuse_active_record recordId=${activeRecording.recordId.takeLast(8)} sourceType=${activeRecording.sourceType?.ifBlank { "-" } ?: "-"}"
            )
            return activeRecording.recordId
        }
        // Falls back to session type 1 when the fetch fails or returns an empty list.
        val sessionTypeId = recordingRepository.fetchSessionTypes().getOrNull()?.firstOrNull()?.id
            ?: 1
        // This cast throws if the repository is not a ClassicRecordingPort, and that error
        // surfaces in the prepare-failed branch.
        val obtainResult = (recordingRepository as ClassicRecordingPort)
            .obtainRecordIdForRecording(sessionTypeId)
            .getOrThrow()
        RecordingDiagnosticLogger.i(
            "MonkeyControl",
            "event=debug_imported_wav_record_ready recordId=${obtainResult.recordId.takeLast(8)} reused=${obtainResult.reusedActiveSession} sessionTypeId=$sessionTypeId"
        )
        return obtainResult.recordId
    }

    private suspend fun uploadImportedWavForTranscription(recordId: String, wavFile: File) {
        val shortId = recordId.takeLast(8)
        // Duration is only logged here, and -1 means the header could not be read.
        val durationSeconds = wavDurationSeconds(wavFile)
        RecordingDiagnosticLogger.i(
            "MonkeyControl",
            "event=debug_imported_wav_transcription_start recordId=$shortId file=${wavFile.name} bytes=${wavFile.length()} duration=${durationSeconds ?: -1L}"
        )
        recordingUploadRepository.uploadAndComplete(recordId, wavFile).getOrThrow()
    }

    private fun isWavFile(file: File): Boolean {
        return WavFileInfo.isWav(file)
    }

    private fun wavDurationSeconds(file: File): Long? {
        return WavFileInfo.read(file)?.durationSeconds
    }

    /**
     * 3725 gives "1:02:05" and 65 gives "01:05"; hours appear only when non-zero.
     */
    private fun formatWholeSeconds(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
