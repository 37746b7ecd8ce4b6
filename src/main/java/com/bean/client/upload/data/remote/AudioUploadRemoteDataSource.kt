/*
 * Uploads local audio files to object storage using presigned form credentials fetched from the
 * app's storage API. Both public suspend entry points share one flow: work out an extension,
 * content type and form file name from the file, fetch a presign (itself retried), build an object
 * key, then POST a multipart form to the presign host on a dedicated OkHttp client. On HTTP 200
 * they return the key and directory. uploadPresignedFile skips the presign request and posts
 * straight to a presign the caller already holds. An optional callback receives progress from the
 * request body as bytes are written.
 */
package com.bean.client.upload.data.remote

import android.content.Context
import android.webkit.MimeTypeMap
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.AuthTokenOverride
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.data.remote.StorageApiService
import com.bean.client.data.remote.dto.StoragePresignDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.RecordingAuthContext
import com.bean.client.records.domain.UploadedAudioObject
import com.bean.client.upload.api.StoragePresign
import com.bean.client.upload.infra.WavFileInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Singleton scope means the lazily built OSS client below is created once per component and shared
 * by every upload.
 */
@Singleton
class AudioUploadRemoteDataSource @Inject constructor(
    @ApplicationContext private val context: Context,
    private val networkServiceLocator: NetworkServiceLocator,
) {
    /**
     * Looked up from the locator on every access rather than held in a field.
     */
    private val api: StorageApiService
        get() = networkServiceLocator.service(StorageApiService::class.java)

    /**
     * Built on first use and reused for every form POST; the 120-second limits apply separately to
     * connecting, reading and writing on each call.
     */
    private val ossHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Segment upload: the key and directory come from the segment-key helper and objectDir, and no
     * auth override is passed.
     */
    suspend fun uploadVoiceSegment(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        audioDir: String,
        onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)? = null,
    ): UploadedAudioObject =
        uploadAudio(wavFile, recordId, segmentIndex, audioDir, usePresignedObjectKey = false, onProgress)

    /**
     * Whole-recording upload: the segment index is fixed at 0, so the form file name is
     * seg0.<ext>. It uses the presigned key and directory helpers and an optional per-call bearer
     * token.
     */
    suspend fun uploadCompleteAudio(
        wavFile: File,
        recordId: String,
        audioDir: String,
        onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)? = null,
        authContext: RecordingAuthContext? = null,
    ): UploadedAudioObject =
        uploadAudio(
            wavFile,
            recordId,
            segmentIndex = 0,
            audioDir,
            usePresignedObjectKey = true,
            onProgress,
            authContext,
        )

    /**
     * Runs at most two rounds, each fetching a fresh presign and posting once; since
     * fetchAudioPresign also tries twice, up to four presign requests can be made. A presign
     * failure in round one waits 300 ms and moves on, and in round two it is rethrown. HTTP 200
     * returns at once. 400 or 403 moves to the next round with new credentials. Any other code
     * throws immediately.
     */
    private suspend fun uploadAudio(
        wavFile: File,
        recordId: String,
        segmentIndex: Int,
        audioDir: String,
        usePresignedObjectKey: Boolean,
        onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)?,
        authContext: RecordingAuthContext? = null,
    ): UploadedAudioObject {
        // Fails with IllegalStateException before any network call when the file is absent.
        check(wavFile.exists()) { "Recording file missing" }
        val uploadFile = uploadFileMetadata(wavFile, segmentIndex)
        val rid = recordId.takeLast(8)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=upload_start recordId=$rid segmentIndex=$segmentIndex bytes=${wavFile.length()} audioDir=$audioDir fileExt=${uploadFile.extension} contentType=${uploadFile.contentType}",
        )

        repeat(2) { attempt ->
            val upload = fetchAudioPresign(
                recordId = recordId,
                segmentIndex = segmentIndex,
                audioDir = audioDir,
                uploadFile = uploadFile,
                authContext = authContext,
            ).getOrElse { credentialError ->
                if (attempt == 0) {
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=presign_retry_scheduled recordId=$rid attempt=${attempt + 1} message=${credentialError.message.orEmpty()}",
                    )
                    // The pause happens only between rounds; return@repeat ends this round and
                    // acts like continue.
                    delay(300)
                    return@repeat
                }
                // Second round: the UploadCredentialUnavailableException from fetchAudioPresign
                // propagates to the caller unchanged.
                throw credentialError
            }

            // Throws NullPointerException if the presign has no object key; the trimmed value is
            // the base for the final upload key.
            val essentialKeyObject = upload.objectKey!!.trim()
            val uploadKey = if (usePresignedObjectKey) {
                recordingUploadObjectKey(essentialKeyObject, uploadFile.extension)
            } else {
                recordingSegmentObjectKey(essentialKeyObject, uploadFile.extension, segmentIndex)
            }
            // Blocks the calling thread on OkHttp's synchronous execute until a response arrives
            // or a timeout fires.
            val responseCode = postMultipartToOss(
                upload,
                wavFile,
                uploadKey,
                uploadFile.formFileName,
                uploadFile.contentType,
                segmentIndex,
                onProgress,
            )
            if (responseCode == 200) {
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=upload_success recordId=$rid segmentIndex=$segmentIndex attempt=${attempt + 1} bytes=${wavFile.length()}",
                )
                val uploadedDir = if (usePresignedObjectKey) {
                    recordingUploadAudioDir(upload.dir, uploadKey)
                } else {
                    objectDir(uploadKey)
                }
                return UploadedAudioObject(uploadKey, uploadedDir)
            }
            // These are the only retried codes: the round ends and the next one requests a new
            // presign instead of reposting the same form.
            if (responseCode == 400 || responseCode == 403) {
                RecordingDiagnosticLogger.w(
                    TAG,
                    "OSS upload retry after HTTP $responseCode, attempt=${attempt + 1}",
                )
                // No pause after the second round, because the loop ends there.
                if (attempt == 0) delay(300)
                return@repeat
            }
            error("OSS upload failed HTTP $responseCode")
        }
        // Reached only when the second round ends with 400 or 403; every other outcome returns or
        // throws inside the loop.
        error("OSS upload failed after retry")
    }

    /** 单次 multipart 上传到已 presign 的路径，不重新请求 presign。 */
    fun uploadPresignedFile(
        file: File,
        presign: StoragePresign,
        contentType: String,
        onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)? = null,
    ): UploadedAudioObject {
        check(file.exists()) { "Recording file missing" }
        // Rejects the presign before any I/O, naming the missing fields joined by commas.
        val missing = presign.missingRequiredFields()
        check(missing.isEmpty()) { "presign fields missing: ${missing.joinToString(",")}" }

        val key = presign.objectKey!!.trim()
        // The form file name is the key's last path segment, so a/b/rec.m4a gives rec.m4a; a key
        // ending in a slash falls back to the local file name.
        val name = key.substringAfterLast('/').ifBlank { file.name }
        // A blank caller content type is replaced by the same detection used for segments: wav
        // maps to audio/wav, and other extensions go through MimeTypeMap with octet-stream as the
        // fallback.
        val type = contentType.trim().ifBlank {
            uploadContentType(uploadExtension(file))
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=presigned_upload_start bytes=${file.length()} objectKeySuffix=${key.takeLast(24)} contentType=$type",
        )
        // This method does not suspend and makes one blocking POST with no retry, so it must run
        // off the Android main thread.
        val code = postMultipartToOss(
            detail = presign,
            file = file,
            ossKey = key,
            formFileName = name,
            contentType = type,
            segmentIndex = null,
            onProgress = onProgress,
        )
        if (code != 200) error("OSS upload failed HTTP $code")
        RecordingDiagnosticLogger.i(
            TAG,
            "event=presigned_upload_success bytes=${file.length()} objectKeySuffix=${key.takeLast(24)}",
        )
        // The key is returned as given, and the directory is derived from the presign dir and key,
        // as for complete-audio uploads.
        return UploadedAudioObject(
            objectKey = key,
            audioDir = recordingUploadAudioDir(presign.dir, key),
        )
    }

    /**
     * Returns a Result instead of throwing, so uploadAudio can choose between another round and a
     * rethrow. It makes up to two GET attempts. Each failure kind (business error, missing
     * payload, payload with missing fields, exception) records lastReason, waits one second after
     * the first attempt only, and lets the loop continue. The first complete payload returns
     * immediately. After two failures the result wraps UploadCredentialUnavailableException with
     * the last attempt's business code and message.
     */
    private suspend fun fetchAudioPresign(
        recordId: String,
        segmentIndex: Int,
        audioDir: String,
        uploadFile: UploadFileMetadata,
        authContext: RecordingAuthContext?,
    ): Result<StoragePresign> {
        // Concatenated with no separator, so rec/ plus seg2.wav gives rec/seg2.wav; any separator
        // must already end audioDir.
        val fileName = "$audioDir${uploadFile.formFileName}"
        var lastCode: String? = null
        var lastBizMessage: String? = null
        var lastReason = "unknown"
        repeat(2) { attempt ->
            val startedAt = System.currentTimeMillis()
            try {
                // Logs only whether the shared token holder has a token; a per-call override is
                // not reflected in this flag.
                val tokenPresent = !AuthTokenHolder.get().isNullOrBlank()
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=http_request api=audio_presign method=GET" +
                        " path=$PRESIGN_PATH recordId=${recordId.takeLast(8)}" +
                        " segmentIndex=$segmentIndex attempt=${attempt + 1} env=${EnvironmentRepository.getEnvironment(context).name}" +
                        " tokenPresent=$tokenPresent fileName=$fileName contentType=${uploadFile.contentType}",
                )
                val envelope = api.audioPresign(
                    fileName = fileName,
                    contentType = uploadFile.contentType,
                    recordId = recordId,
                    authTokenOverride = authContext?.bearerToken?.trim()?.takeIf { it.isNotEmpty() }?.let {
                        AuthTokenOverride(it)
                    },
                )
                if (!envelope.isBizSuccess()) {
                    val message = envelope.bizMessage("-")
                    lastReason = "biz code=${envelope.code ?: "-"} msg=$message"
                    lastCode = envelope.code
                    lastBizMessage = message
                    RecordingDiagnosticLogger.w(
                        TAG,
                        "event=http_response api=audio_presign method=GET" +
                            " path=$PRESIGN_PATH tookMs=${elapsedMs(startedAt)}" +
                            " outcome=biz_error recordId=${recordId.takeLast(8)} segmentIndex=$segmentIndex attempt=${attempt + 1} $lastReason",
                    )
                    if (attempt == 0) delay(1000)
                } else {
                    val presign = envelope.payload()
                    if (presign == null) {
                        lastReason = "entity_missing"
                        RecordingDiagnosticLogger.w(
                            TAG,
                            "event=http_response api=audio_presign method=GET" +
                                " path=$PRESIGN_PATH tookMs=${elapsedMs(startedAt)}" +
                                " outcome=entity_missing recordId=${recordId.takeLast(8)} segmentIndex=$segmentIndex attempt=${attempt + 1}",
                        )
                        if (attempt == 0) delay(1000)
                    } else {
                        val missing = presign.missingRequiredFields()
                        if (missing.isNotEmpty()) {
                            // Missing field names are joined with a pipe for the log and the final
                            // failure message.
                            lastReason = "missing_fields=${missing.joinToString("|")}"
                            RecordingDiagnosticLogger.e(
                                TAG,
                                "event=http_response api=audio_presign method=GET" +
                                    " path=$PRESIGN_PATH tookMs=${elapsedMs(startedAt)}" +
                                    " outcome=invalid_entity recordId=${recordId.takeLast(8)} segmentIndex=$segmentIndex attempt=${attempt + 1} $lastReason" +
                                    " fields=${presign.describeFieldPresence()}",
                            )
                            if (attempt == 0) delay(1000)
                        } else {
                            RecordingDiagnosticLogger.i(
                                TAG,
                                "event=http_response api=audio_presign method=GET" +
                                    " path=$PRESIGN_PATH tookMs=${elapsedMs(startedAt)} outcome=success" +
                                    " recordId=${recordId.takeLast(8)} segmentIndex=$segmentIndex attempt=${attempt + 1}" +
                                    " objectKeySuffix=${presign.objectKey?.takeLast(16).orEmpty()}",
                            )
                            return Result.success(presign.toUploadPresign())
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation, including during the one-second delay,
                // ends the upload instead of being caught, logged and retried below.
                throw e
            } catch (e: Exception) {
                // An exception without a message records its class's simple name. Code and
                // business message are cleared so the final failure reflects this attempt and not
                // an earlier business error.
                lastReason = e.message.orEmpty().ifBlank { e::class.java.simpleName }
                lastCode = null
                lastBizMessage = null
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=http_exception api=audio_presign method=GET" +
                        " path=$PRESIGN_PATH tookMs=${elapsedMs(startedAt)}" +
                        " recordId=${recordId.takeLast(8)} segmentIndex=$segmentIndex attempt=${attempt + 1} message=$lastReason",
                    e,
                )
                if (attempt == 0) delay(1000)
            }
        }
        return Result.failure(
            UploadCredentialUnavailableException(
                bizCode = lastCode,
                bizMessage = lastBizMessage,
                message = "Failed to get upload credential: $lastReason",
            ),
        )
    }

    private fun postMultipartToOss(
        detail: StoragePresign,
        file: File,
        ossKey: String,
        formFileName: String,
        contentType: String,
        segmentIndex: Int?,
        onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)?,
    ): Int {
        // OkHttp's toMediaType throws IllegalArgumentException for a malformed content type
        // string.
        val media = contentType.toMediaType()
        val fileBody = ProgressFileRequestBody(file, media, onProgress)
        // Null policy, access id and signature become empty strings. success_action_status 200
        // makes the storage service answer 200 on success, the only code callers accept. The file
        // part is added last, after every policy field, as OSS form uploads expect.
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("name", formFileName)
            .addFormDataPart("policy", detail.policy ?: "")
            .addFormDataPart("OSSAccessKeyId", detail.accessId ?: "")
            .addFormDataPart("success_action_status", "200")
            .addFormDataPart("signature", detail.signature ?: "")
            .addFormDataPart("key", ossKey)
            .addFormDataPart("Content-Type", contentType)
            .addFormDataPart("file", formFileName, fileBody)
            .build()

        // Throws NullPointerException on a null host. A bare host such as bucket-host gets an
        // https scheme; anything already starting with http is kept as is.
        val host = detail.host!!.trim().let { host ->
            if (host.startsWith("http")) host else "https://$host"
        }
        val request = Request.Builder()
            .url(host)
            .post(multipart)
            .build()
        val logTag = "voice_audio_segment_upload"
        // A null segment index drops the segmentIndex prefix from the log text.
        OssRequestHeaders.logUpload(logTag, host, "${segmentIndex?.let { "segmentIndex=$it " }.orEmpty()}bytes=${file.length()} keyTail=${ossKey.takeLast(24)}")
        ossHttpClient.newCall(request).execute().use { response ->
            OssRequestHeaders.logUploadResponse(
                source = logTag,
                url = host,
                code = response.code,
                extra = "${segmentIndex?.let { "segmentIndex=$it " }.orEmpty()}bytes=${file.length()}",
            )
            // -1 stands in the log for a missing segment index.
            RecordingDiagnosticLogger.i(
                TAG,
                "event=oss_response segmentIndex=${segmentIndex ?: -1} code=${response.code} bytes=${file.length()}",
            )
            // Only the status code leaves this method; use closes the response without reading its
            // body.
            return response.code
        }
    }

    /**
     * Keeps everything up to the last slash, plus the slash: a/b/c.wav gives a/b/. A key with no
     * slash gives an empty string.
     */
    private fun objectDir(objectKey: String): String {
        val slash = objectKey.substringBeforeLast('/', "")
        return if (slash.isBlank()) "" else "$slash/"
    }

    /**
     * Picks the upload extension and content type: real WAV detection first,
     * then the local file extension.
     */
    private fun uploadFileMetadata(file: File, segmentIndex: Int): UploadFileMetadata {
        val extension = uploadExtension(file)
        val contentType = uploadContentType(extension)
        // For example, segment 3 with extension wav gives the form name seg3.wav.
        return UploadFileMetadata(
            extension = extension,
            contentType = contentType,
            formFileName = "seg$segmentIndex.$extension",
        )
    }

    /**
     * Returns wav whenever WavFileInfo.isWav accepts the file, whatever its name. Otherwise it
     * returns the lowercased local extension if that has 1 to 16 lowercase letters or digits and
     * is not part, and bin in every other case. take.M4A gives m4a; a.part or a name without an
     * extension gives bin.
     */
    private fun uploadExtension(file: File): String {
        if (WavFileInfo.isWav(file)) return WAV_UPLOAD_EXT
        val extension = file.extension.trim().lowercase(Locale.US)
        return if (SAFE_EXTENSION_REGEX.matches(extension) && extension != TEMP_PART_EXTENSION) {
            extension
        } else {
            DEFAULT_UPLOAD_EXT
        }
    }

    private fun uploadContentType(extension: String): String =
        when (extension) {
            WAV_UPLOAD_EXT -> WAV_UPLOAD_CT
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: DEFAULT_UPLOAD_CT
        }

    private data class UploadFileMetadata(
        val extension: String,
        val contentType: String,
        val formFileName: String,
    )

    /**
     * Clamped at zero because wall-clock time can step backwards between the start and end
     * readings.
     */
    private fun elapsedMs(startedAt: Long): Long = (System.currentTimeMillis() - startedAt).coerceAtLeast(0L)

    /**
     * Streams the file in 8 KiB chunks (DEFAULT_BUFFER_SIZE) and reports progress only when the
     * whole percent changes.
     */
    private class ProgressFileRequestBody(
        private val file: File,
        private val mediaType: MediaType,
        private val onProgress: ((bytesWritten: Long, contentLength: Long) -> Unit)?,
    ) : RequestBody() {
        override fun contentType(): MediaType = mediaType

        /**
         * File.length is read on each call, and a missing file gives 0.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength().coerceAtLeast(0L)
            // A (0, total) report always comes first, before any bytes are read.
            onProgress?.invoke(0, total)
            file.inputStream().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var sent = 0L
                var lastReportedPercent = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    sent += read.toLong()
                    if (total > 0L) {
                        // With a total of 20,000 bytes, reads end at 8,192, 16,384 and 20,000.
                        // That gives 819,200 / 20,000 = 40, then 81, then 100, so each chunk is
                        // reported; growth under one percent is skipped.
                        val percent = ((sent * 100L) / total).toInt().coerceIn(0, 100)
                        // sent == total forces a report for the last chunk even if the percent did
                        // not change.
                        if (percent != lastReportedPercent || sent == total) {
                            lastReportedPercent = percent
                            onProgress?.invoke(sent.coerceAtMost(total), total)
                        }
                    } else {
                        // With a zero length, every chunk is reported with a total of 0.
                        onProgress?.invoke(sent, total)
                    }
                }
            }
            // Ends with (total, total) after the loop, so a listener may see the completion pair
            // twice.
            onProgress?.invoke(total, total)
        }
    }

    /**
     * Copies the DTO field by field into the domain presign used by the upload paths.
     */
    private fun StoragePresignDto.toUploadPresign(): StoragePresign =
        StoragePresign(
            accessId = accessId,
            policy = policy,
            signature = signature,
            host = host,
            objectKey = objectKey,
            dir = dir,
            publicUrl = publicUrl,
        )

    private companion object {
        const val TAG = "AudioUploadRemoteDataSource"
        const val PRESIGN_PATH = "api/app/storage/audio/presign"
        // Files with this extension are uploaded with the extension bin.
        const val TEMP_PART_EXTENSION = "part"
        const val DEFAULT_UPLOAD_EXT = "bin"
        const val DEFAULT_UPLOAD_CT = "application/octet-stream"
        const val WAV_UPLOAD_EXT = "wav"
        const val WAV_UPLOAD_CT = "audio/wav"
        // Matches the whole string only: 1 to 16 lowercase ASCII letters or digits.
        val SAFE_EXTENSION_REGEX = Regex("[a-z0-9]{1,16}")
    }
}
