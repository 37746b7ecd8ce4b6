/*
 * Runs a background recovery pass for finished recordings whose upload did not complete. schedule
 * lets one run in at a time through an atomic flag and launches runSilently on an IO scope.
 * runSilently prepares a temporary access token, looks up any active realtime recording and purges
 * stale temp WAVs from the cache directory. If no realtime recording is active, it then has the
 * upload repository recover segmented and full-audio uploads and retries leftover .wav.part files.
 * Each part is validated and passed to uploadAndComplete, and it is renamed with an .orphan suffix
 * when the server reports its record missing.
 */
package com.bean.client.upload.infra

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.data.remote.UploadCredentialUnavailableException
import com.bean.client.upload.di.RecordingRecoveryEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Startup / idle recovery for finished-recording uploads.
 */
object RecordingRecoveryCoordinator {
    private const val TAG = "RecordingRecovery"
    /**
     * Together with HTTP_OK_CODE and the success flag, these codes count as an accepted
     * temporary-token response in isTemporaryTokenSuccess.
     */
    private const val SUCCESS_CODE = "10000"
    private const val HTTP_OK_CODE = "200"
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later schedule calls
     * can still start runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set while a scheduled run is in flight and cleared only in the finally block of that run.
     */
    private val runnerBusy = AtomicBoolean(false)

    fun schedule(app: Application) {
        // Only the caller that flips false to true starts a run. A call made during a run is
        // dropped, not queued.
        if (!runnerBusy.compareAndSet(false, true)) {
            RecordingDiagnosticLogger.i(TAG, "event=schedule_skip reason=busy")
            return
        }
        RecordingDiagnosticLogger.i(TAG, "event=schedule_start cacheDir=${app.cacheDir.name}")
        scope.launch {
            try {
                runSilently(app)
            } finally {
                // Because this sits in finally, a thrown error or a cancellation still clears the
                // flag; without it every later schedule would be skipped.
                runnerBusy.set(false)
                RecordingDiagnosticLogger.i(TAG, "event=schedule_complete")
            }
        }
    }

    /**
     * A direct call here does not check or set runnerBusy, so it can overlap a scheduled run.
     */
    suspend fun runSilently(app: Application) =
        withContext(Dispatchers.IO) {
            RecordingDiagnosticLogger.i(TAG, "event=recovery_run_start")
            val entryPoint = EntryPointAccessors.fromApplication(app, RecordingRecoveryEntryPoint::class.java)
            val uploadRepo = entryPoint.recordingUploadRepository()
            val sessionRepository = SessionRepository(app)
            // A failure here is only logged and the run continues; retryPendingUploadParts checks
            // for a token again later.
            ensureRecoveryToken(sessionRepository, entryPoint.authApiService())

            val activeRecording =
                try {
                    // An active recording that is not realtime becomes null, so recovery goes
                    // ahead as if nothing were active.
                    entryPoint.activeRecordingPort().fetchActiveRecordingForCompletion()
                        ?.takeIf { it.isRealtime }
                } catch (t: Throwable) {
                    RecordingDiagnosticLogger.e(TAG, "event=recovery_active_lookup_failed message=${t.message.orEmpty()}", t)
                    // If the lookup fails, the whole run stops, including the temp-file purge
                    // below.
                    return@withContext
                }

            val cacheDir = app.cacheDir
            // The purge runs before the active-recording check, so stale temp files are removed
            // even when recovery is skipped.
            purgeStaleTempWavs(cacheDir)

            if (activeRecording != null) {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=recovery_skip reason=active_realtime recordId=${activeRecording.recordId.takeLast(8)}",
                )
                return@withContext
            }

            uploadRepo.recoverSegmentedUploads()
            uploadRepo.recoverFullAudioUploads()

            retryPendingUploadParts(uploadRepo, app)
            RecordingDiagnosticLogger.i(TAG, "event=recovery_run_complete")
        }

    private suspend fun ensureRecoveryToken(
        sessionRepository: SessionRepository,
        authApiService: AuthApiService,
    ) {
        runCatching {
            val token = sessionRepository.ensureTemporaryAccessToken {
                val response = authApiService.temporaryToken()
                if (!isTemporaryTokenSuccess(response)) {
                    // The error text is the first non-null of message, msg and code. The
                    // IllegalStateException is caught by the runCatching above.
                    error(response.message ?: response.msg ?: response.code ?: "temporary token rejected")
                }
                temporaryAccessToken(response) ?: error("temporary token missing")
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=recovery_auth_ready tokenPresent=${!token.isNullOrBlank()} tokenChars=${token?.length ?: 0}",
            )
        }.onFailure { error ->
            RecordingDiagnosticLogger.w(TAG, "event=recovery_auth_prepare_failed message=${error.message.orEmpty()}")
        }
    }

    private fun isTemporaryTokenSuccess(response: LoginResponse): Boolean =
        response.success == true || response.code == SUCCESS_CODE || response.code == HTTP_OK_CODE

    /**
     * Returns the first non-null of six candidate fields, top-level ones first, then entity, then
     * data. It returns null if all are absent.
     */
    private fun temporaryAccessToken(response: LoginResponse): String? =
        response.accessToken
            ?: response.token
            ?: response.entity?.accessToken
            ?: response.entity?.token
            ?: response.data?.accessToken
            ?: response.data?.token

    private fun purgeStaleTempWavs(cacheDir: File) {
        val now = System.currentTimeMillis()
        // listFiles gives null when the directory cannot be read; nothing is purged then.
        cacheDir.listFiles()?.forEach { f ->
            if (!f.isFile) {
                return@forEach
            }
            val name = f.name
            if (!name.startsWith("voice_upload_")) {
                return@forEach
            }
            // Temp WAVs older than 48 hours are considered abandoned.
            if (name.endsWith(".wav.tmp") && now - f.lastModified() > 172_800_000L) {
                val bytes = f.length()
                // A delete that returns false is not logged and is tried again on the next run.
                runCatching { f.delete() }.onSuccess { deleted ->
                    if (deleted) {
                        RecordingDiagnosticLogger.i(
                            TAG,
                            "event=purge_tmp_deleted file=${name} bytes=$bytes",
                        )
                    }
                }
            }
        }
    }

    /**
     * Re-uploads any cached `voice_upload_{id}.wav.part` file and completes its upload.
     */
    private suspend fun retryPendingUploadParts(
        recordingUploadRepository: RecordingUploadRepository,
        app: Application,
    ) {
        // Uses the in-memory token first and falls back to the one on disk. An exception while
        // reading the disk counts as having no token.
        val token = AuthTokenHolder.get() ?: runCatching {
            SessionRepository(app).hydrateAuthTokenFromDisk()
        }.getOrNull()
        if (token.isNullOrBlank()) {
            RecordingDiagnosticLogger.w(TAG, "event=recovery_skip reason=no_auth_token")
            return
        }
        if (!app.hasNetworkWithInternetCapability()) {
            RecordingDiagnosticLogger.w(TAG, "event=recovery_skip reason=no_network")
            return
        }

        // The group captures the record id. For example, voice_upload_abc.wav.part yields abc, and
        // a name ending in .wav.part.orphan never matches.
        val pendingPattern = Regex("^voice_upload_(.+?)\\.wav\\.part$")
        val files =
            app.cacheDir.listFiles()
                ?.filter { it.isFile && pendingPattern.matches(it.name) }
                ?.sortedBy { it.name }
                .orEmpty()

        if (files.isEmpty()) {
            RecordingDiagnosticLogger.i(TAG, "event=recovery_no_pending_parts")
            return
        }

        RecordingDiagnosticLogger.i(
            TAG,
            "Found ${files.size} pending upload part file(s), retrying OSS + complete",
        )

        for (file in files) {
            // A blank id after trimming is skipped, and its file is left in place.
            val recordId = pendingPattern.matchEntire(file.name)?.groupValues?.get(1)?.trim().orEmpty()
            if (recordId.isEmpty()) {
                continue
            }
            // Files shorter than 44 bytes, the size of a standard WAV header, or not recognised as
            // WAV, are deleted rather than retried.
            if (!file.exists() || file.length() < 44 || !WavFileInfo.isWav(file)) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=recovery_invalid_part recordId=${recordId.takeLast(8)} bytes=${file.length()} file=${file.name}",
                )
                runCatching { file.delete() }
                continue
            }

            RecordingDiagnosticLogger.i(
                TAG,
                "event=recovery_retry_start recordId=${recordId.takeLast(8)} bytes=${file.length()} file=${file.name}",
            )
            // Wrapping each file keeps an exception on one part from ending the loop over the
            // remaining parts.
            runCatching {
                val uploadResult =
                    recordingUploadRepository.uploadAndComplete(
                        recordId = recordId,
                        wavFile = file,
                    )
                uploadResult.onFailure { error ->
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "Recovery upload/complete still failing recordId=$recordId",
                        error,
                    )
                    // Only a record-not-found credential failure moves the file aside. Any other
                    // failure leaves the .wav.part to be retried on a later run.
                    if (error is UploadCredentialUnavailableException && error.isRecordNotFound) {
                        quarantineOrphanPart(file, recordId, error)
                    }
                }.onSuccess {
                    RecordingDiagnosticLogger.i(TAG, "Recovery finished for recordId=$recordId")
                }
            }.onFailure { throwable ->
                RecordingDiagnosticLogger.e(TAG, "Recovery iteration error recordId=$recordId", throwable)
            }
        }
    }

    private fun quarantineOrphanPart(
        file: File,
        recordId: String,
        cause: UploadCredentialUnavailableException,
    ) {
        // The .orphan suffix takes the file out of pendingPattern, so later runs ignore it.
        val target = File(file.parentFile, "${file.name}.orphan")
        val movedOk = runCatching {
            // Any earlier orphan with the same name is deleted first so the rename can take its
            // place.
            if (target.exists()) {
                target.delete()
            }
            file.renameTo(target)
        }.getOrDefault(false)
        RecordingDiagnosticLogger.w(
            TAG,
            "event=recovery_orphan_quarantine recordId=${recordId.takeLast(8)} moved=$movedOk from=${file.name} to=${target.name} code=${cause.bizCode.orEmpty()} msg=${cause.bizMessage.orEmpty()}",
        )
    }

    private fun Application.hasNetworkWithInternetCapability(): Boolean {
        val cm = getSystemService(ConnectivityManager::class.java)
        // Without an active network, or without capabilities for it, the method reports no
        // internet.
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
