package com.bean.client.monkey

import android.media.AudioTrack
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.session.SessionRepository
import com.bean.client.databinding.ActivityMonkeyControlBinding
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.records.domain.RecordingRepository
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.upload.api.RecordingUploadRepository
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job

@AndroidEntryPoint
class MonkeyControlActivity : Hilt_MonkeyControlActivity() {

    companion object {
        private const val DEFAULT_EVENTS = 100000L
        private const val DEFAULT_IMPORT_SESSION_TYPE_ID = 1
        private const val DEFAULT_THROTTLE_MS = 50L
        private const val IMPORT_WAV_COPY_BUFFER_BYTES = 131072
        private const val RECORDING_AUDIO_BUFFER_BYTES = 16384
        private const val RECORDING_AUDIO_EXPORT_BUFFER_BYTES = 65536
        private const val RECORDING_AUDIO_FILE_NAME = "capture_s16le.pcm"
        private const val RECORDING_AUDIO_SAMPLE_RATE = 16000
        private const val TAG = "MonkeyControl"
        private const val TRACIE_GUIDE_URL = "https://guide.example/mob/tracie"
        /**
         * Size of the canonical PCM WAV header that precedes the sample data.
         */
        private const val WAV_HEADER_BYTES = 44L
        private val TIME_RANGE_LABELS = arrayOf(
            "\u6700\u8fd1\u4e00\u5c0f\u65f6",
            "\u6700\u8fd16\u5c0f\u65f6",
            "\u6700\u8fd124\u5c0f\u65f6",
            "\u5168\u90e8"
        )
        /**
         * Paired by index with TIME_RANGE_LABELS, so both arrays need the same length and order.
         * Values are 1 h, 6 h and 24 h in ms (3600000 = 60 × 60 × 1000); Long.MAX_VALUE stands for
         * the unbounded last entry.
         */
        private val TIME_RANGE_MS = longArrayOf(3600000L, 21600000L, 86400000L, Long.MAX_VALUE)
    }

    @Inject lateinit var backendAutomationProbe: BackendAutomationProbe
    @Inject lateinit var realtimeRecordingE2eProbe: RealtimeRecordingE2eProbe
    @Inject lateinit var authApi: AuthApiService
    @Inject lateinit var recordingDetailLauncher: RecordingDetailLauncher
    @Inject lateinit var recordingRepository: RecordingRepository
    @Inject lateinit var recordingUploadRepository: RecordingUploadRepository
    @Inject lateinit var sessionRepository: SessionRepository

    private lateinit var binding: ActivityMonkeyControlBinding
    private var currentUid: String = ""
    private var copyUidWhenReady = false
    private var uidRefreshJob: Job? = null
    private var copyPushIdWhenReady = false
    private var pushInitializationJob: Job? = null
    private var tracieJob: Job? = null
    private var coreAutomationJob: Job? = null
    private var latestCoreAutomationReport: CoreAutomationReport? = null
    private var recordingAudioTrack: AudioTrack? = null
    private var recordingAudioPlaybackJob: Job? = null
    private var recordingAudioExportJob: Job? = null
    private var importedWavFile: File? = null
    private var importedWavTranscriptionJob: Job? = null
    /**
     * Indexes both TIME_RANGE_LABELS and TIME_RANGE_MS, so it must stay within 0..3.
     */
    private var selectedDiagnosticRangeIndex = 0

    private val packageNameForTarget = "com.byering.wucaishi"
    /**
     * Launchers must be registered during construction, as these property initializers do;
     * AndroidX throws if registration happens once the activity is STARTED. A cancelled picker
     * yields a null uri, which is ignored.
     */
    private val importWavLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(::importWavFile)
    }
    private val tracieQrScannerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleTracieLocalScanResult(result.resultCode, result.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivityMonkeyControlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Padding is applied to the root once it is the content view, after edge-to-edge drawing
        // is enabled.
        BeanEdgeToEdge.applySystemBarsPadding(binding.root)
        renderEnv()
        renderDeviceIds()
        renderTracieStatus()
        renderRecordingAudioDebug()
        renderRecordingDurationLimit()
        bindActions()
    }

    /**
     * Runs on every return to the foreground, so status and ids are refreshed again after
     * onCreate's first render.
     */
    override fun onStart() {
        super.onStart()
        renderTracieStatus()
        refreshPushIdIfNeeded()
        refreshUidIfNeeded()
    }

    /**
     * Background work is cancelled and audio playback stopped before super.onDestroy, so no job
     * outlives this activity.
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

}
