/*
 * Hosts a debug control screen whose buttons, switches and text fields, wired once in bindActions,
 * drive an in-app stress runner, recording-audio debug settings, raw PCM playback and zip export,
 * WAV import for server transcription, core automation tests, backend environment switching,
 * device identifier copying, Tracie remote-log sessions and diagnostic log sharing. Handlers
 * either act at once on the main thread or start a lifecycleScope coroutine that moves file and
 * network work to the IO or Default dispatcher and then reports through the single status line set
 * by setStatus. The Job fields act as re-entry guards: a handler checks isActive before starting,
 * and several coroutines clear their own field when they finish. The copy-when-ready flags let a
 * second tap ask a running UID or PushID fetch to copy its result. Generated files go under the
 * cache directory and leave through FileProvider share intents.
 */
package com.bean.client.monkey

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bean.client.AppConsentStore
import com.bean.client.BuildConfig
import com.bean.client.audio.infra.RecordingAudioEffectSupport
import com.bean.client.audio.infra.RecordingSpeechEnhancementAvailability
import com.bean.client.data.remote.AliyunPushSecureConfig
import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.session.MonkeyStressSessionGuard
import com.bean.client.data.session.SessionRepository
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.diagnostics.AliyunApmInitializer
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.me.R
import com.bean.client.push.AliyunPushInitializationResult
import com.bean.client.push.AliyunPushInitializer
import com.bean.client.recording.infra.RecordingDurationLimitSettings
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingDetailRouteArgs
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RecordingRepository
import com.bean.client.shell.ui.BeanAppDialogButton
import com.bean.client.shell.ui.BeanAppDialogButtonRole
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.showBeanAppActionDialog
import com.bean.client.shell.ui.showBeanAppListDialog
import com.bean.client.upload.api.RecordingDebugAudioSettings
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.infra.WavFileInfo
import com.ut.device.UTDevice
import dagger.hilt.android.AndroidEntryPoint
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MonkeyControlActivity : Hilt_MonkeyControlActivity() {

    /**
     * Sizes are in bytes and durations in milliseconds. The playback and export constants describe
     * the raw PCM format that the export README names: 16-bit little-endian mono at 16 kHz, which
     * is 32000 bytes per second.
     */
    companion object {
        private const val DEFAULT_EVENTS = 100000L
        /**
         * Session type id used for a new import recording when the session-type fetch fails or
         * returns an empty list.
         */
        private const val DEFAULT_IMPORT_SESSION_TYPE_ID = 1
        private const val DEFAULT_THROTTLE_MS = 50L
        /**
         * File name used when the picked document reports no display name or a blank one; the
         * timestamp prefix is still added in front of it.
         */
        private const val DEFAULT_IMPORTED_WAV_FILE_NAME = "imported.wav"
        private const val IMPORTED_WAV_CACHE_DIR_NAME = "imported_wav_transcription"
        /**
         * 128 KiB buffer for copying the picked document into the cache; it affects only speed,
         * not the copied bytes.
         */
        private const val IMPORT_WAV_COPY_BUFFER_BYTES = 131072
        /**
         * Lower bound for the playback AudioTrack buffer and read chunk. 16384 bytes of 16-bit
         * mono at 16 kHz is 8192 samples, about 0.51 seconds of audio, and it is used whenever the
         * platform minimum is smaller.
         */
        private const val RECORDING_AUDIO_BUFFER_BYTES = 16384
        private const val RECORDING_AUDIO_DIR = "recording_volc_pcm"
        private const val RECORDING_AUDIO_EXPORT_DIR = "recording_audio_exports"
        /**
         * Chunk size for streaming each PCM file into the zip; it is separate from the 64 KiB
         * buffer that the CRC pass uses.
         */
        private const val RECORDING_AUDIO_EXPORT_BUFFER_BYTES = 65536
        private const val RECORDING_AUDIO_FILE_NAME = "capture_s16le.pcm"
        private const val RECORDING_AUDIO_SAMPLE_RATE = 16000
        private const val TAG = "MonkeyControl"
        private const val TRACIE_GUIDE_URL = "https://guide.example/mob/tracie"
        /**
         * Size of the canonical WAV header. A file must be strictly longer than this to count as
         * holding audio, both on import and before transcription.
         */
        private const val WAV_HEADER_BYTES = 44L
        /**
         * Dialog labels that line up by index with TIME_RANGE_MS. selectedDiagnosticRangeIndex
         * picks from both arrays, so they must keep the same length and order.
         */
        private val TIME_RANGE_LABELS = arrayOf(
            "\u6700\u8fd1\u4e00\u5c0f\u65f6",
            "\u6700\u8fd16\u5c0f\u65f6",
            "\u6700\u8fd124\u5c0f\u65f6",
            "\u5168\u90e8"
        )
        /**
         * One, six and twenty-four hours in milliseconds. Long.MAX_VALUE marks the last choice,
         * which shares the whole log file without filtering instead of computing a cutoff.
         */
        private val TIME_RANGE_MS = longArrayOf(3600000L, 21600000L, 86400000L, Long.MAX_VALUE)
    }

    /**
     * Hilt fills these injected services during super.onCreate, so they can be used from onCreate
     * on, including by the suspend helpers below.
     */
    @Inject lateinit var backendAutomationProbe: BackendAutomationProbe
    @Inject lateinit var realtimeRecordingE2eProbe: RealtimeRecordingE2eProbe
    @Inject lateinit var authApi: AuthApiService
    @Inject lateinit var recordingDetailLauncher: RecordingDetailLauncher
    @Inject lateinit var recordingRepository: RecordingRepository
    @Inject lateinit var recordingUploadRepository: RecordingUploadRepository
    @Inject lateinit var sessionRepository: SessionRepository

    /**
     * Assigned in onCreate before any render call; every UI method reaches its views through it.
     */
    private lateinit var binding: ActivityMonkeyControlBinding
    /**
     * UID fetched through resolveGatewayUid. It stays empty until a fetch succeeds and is reset to
     * empty when a fetch fails, which renderDeviceIds shows as not obtained.
     */
    private var currentUid: String = ""
    /**
     * Set by a copy request while a UID fetch runs, so that the running fetch copies its result.
     * It is cleared when that fetch ends and in onDestroy.
     */
    private var copyUidWhenReady = false
    private var uidRefreshJob: Job? = null
    /**
     * The same latch for the PushID. A copy tap during a running push initialization only sets
     * this flag, and the running coroutine's finally block clears it.
     */
    private var copyPushIdWhenReady = false
    private var pushInitializationJob: Job? = null
    private var tracieJob: Job? = null
    private var coreAutomationJob: Job? = null
    /**
     * Last core automation report, shown on screen and exported. It is set to null when a new run
     * starts, so an export during that run does not reuse the old report.
     */
    private var latestCoreAutomationReport: CoreAutomationReport? = null
    /**
     * AudioTrack owned by the current playback. stopRecordingAudioPlayback is the only place that
     * releases it and clears this field.
     */
    private var recordingAudioTrack: AudioTrack? = null
    private var recordingAudioPlaybackJob: Job? = null
    private var recordingAudioExportJob: Job? = null
    /**
     * WAV copied into the cache by the last successful import. It is cleared after its
     * transcription upload is submitted, unless another import has replaced it in the meantime.
     */
    private var importedWavFile: File? = null
    private var importedWavTranscriptionJob: Job? = null
    /**
     * Index of the last chosen diagnostic time range; it is preselected the next time the dialog
     * opens.
     */
    private var selectedDiagnosticRangeIndex = 0

    /**
     * Package name used for the FileProvider authority, the adb command text and the report
     * headers. FileProvider.getUriForFile throws unless a provider with that authority covers the
     * shared cache paths.
     */
    private val packageNameForTarget = "com.byering.wucaishi"
    /**
     * Both launchers are registered in field initializers because the result API requires
     * registration before the activity starts. A null Uri, meaning the picker was dismissed, is
     * ignored.
     */
    private val importWavLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(::importWavFile)
    }
    /**
     * Every scanner result, including a cancel, goes to handleTracieLocalScanResult, which reads
     * the result code and the extras.
     */
    private val tracieQrScannerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleTracieLocalScanResult(result.resultCode, result.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivityMonkeyControlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        BeanEdgeToEdge.applySystemBarsPadding(binding.root)
        // All renders run before bindActions. Filling the switches and the minutes field from
        // stored settings therefore cannot fire listeners that would write the same settings back
        // or overwrite the status line.
        renderEnv()
        renderDeviceIds()
        renderTracieStatus()
        renderRecordingAudioDebug()
        renderRecordingDurationLimit()
        bindActions()
    }

    /**
     * Runs each time the screen comes back. The Tracie status and UID are re-read every time; the
     * PushID refresh stops early once an id exists, and the UID refresh stops early only while a
     * fetch is already running.
     */
    override fun onStart() {
        super.onStart()
        renderTracieStatus()
        refreshPushIdIfNeeded()
        refreshUidIfNeeded()
    }

    /**
     * The explicit cancels also set the fields to null, so no guard sees a stale job.
     * lifecycleScope cancels any other coroutines on destroy, but the AudioTrack is not tied to
     * that scope and is released by stopRecordingAudioPlayback.
     */
    override fun onDestroy() {
        recordingAudioExportJob?.cancel()
        recordingAudioExportJob = null
        importedWavTranscriptionJob?.cancel()
        importedWavTranscriptionJob = null
        pushInitializationJob?.cancel()
        pushInitializationJob = null
        uidRefreshJob?.cancel()
        uidRefreshJob = null
        copyUidWhenReady = false
        tracieJob?.cancel()
        tracieJob = null
        stopRecordingAudioPlayback()
        super.onDestroy()
    }

    // Wires the screen's buttons, switches and text fields to their actions.
    private fun bindActions() {
        // InAppStressRunner.start returns false when a run is already going, which selects the
        // second message instead of starting a second run.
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

        // Each debug switch stores its value at once through RecordingDebugAudioSettings. The
        // messages state that only later recordings or transcriptions pick up the change.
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

        // Stores the choice first, then re-queries device support and refreshes the support line.
        // The long toast appears only when the switch is turned on for a device that lacks at
        // least one of the two effects.
        binding.switchSystemSpeechEnhancement.setOnCheckedChangeListener { _, isChecked ->
            RecordingDebugAudioSettings.setSystemSpeechEnhancementEnabled(this, isChecked)
            val availability = renderSystemSpeechEnhancementStatus()
            val message = systemSpeechEnhancementSwitchMessage(isChecked, availability)
            setStatus(message)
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

        // Saves on every edit, so the value is stored as the user types. An invalid value only
        // sets the field error and keeps the previously stored limit.
        binding.inputRecordingLimitMinutes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                saveRecordingDurationLimit(s)
            }
        })
        // Handles only the Done action; other IME actions return false and are left to the system.
        // Invalid input consumes the action and keeps the focus and keyboard up. Valid or default
        // input clears focus and hides the keyboard; the text watcher has already saved it.
        binding.inputRecordingLimitMinutes.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false
            val limit = parseRecordingLimitMinutesInput(binding.inputRecordingLimitMinutes.text)
            if (limit is RecordingLimitMinutesInput.Invalid) {
                binding.inputRecordingLimitMinutes.error = "请输入大于 0 的整数分钟"
                return@setOnEditorActionListener true
            }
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

        binding.buttonPasteTracieJoinUrl.setOnClickListener {
            showTracieScanOnlyNotice()
        }

        binding.buttonSendTracieTestLog.setOnClickListener {
            sendTracieTestLog()
        }

        binding.buttonClearTracieSession.setOnClickListener {
            clearTracieSession()
        }

        binding.buttonTestCrash.setOnClickListener {
            confirmApmInitializationCheck()
        }
    }

    /**
     * Copies each stored debug flag into its switch. This runs from onCreate before the listeners
     * exist, so setting isChecked writes nothing back.
     */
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

    /**
     * setText runs before the TextWatcher is attached in bindActions, so loading the stored value
     * does not save it again. A null value becomes an empty field.
     */
    private fun renderRecordingDurationLimit() {
        val configuredMinutes = RecordingDurationLimitSettings.configuredMinutes(this)
        binding.inputRecordingLimitMinutes.setText(configuredMinutes?.toString() ?: "")
        renderRecordingDurationLimitHint(configuredMinutes)
    }

    /**
     * The parser has three outcomes. Default clears the stored limit so the next recording uses
     * the default, and Configured stores the minutes. Invalid shows the error but leaves storage
     * untouched and re-renders the hint from the stored value, so the hint never shows rejected
     * text.
     */
    private fun saveRecordingDurationLimit(rawValue: CharSequence?) {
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
                renderRecordingDurationLimitHint(RecordingDurationLimitSettings.configuredMinutes(this))
            }
        }
    }

    /**
     * A null limit means none is configured; the hint then names the default that applies.
     */
    private fun renderRecordingDurationLimitHint(configuredMinutes: Long?) {
        binding.textRecordingLimitMinutesHint.text =
            if (configuredMinutes == null) {
                "下一次录音使用默认上限：120 分钟（2 小时）"
            } else {
                "下一次录音上限：${configuredMinutes} 分钟"
            }
    }

    /**
     * Queries device support on every call instead of caching it. It returns the result so the
     * switch handler picks its message from the same snapshot that is shown on screen.
     */
    private fun renderSystemSpeechEnhancementStatus(): RecordingSpeechEnhancementAvailability {
        val availability = RecordingAudioEffectSupport.querySpeechEnhancementAvailability()
        binding.textSystemSpeechEnhancementStatus.text =
            "系统能力：NS ${supportText(availability.noiseSuppressor.available)}，AGC ${supportText(availability.automaticGainControl.available)}"
        return availability
    }

    /**
     * Branch order matters: the off state wins whatever the support, then full support, then
     * partial support. In the partial case the missing list names only the unavailable effects;
     * for example, NS available and AGC not gives just AGC, and two names would be joined with the
     * Chinese enumeration comma. Anything else gets the unsupported message, which still says the
     * switch was saved.
     */
    private fun systemSpeechEnhancementSwitchMessage(
        checked: Boolean,
        availability: RecordingSpeechEnhancementAvailability,
    ): String {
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

    /**
     * Shows the import only while the cached file still exists and is longer than the header. The
     * duration suffix is dropped when WavFileInfo cannot read a duration, leaving the size alone.
     */
    private fun renderImportedWavFile() {
        val file = importedWavFile?.takeIf { it.isFile && it.length() > WAV_HEADER_BYTES }
        binding.textImportedWavFile.text =
            if (file == null) {
                "未选择 WAV 文件"
            } else {
                val duration = wavDurationSeconds(file)?.let(::formatWholeSeconds).orEmpty()
                val durationSuffix = if (duration.isBlank()) "" else "，时长 $duration"
                "已选择：${file.name}（${formatBytes(file.length())}$durationSuffix）"
            }
    }

    /**
     * The list also accepts any audio type and generic binary, so the picker does not by itself
     * guarantee a WAV. The content check happens after copying.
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

    /**
     * Disables the import button for the whole copy, so this handler cannot run two copies at
     * once. The copy runs on IO. The failure messages not_wav and empty_wav get their own user
     * text, and any other message is shown raw after logging.
     */
    private fun importWavFile(uri: Uri) {
        lifecycleScope.launch {
            binding.buttonImportWavFile.isEnabled = false
            setStatus("正在导入 WAV 文件...")
            runCatching {
                withContext(Dispatchers.IO) { copyImportedWavToCache(uri) }
            }.onSuccess { file ->
                importedWavFile = file
                renderImportedWavFile()
                setStatus("已导入 WAV 文件：${file.name}")
            }.onFailure {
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
            binding.buttonImportWavFile.isEnabled = true
        }
    }

    /**
     * Copies the picked document into a cache subfolder as timestamp_name and then validates the
     * copy, not the source. A copy of 44 bytes or less fails with empty_wav and a non-WAV fails
     * with not_wav; in both cases the copy is deleted first. The timestamp has one-second
     * precision, so two imports of the same name within one second write the same target. A
     * provider that returns no stream fails with open_input_failed.
     */
    internal fun copyImportedWavToCache(uri: Uri): File {
        val displayName = queryDisplayName(uri)
        val safeName = displayName?.takeIf { it.isNotBlank() }?.let(::safeImportFileName)
            ?: DEFAULT_IMPORTED_WAV_FILE_NAME
        val targetDir = File(cacheDir, IMPORTED_WAV_CACHE_DIR_NAME).apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val target = File(targetDir, "${timestamp}_${safeName}")
        val input = contentResolver.openInputStream(uri) ?: throw IOException("open_input_failed")
        input.use {
            target.outputStream().buffered().use { output -> input.copyTo(output, IMPORT_WAV_COPY_BUFFER_BYTES) }
        }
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

    /**
     * Returns null when the query throws, returns no cursor or returns no rows, which sends the
     * caller to the default file name.
     */
    private fun queryDisplayName(uri: Uri): String? =
        runCatching {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (!cursor.moveToFirst()) return@use null
                    cursor.getString(0)
                }
        }.getOrNull()

    /**
     * Re-checks the file because the cache copy may have gone since import. It then resolves or
     * creates a record id on IO, opens the recording detail screen and uploads the WAV in this
     * activity's scope. A second tap while the job runs only shows a notice.
     */
    private fun startImportedWavTranscription() {
        val wavFile = importedWavFile?.takeIf { it.isFile && it.length() > 44L }
        if (wavFile == null) {
            setStatus("请先导入 WAV 文件。")
            BeanToast.makeText(this, "请先导入 WAV 文件", Toast.LENGTH_SHORT).show()
            return
        }
        if (importedWavTranscriptionJob?.isActive == true) {
            setStatus("导入文件正在转录提交中，请稍候。")
            BeanToast.makeText(this, "导入文件正在提交中", Toast.LENGTH_SHORT).show()
            return
        }
        // The job reference blocks re-entry. Each end path below re-enables the button and clears
        // the reference, except a cancelled upload, which returns early and leaves a job that no
        // longer counts as active.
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
                // Known error messages map to specific texts; any other message is shown as-is
                // after the prefix.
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
            // The detail screen opens before the upload starts, so it can show output while the
            // upload is still running. The upload stays in this activity's lifecycleScope, so
            // onDestroy cancels it.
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
                // Forgets the imported file only if it is still the one just uploaded, because an
                // import can replace importedWavFile during the upload.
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
     * Trims the name, then replaces every character that is not an ASCII letter, digit, dot,
     * underscore or hyphen with an underscore. It appends .wav unless the name already ends with
     * it in any case. For example, My Voice 1.WAV becomes My_Voice_1.WAV, and a name of four
     * non-ASCII characters becomes ____.wav.
     */
    private fun safeImportFileName(raw: String): String {
        val base = raw.trim()
            .replace(Regex("[^a-zA-Z0-9._-]"), "_")
            .ifBlank { "imported.wav" }
        return if (base.endsWith(".wav", ignoreCase = true)) base else "$base.wav"
    }

    /**
     * Reuses an active recording unless it is realtime, in which case it fails with
     * active_realtime_recording_exists. Otherwise it requests a new record id with the first
     * session type, falling back to DEFAULT_IMPORT_SESSION_TYPE_ID when the fetch fails or the
     * list is empty. getOrThrow rethrows a failed record-id request for the caller to report.
     */
    internal suspend fun resolveImportedWavRecordId(): String {
        val activeRecording = recordingRepository.fetchActiveRecording()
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
        val sessionTypeId = recordingRepository.fetchSessionTypes().getOrNull()?.firstOrNull()?.id
            ?: DEFAULT_IMPORT_SESSION_TYPE_ID
        // The record-id request is available only on ClassicRecordingPort, so the injected
        // repository is cast to it here.
        val obtainResult = (recordingRepository as ClassicRecordingPort)
            .obtainRecordIdForRecording(sessionTypeId)
            .getOrThrow()
        RecordingDiagnosticLogger.i(
            "MonkeyControl",
            "event=debug_imported_wav_record_ready recordId=${obtainResult.recordId.takeLast(8)} reused=${obtainResult.reusedActiveSession} sessionTypeId=$sessionTypeId"
        )
        return obtainResult.recordId
    }

    /**
     * Logs the start with a duration of -1 when none can be read, then rethrows any upload or
     * completion failure so the caller reports it.
     */
    internal suspend fun uploadImportedWavForTranscription(recordId: String, wavFile: File) {
        val shortId = recordId.takeLast(8)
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
     * Splits whole seconds into hours, minutes and seconds and shows hours only when nonzero: 3725
     * gives 1:02:05 and 65 gives 01:05.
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

    /**
     * Builds the adb fallback command line for the stress script. The seed is the current Unix
     * time in seconds, so each generated command differs, and the events and throttle values are
     * fixed text.
     */
    private fun startCommand(): String {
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

    /**
     * Uses binary megabytes of 1048576 bytes: 1572864 bytes gives 1.5 MB, while 512000 bytes stays
     * below one MB and gives 500 KB.
     */
    private fun formatBytes(bytes: Long): String {
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        return if (mb >= 1.0) {
            String.format(Locale.US, "%.1f MB", mb)
        } else {
            String.format(Locale.US, "%.0f KB", bytes.toDouble() / 1024.0)
        }
    }

    /**
     * Writes the diagnostics text synchronously, then shares it as an EXTRA_STREAM content Uri
     * with a read grant so the receiving app can open the private cache file.
     */
    private fun exportBundle() {
        val file = createExportFile()
        val uri = FileProvider.getUriForFile(
            this,
            "$packageNameForTarget.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Bean Monkey stress diagnostics")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "导出压测诊断"))
        setStatus("已生成诊断文件：${file.name}")
    }

    /**
     * Each export gets a new timestamped file under cache/monkey_exports. The body holds device
     * and build facts, the two adb commands and notes, then the whole latest in-app stress log if
     * one exists. It adds only the last 400 lines of the recording diagnostic log, and skips that
     * log when it is missing or empty.
     */
    private fun createExportFile(): File {
        val dir = File(cacheDir, "monkey_exports").apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .format(Date())
        val output = File(dir, "bean-stress-diagnostics-$timestamp.txt")
        val latestLog = InAppStressRunner.latestLog()
        val recordingLogPath = RecordingDiagnosticLogger.currentFilePath()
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

    /**
     * Cancels any previous run and drops its report first, so the result view and the export
     * reflect only this run. The local runner runs on Default, then the backend probe and the
     * realtime probe run one after the other, and their cases are appended to the local report.
     * passed and passedCount come from the combined report.
     */
    private fun runCoreAutomationTests() {
        coreAutomationJob?.cancel()
        latestCoreAutomationReport = null
        val startedAt = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        binding.textCoreTestResults.text =
            "执行中...\n开始时间：$startedAt\n正在刷新本次测试结果"
        setStatus("核心功能自动化测试执行中...")
        coreAutomationJob = lifecycleScope.launch {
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

    /**
     * With no stored report, which is the case until a run finishes, this runs only the local
     * runner synchronously on the main thread and caches the result. Such an export therefore has
     * no backend or realtime cases, and a run that finishes later overwrites the cached report.
     */
    private fun exportCoreAutomationReport() {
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

    /**
     * Requires the keep-files setting, because without it no PCM is kept after recordings, and
     * refuses a second export while one is packaging. Packaging runs on IO, and the zip is shared
     * as application/zip with a read grant.
     */
    private fun exportRecordingAudio() {
        if (!RecordingDebugAudioSettings.isKeepRecordingFilesEnabled(this)) {
            setStatus("请先打开「记录录音文件」，完成一次录音后再导出。")
            return
        }

        recordingAudioExportJob?.let { active ->
            if (active.isActive) {
                setStatus("录音文件正在打包中，请稍候。")
                return
            }
        }

        recordingAudioExportJob = lifecycleScope.launch {
            binding.buttonExportRecordingAudio.isEnabled = false
            setStatus("正在后台打包录音文件...")

            runCatching {
                withContext(Dispatchers.IO) {
                    exportRecordingAudioFile()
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
                // no_recording_audio_files is the message that createRecordingAudioExport raises
                // when it finds no non-empty file. Other messages are logged and shown raw.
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

    /**
     * Packs every non-empty file under the recording audio folder into an uncompressed zip, named
     * by its path relative to that folder with forward slashes, and adds a README entry last.
     * Files are sorted by absolute path so the entry order is stable. Size and CRC are measured
     * before any entry is written because STORED entries need both in their header; each file is
     * then read again and exactly that many bytes are copied.
     */
    internal fun createRecordingAudioExport(): File {
        val sourceDir = recordingAudioDir()
        val files = sourceDir
            .walkTopDown()
            .filter { it.isFile && it.length() > 0L }
            .sortedBy { it.absolutePath }
            .map { file ->
                val size = file.length()
                StoredZipFile(
                    file,
                    file.relativeTo(sourceDir).invariantSeparatorsPath,
                    size,
                    file.crc32(size)
                )
            }
            .toList()
        // Fails with no_recording_audio_files before the output is created, so an empty folder
        // produces no zip.
        check(files.isNotEmpty()) { "no_recording_audio_files" }
        val exportDir = File(cacheDir, RECORDING_AUDIO_EXPORT_DIR).apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val output = File(exportDir, "bean-recording-audio-$timestamp.zip")
        // use closes the zip stream on success and on failure; a failure then propagates to the
        // caller.
        ZipOutputStream(output.outputStream().buffered()).use { zip ->
            val buffer = ByteArray(RECORDING_AUDIO_EXPORT_BUFFER_BYTES)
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
            // The README is built in memory, so its byte length and CRC are exact and it is
            // written in one call.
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
            this.size = size
            compressedSize = size
            this.crc = crc
        }
    }

    /**
     * Computes the CRC of at most maxBytes from the start of the file, so it matches the size
     * recorded earlier even if the file has since grown. It stops early at end of file. A
     * 150000-byte file is read as 65536, 65536 and 18928 bytes.
     */
    private fun File.crc32(maxBytes: Long): Long {
        val crc = CRC32()
        val buffer = ByteArray(64 * 1024)
        inputStream().buffered().use { input ->
            var remaining = maxBytes
            while (remaining > 0L) {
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
        // With 100000 bytes and a 65536-byte buffer it reads 65536 and then 34464. An early end of
        // stream fails the check instead of writing a truncated entry whose header size and CRC
        // would not match.
        var remaining = bytes
        while (remaining > 0L) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            check(read > 0) { "recording_audio_file_changed_during_export" }
            output.write(buffer, 0, read)
            remaining -= read.toLong()
        }
    }

    /**
     * Play and stop share one button; whether a playback job is active decides which action runs.
     */
    private fun toggleRecordingAudioPlayback() {
        if (recordingAudioPlaybackJob?.isActive == true) {
            stopRecordingAudioPlayback("已停止播放录音文件。")
        } else {
            playLatestRecordingAudio()
        }
    }

    /**
     * Plays the most recently modified capture file as raw 16-bit mono at 16 kHz through a
     * streaming AudioTrack. Setup failures set a status and return before any field changes. Only
     * an initialized track is stored and the button relabelled before the IO job starts.
     */
    private fun playLatestRecordingAudio() {
        val file = latestRecordingAudioFile()
        if (file == null) {
            setStatus("暂无可播放的录音文件。")
            return
        }
        val sampleRate = RECORDING_AUDIO_SAMPLE_RATE
        val channelConfig = AudioFormat.CHANNEL_OUT_MONO
        val encoding = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding)
        // A zero or negative value is the platform's error code for an unsupported configuration.
        if (minBufferSize <= 0) {
            setStatus("无法初始化录音播放。")
            return
        }
        // A platform minimum of 1280 bytes, for example, gives the 16384 floor, while a larger
        // minimum is used as it is. The same size serves as the read chunk.
        val bufferSize = maxOf(minBufferSize, RECORDING_AUDIO_BUFFER_BYTES)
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
        // A track that failed to initialize is released at once, so its native resources are not
        // held.
        if (track.state != AudioTrack.STATE_INITIALIZED) {
            track.release()
            setStatus("无法初始化录音播放。")
            return
        }
        recordingAudioTrack = track
        binding.buttonPlayRecordingAudio.text = "停止播放录音文件"
        setStatus("正在播放录音文件：${file.parentFile?.name.orEmpty()}/${file.name}")
        // Runs on IO because AudioTrack.write in stream mode blocks until the data is queued. The
        // outer loop ends at end of file or on cancellation. The inner loop resumes a partly
        // accepted write from its offset and gives up on a zero or error result.
        recordingAudioPlaybackJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                track.play()
                file.inputStream().buffered().use { input ->
                    val buffer = ByteArray(bufferSize)
                    while (isActive) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        var offset = 0
                        while (offset < read && isActive) {
                            val written = track.write(buffer, offset, read - offset)
                            if (written <= 0) break
                            offset += written
                        }
                    }
                }
                // Covers only a natural end. After a cancel, stopRecordingAudioPlayback has
                // already run, so the completion message and cleanup happen only when the loop
                // finished by itself. Cleanup switches to Main because it touches views.
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        val current = latestRecordingAudioFile()
                        stopRecordingAudioPlayback("录音文件播放完成：${current?.name.orEmpty()}")
                    }
                }
            } catch (exc: Exception) {
                // Any exception during playback, including one from the track, stops playback on
                // Main and reports the exception text.
                withContext(Dispatchers.Main) {
                    stopRecordingAudioPlayback("录音播放异常：${MonkeyDebugMessages.throwable(exc)}")
                }
            }
        }
    }

    /**
     * Cancels the job first so the loop stops writing, then pauses, flushes and releases the
     * track. Each call is in its own runCatching, so one failure does not skip the rest. With
     * nothing playing, it only resets the button label and the optional status.
     */
    internal fun stopRecordingAudioPlayback(message: String? = null) {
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

    /**
     * The when is exhaustive, so adding an AppEnvironment value fails to compile until both this
     * and displayName handle it.
     */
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

    /**
     * Shows blank identifiers as not obtained. The UID comes from the cached field, while the
     * other three are read fresh on each render.
     */
    private fun renderDeviceIds() {
        binding.textDeviceIds.text = buildString {
            append("PushID=").append(currentPushId().ifBlank { "未获取" }).appendLine()
            append("DeviceID=").append(currentDeviceId().ifBlank { "未获取" }).appendLine()
            append("CMAS ID=").append(currentCmasId().ifBlank { "未获取" }).appendLine()
            append("UID=").append(currentUid.takeIf { it.isNotBlank() } ?: "未获取")
        }
    }

    /**
     * Disables scan while a Tracie job runs and enables clear only when a session exists. The test
     * log is enabled when a session or device logging exists and no job runs.
     */
    private fun renderTracieStatus() {
        val session = TracieRemoteLogger.currentSession(this)
        val deviceEnabled = TracieRemoteLogger.isDeviceLoggingEnabled(this)
        // Sets isChecked only on a mismatch. Once bindActions has attached the listener, a change
        // here fires setTracieDeviceUploadEnabled, which writes the same stored value back and
        // replaces the status line.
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
        binding.buttonSendTracieTestLog.isEnabled = (session != null || deviceEnabled) && tracieJob?.isActive != true
    }

    /**
     * Stores the flag, then re-renders so the switch and the buttons match storage. The message
     * for turning it off says that pending logs are discarded.
     */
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

    /**
     * Builds a new client context on each call just to read its device id, trimmed so that copy
     * and display agree.
     */
    private fun currentDeviceId(): String = ClientContextProvider(applicationContext).newContext().deviceId.trim()

    /**
     * Any exception from the identifier SDK becomes an empty string, which callers treat as not
     * obtained.
     */
    private fun currentCmasId(): String = runCatching { UTDevice.getUtdid(applicationContext).orEmpty().trim() }.getOrDefault("")

    /**
     * A copy request sets the latch even when a fetch is already running, so that fetch copies
     * when it completes. Otherwise a second call returns without starting another fetch.
     */
    private fun refreshUidIfNeeded(copyWhenReady: Boolean = false) {
        if (copyWhenReady) copyUidWhenReady = true
        if (uidRefreshJob?.isActive == true) return

        uidRefreshJob = lifecycleScope.launch {
            // Cancellation is rethrown so the coroutine ends as cancelled. Any other failure gives
            // an empty UID, which clears the cached value and makes a pending copy show its empty
            // message.
            val uid = try {
                withContext(Dispatchers.IO) {
                    resolveGatewayUid()
                }
            } catch (error: CancellationException) {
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
            // Cleared whether or not a copy happened, so a later fetch copies only if asked again.
            copyUidWhenReady = false
            uidRefreshJob = null
        }
    }

    /**
     * Copies a cached UID at once; with none cached, it starts or joins a fetch that copies when
     * done.
     */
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

    /**
     * PushIdCopyPolicy decides from the current PushID whether to copy it, initialize push first,
     * or show a reason. This method only carries out that decision.
     */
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

    /**
     * Runs on every onStart. It stops when a PushID already exists, and it does not initialize
     * push until the current privacy agreement is accepted; until then the status asks the user to
     * accept it.
     */
    private fun refreshPushIdIfNeeded() {
        renderDeviceIds()
        if (currentPushId().isNotBlank()) return
        if (!AppConsentStore(applicationContext).hasAcceptedCurrentAgreement) {
            setStatus("请先打开倾耳首页完成隐私协议授权，再获取 PushID。")
            return
        }
        startPushInitialization(copyWhenReady = false)
    }

    /**
     * Same consent gate as refreshPushIdIfNeeded, but the initialization it starts also sets the
     * copy latch.
     */
    private fun initializePushAndCopy() {
        if (!AppConsentStore(applicationContext).hasAcceptedCurrentAgreement) {
            setStatus("请先打开倾耳首页完成隐私协议授权，再获取 PushID。")
            return
        }
        startPushInitialization(copyWhenReady = true)
    }

    /**
     * While a previous initialization runs, this only sets the latch if asked and returns, so the
     * running job does the copy. The job fetches the secure push config on IO, registers the push
     * SDK and prefers the id from the result over currentPushId. A blank id turns the result into
     * a failure message.
     */
    private fun startPushInitialization(copyWhenReady: Boolean) {
        if (copyWhenReady) copyPushIdWhenReady = true
        if (pushInitializationJob?.isActive == true) {
            setStatus("PushID 暂未获取，正在初始化阿里云 Push...")
            return
        }
        pushInitializationJob = lifecycleScope.launch {
            try {
                binding.buttonCopyPushId.isEnabled = false
                setStatus("PushID 暂未获取，正在初始化阿里云 Push...")
                val securePushConfig = refreshAliyunPushConfig()
                val result = AliyunPushInitializer.ensureRegistered(application, securePushConfig)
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
                throw error
            } catch (error: Exception) {
                renderDeviceIds()
                setStatus("PushID 初始化失败：${error.message.orEmpty().ifBlank { error::class.java.simpleName }}")
            } finally {
                // Runs on success, failure and cancellation alike, so the latch never carries into
                // a later run and the copy button does not stay disabled.
                copyPushIdWhenReady = false
                binding.buttonCopyPushId.isEnabled = true
            }
        }
    }

    private suspend fun refreshAliyunPushConfig(): AliyunPushSecureConfig {
        return withContext(Dispatchers.IO) {
            fetchAliyunPushConfig()
        }
    }

    /**
     * Explains, for each result type, why no PushID came back. Ready is listed too because the id
     * can still be blank after a ready result.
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

    /**
     * Trims before copying. A blank value re-renders the ids and shows the caller's empty message
     * instead of writing to the clipboard. The status shows only the last eight characters of the
     * copied value.
     */
    private fun copyDeviceIdentifier(
        label: String,
        value: String,
        emptyMessage: String = "$label 暂未获取，请确认相关 SDK 初始化成功后重试。"
    ) {
        val normalizedValue = value.trim()
        if (normalizedValue.isBlank()) {
            renderDeviceIds()
            setStatus(emptyMessage)
            return
        }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, normalizedValue))
        renderDeviceIds()
        setStatus("已复制 $label：${normalizedValue.takeLast(8)}")
    }

    /**
     * Invalid input stops here with a status and a toast. Valid input opens H5DebugActivity, and
     * the status shows the URL cut at its query.
     */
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

    /**
     * startActivity throws when no app can view the link, and runCatching turns that into a
     * failure status.
     */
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

    /**
     * Pasting a join URL is not supported; this button only points to the scan flow.
     */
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

    /**
     * Refuses while a connect or test-log job runs, because both use tracieJob.
     */
    private fun scanTracieJoinQr() {
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
        openLocalTracieQrScanner()
    }

    /**
     * The launcher can throw when the scanner activity cannot start. The failure re-renders the
     * Tracie status and reports the exception message, or its class name when the message is
     * blank.
     */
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

    /**
     * A non-OK result without an error extra counts as a user cancel and only sets the status;
     * with an error extra, a toast is shown as well. An OK result without a non-blank value counts
     * as an unreadable code. Only a non-blank value reaches connectTracie.
     */
    private fun handleTracieLocalScanResult(resultCode: Int, data: Intent?) {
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
        if (value.isBlank()) {
            renderTracieStatus()
            setStatus("未识别到 Tracie 加入地址，请重新扫码。")
            BeanToast.makeText(this, "未识别到加入地址", Toast.LENGTH_LONG).show()
            return
        }
        connectTracie(value)
    }

    /**
     * Disables scan, paste and test-log during the connect. Scan and paste are re-enabled directly
     * afterwards, while test-log takes its state from renderTracieStatus, which depends on the new
     * session.
     */
    private fun connectTracie(joinUrl: String) {
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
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
            binding.buttonScanTracieQr.isEnabled = true
            binding.buttonPasteTracieJoinUrl.isEnabled = true
            // Cleared before the render, which reads it, so that the isActive guards stop blocking
            // once this job ends.
            tracieJob = null
            renderTracieStatus()
        }
    }

    /**
     * Needs a session or device logging, the same rule that renderTracieStatus uses to enable this
     * button. The summary shows the accepted count and the next cursor returned by the send.
     */
    private fun sendTracieTestLog() {
        if (tracieJob?.isActive == true) {
            setStatus("Tracie 正在连接或发送日志，请稍候。")
            return
        }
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
            // Cleared before the render, which reads it, so the buttons come back.
            tracieJob = null
            renderTracieStatus()
        }
    }

    /**
     * Disconnects only the session. Device logging keeps its own setting, and the status says so
     * when it stays on.
     */
    private fun clearTracieSession() {
        TracieRemoteLogger.disconnect(this)
        renderTracieStatus()
        setStatus(
            if (TracieRemoteLogger.isDeviceLoggingEnabled(this)) {
                "已清除 Tracie 会话，设备日志上传仍保持开启。"
            } else {
                "已清除 Tracie 会话。"
            }
        )
        BeanToast.makeText(this, "已清除 Tracie 会话", Toast.LENGTH_SHORT).show()
    }

    /**
     * Allowed only in the PRE environment and with a known DeviceID. The DeviceID is captured now
     * and shown by its last eight characters in the confirmation, and that same value is passed to
     * the clear call.
     */
    private fun confirmClearAnonymousSession() {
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

    /**
     * The clear call runs on IO. On success, a numeric entity in the response becomes a count
     * suffix: an entity of 3 appends a count of 3, while a missing or non-numeric entity leaves
     * the suffix out. Cancellation returns without re-enabling the button or reporting.
     */
    private fun clearAnonymousSession(deviceId: String) {
        lifecycleScope.launch {
            binding.buttonClearAnonymousSession.isEnabled = false
            setStatus("正在清理匿名录音 Session...")
            runCatching {
                withContext(Dispatchers.IO) {
                    requestAnonymousSessionClear(deviceId)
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
    internal suspend fun ensureAnonymousClearToken(deviceId: String) {
        // Any existing token, stored or held in memory, skips the request, so this method never
        // replaces a session token with the temporary one.
        if (sessionRepository.hasStoredToken()) return
        if (!AuthTokenHolder.get().isNullOrBlank()) return

        val response = authApi.temporaryToken()
        // Counts as success on the boolean flag or on code 10000 or 200. On failure, the error
        // message falls back from message to msg to code to fixed text.
        val success = response.success == true ||
            response.code == "10000" ||
            response.code == "200"
        if (!success) {
            throw IllegalStateException(response.message ?: response.msg ?: response.code ?: "temporary token rejected")
        }
        // Takes the token from the first non-null of six places: top-level fields first, then
        // entity, then data. A blank result still fails.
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

    /**
     * Blocked during a stress session. Choosing the current environment only re-renders. Otherwise
     * the new environment is stored and rendered before the session clear runs, and a false return
     * from clearSession shows the same block message.
     */
    private fun switchEnv(target: AppEnvironment) {
        if (MonkeyStressSessionGuard.isSessionClearBlocked(this)) {
            MonkeyStressSessionGuard.logSessionClearBlocked(this, "monkey_control_env_switch")
            setStatus("Monkey 压测期间禁止退出登录。")
            return
        }
        if (EnvironmentRepository.getEnvironment(this) == target) {
            renderEnv()
            setStatus("当前已经是${target.displayName()}环境。")
            return
        }
        EnvironmentRepository.setEnvironment(this, target)
        renderEnv()
        lifecycleScope.launch {
            if (!SessionRepository(this@MonkeyControlActivity).clearSession("monkey_control_env_switch")) {
                setStatus("Monkey 压测期间禁止退出登录。")
                return@launch
            }
            BeanToast.makeText(this@MonkeyControlActivity, R.string.debug_env_switched_relogin, Toast.LENGTH_SHORT).show()
            setStatus("已切换到${target.displayName()}环境，请重新登录。")
        }
    }

    /**
     * Remembers the choice and starts the export directly from the selection callback.
     */
    private fun pickDiagnosticTimeRange() {
        showBeanAppListDialog(
            title = "选择导出时间范围",
            items = TIME_RANGE_LABELS.toList(),
            selectedIndex = selectedDiagnosticRangeIndex,
            cancelText = "取消",
        ) { index ->
            selectedDiagnosticRangeIndex = index
            exportDiagnosticLogs()
        }
    }

    /**
     * Shows the no-logs dialog when the logger has no current path or the file is missing or
     * empty. The last range shares the live log file itself; the other ranges share a filtered
     * copy.
     */
    private fun exportDiagnosticLogs() {
        val currentPath = RecordingDiagnosticLogger.currentFilePath()
        if (currentPath == null) {
            showNoLogsHint()
            return
        }
        val currentFile = File(currentPath)
        if (!currentFile.exists() || currentFile.length() == 0L) {
            showNoLogsHint()
            return
        }

        val rangeMs = TIME_RANGE_MS[selectedDiagnosticRangeIndex]
        val fileToShare = if (rangeMs == Long.MAX_VALUE) {
            currentFile
        } else {
            createFilteredLog(currentFile, rangeMs)
        }

        val uri = FileProvider.getUriForFile(
            this,
            "${packageNameForTarget}.fileprovider",
            fileToShare,
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "导出诊断日志"))
        setStatus("已准备导出诊断日志：${TIME_RANGE_LABELS[selectedDiagnosticRangeIndex]}")
    }

    private data class StoredZipFile(
        val file: File,
        val relativePath: String,
        val size: Long,
        val crc: Long
    )

    /**
     * Keeps lines from the cutoff on, reading each timestamp from the first 23 characters in the
     * pattern yyyy-MM-dd HH:mm:ss.SSS. Lines before the first timestamped line are dropped because
     * the flag starts false. For a one-hour range, a line stamped one hour and one millisecond ago
     * is dropped along with the unstamped lines after it.
     */
    private fun createFilteredLog(src: File, rangeMs: Long): File {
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
                    // A failed parse gives -1, so only lines with a parsable stamp change the keep
                    // decision.
                    if (ts >= 0) {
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

    /**
     * Asks before running the check; only the confirm button starts verifyApmInitialization.
     */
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

    /**
     * Reads the user id for the gateway header, then starts APM with it. The status does not
     * report whether initialization worked; it points to the log output.
     */
    private fun verifyApmInitialization() {
        lifecycleScope.launch {
            val userId = SessionRepository(applicationContext).currentUserIdForGatewayHeader()
            AliyunApmInitializer.startAfterPrivacyConsent(applicationContext, userId)
            setStatus("已执行 APM 初始化检查，请在日志中查看 AliyunApmInitializer 输出。")
            BeanToast.makeText(this@MonkeyControlActivity, "APM 初始化检查已执行", Toast.LENGTH_SHORT).show()
        }
    }

    private fun adbFallbackStartCommand(): String = startCommand()

    /**
     * Builds one adb command that writes four labelled sections into a single local file. The
     * app's stress logs and recording diagnostics are read through run-as, which needs a
     * debuggable build, followed by logcat from the main, system, crash and events buffers and
     * then exit-info for the package. Missing files are silenced with 2>/dev/null so later
     * sections still run.
     */
    private fun adbUnifiedExportCommand(): String {
        val pkg = packageNameForTarget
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

    /**
     * Finds the newest non-empty capture file anywhere under the recording folder by modification
     * time, and returns null when the folder is absent or holds none.
     */
    private fun latestRecordingAudioFile(): File? {
        val root = recordingAudioDir()
        if (!root.isDirectory) return null
        return root.walkTopDown()
            .filter { it.isFile && it.name == "capture_s16le.pcm" && it.length() > 0L }
            .maxByOrNull { it.lastModified() }
    }

    /**
     * Streams the whole recording folder as a tar into a local file; the command is shown on
     * screen and written into the export README.
     */
    private fun recordingAudioAdbExportCommand(): String {
        return "adb exec-out run-as $packageNameForTarget tar -C files/recording_volc_pcm -cf - . > bean-recording-audio.tar"
    }

    /**
     * Same labels as renderEnv, used in the switchEnv messages.
     */
    private fun AppEnvironment.displayName(): String {
        return when (this) {
            AppEnvironment.PRE -> "预发"
            AppEnvironment.PROD -> "生产"
        }
    }
}
