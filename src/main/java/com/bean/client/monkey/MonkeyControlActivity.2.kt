package com.bean.client.monkey

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.shell.ui.BeanToast
import com.bean.client.upload.api.RecordingDebugAudioSettings
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MonkeyControlActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMonkeyControlBinding

    // Wires the screen's buttons, switches and text fields to their actions.
    private fun bindActions() {
        // start returns false when a run is already active, so a second tap only reports that the
        // run is in progress.
        binding.buttonStartStress.setOnClickListener {
            val message = if (
                InAppStressRunner.start(
                    context = this,
                )
            ) {
                "已开始应用内压测；如果跳出应用会自动拉回。"
            } else {
                "压测已经在运行中。"
            }
            setStatus(message)
        }

        binding.buttonStopStress.setOnClickListener {
            InAppStressRunner.stop()
            setStatus("已停止应用内压测。")
        }

        binding.buttonExportLogs.setOnClickListener {
            exportBundle()
        }

        // These listeners also fire when isChecked is changed in code, so setting a switch after
        // this point stores the value again and overwrites the status line.
        binding.switchKeepRecordingFiles.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setKeepRecordingFilesEnabled(this, isChecked)
            setStatus(
                if (isChecked) {
                    "已开启记录录音文件；后续录音停止后会保留 PCM。"
                } else {
                    "已关闭记录录音文件；后续录音沿用当前清理逻辑。"
                },
            )
        }

        binding.switchVoiceDetection.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setVoiceDetectionEnabled(this, isChecked)
            setStatus(
                if (isChecked) {
                    "已开启声音检测；后续 ASR 转录会分析人声质量。"
                } else {
                    "已关闭声音检测；后续 ASR 转录会跳过人声质量分析。"
                },
            )
        }

        binding.switchStopTranscriptEvery60s.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setStopTranscriptEvery60sEnabled(this, isChecked)
            setStatus(
                if (isChecked) {
                    "已开启 60s 停止转录文字；录音页计时每满 60s 会发送 STOP_ASR。"
                } else {
                    "已关闭 60s 停止转录文字。"
                },
            )
        }

        // The setting is stored even when the device lacks the effects. The status is re-rendered
        // first so the message can reflect current availability.
        binding.switchSystemSpeechEnhancement.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setSystemSpeechEnhancementEnabled(this, isChecked)
            val availability = renderSystemSpeechEnhancementStatus()
            val message = systemSpeechEnhancementSwitchMessage(isChecked, availability)
            setStatus(message)
            // A long toast is added only when enabling fails to find every effect; turning the
            // switch off never shows a toast.
            if (isChecked && !availability.allAvailable) {
                BeanToast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }

        binding.switchSoftwareSpeechEnhancement.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setSoftwareSpeechEnhancementEnabled(this, isChecked)
            setStatus(
                if (isChecked) {
                    "已开启软件语音增强；后续采集会执行 HPF/DC、空气噪音抑制、温和软件 AGC/Limiter 和 VAD Gate。"
                } else {
                    "已关闭软件语音增强；后续采集不做端上软件 DSP。"
                },
            )
        }

        binding.inputRecordingLimitMinutes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // The limit is saved on every edit, not only on Done, so leaving the field without
            // pressing Done still keeps the typed value.
            override fun afterTextChanged(s: Editable?) {
                saveRecordingDurationLimit(s)
            }
        })
        // Returning false for other actions leaves them to the default handling; Done is always
        // consumed.
        binding.inputRecordingLimitMinutes.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false
            val limit = parseRecordingLimitMinutesInput(binding.inputRecordingLimitMinutes.text)
            // An invalid value keeps focus and the keyboard open so the error stays visible next
            // to the field.
            if (limit is RecordingLimitMinutesInput.Invalid) {
                binding.inputRecordingLimitMinutes.error = "请输入大于 0 的整数分钟"
                return@setOnEditorActionListener true
            }
            // Focus is cleared before the keyboard is hidden; hiding uses the field's window
            // token, which is present while the field is attached.
            binding.inputRecordingLimitMinutes.clearFocus()
            getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(
                binding.inputRecordingLimitMinutes.windowToken,
                0,
            )
            true
        }

        binding.buttonExportRecordingAudio.setOnClickListener {
            exportRecordingAudio()
        }

        binding.buttonPlayRecordingAudio.setOnClickListener {
            toggleRecordingAudioPlayback()
        }

        binding.buttonImportWavFile.setOnClickListener {
            pickWavFile()
        }

        binding.buttonStartImportedWavTranscription.setOnClickListener {
            startImportedWavTranscription()
        }

        binding.buttonRunCoreTests.setOnClickListener {
            runCoreAutomationTests()
        }

        binding.buttonExportCoreTestReport.setOnClickListener {
            exportCoreAutomationReport()
        }

        binding.buttonUiMotionShowcase.setOnClickListener {
            startActivity(Intent(this, UiMotionShowcaseActivity::class.java))
        }

        binding.buttonEnvPre.setOnClickListener {
            switchEnv(AppEnvironment.PRE)
        }

        binding.buttonEnvProd.setOnClickListener {
            switchEnv(AppEnvironment.PROD)
        }

        binding.buttonExportDiagnosticLogs.setOnClickListener {
            pickDiagnosticTimeRange()
        }

        binding.buttonClearAnonymousSession.setOnClickListener {
            confirmClearAnonymousSession()
        }

        binding.buttonCopyPushId.setOnClickListener {
            copyPushId()
        }

        // Both identifier buttons share copyDeviceIdentifier and differ only in label and value
        // source.
        binding.buttonCopyDeviceId.setOnClickListener {
            copyDeviceIdentifier(
                label = "DeviceID",
                value = currentDeviceId(),
            )
        }

        binding.buttonCopyCmasId.setOnClickListener {
            copyDeviceIdentifier(
                label = "CMAS ID",
                value = currentCmasId(),
            )
        }

        binding.buttonCopyUid.setOnClickListener {
            copyUid()
        }

        binding.buttonOpenH5Debug.setOnClickListener {
            openH5Debug()
        }

        binding.switchTracieDeviceUpload.setOnCheckedChangeListener { _, isChecked ->
            setTracieDeviceUploadEnabled(isChecked)
        }

        binding.buttonOpenTracieGuide.setOnClickListener {
            openTracieGuide()
        }

        binding.buttonScanTracieQr.setOnClickListener {
            scanTracieJoinQr()
        }

        // This button does not read a pasted URL; it only shows the scan-only notice.
        binding.buttonPasteTracieJoinUrl.setOnClickListener {
            showTracieScanOnlyNotice()
        }

        binding.buttonSendTracieTestLog.setOnClickListener {
            sendTracieTestLog()
        }

        binding.buttonClearTracieSession.setOnClickListener {
            clearTracieSession()
        }

        // This button does not crash the app directly; it opens the APM initialization check
        // confirmation.
        binding.buttonTestCrash.setOnClickListener {
            confirmApmInitializationCheck()
        }
    }

}
