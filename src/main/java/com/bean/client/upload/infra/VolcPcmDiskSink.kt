/*
 * Writes captured s16le PCM audio through a buffered stream to a per-record file at
 * filesDir/recording_volc_pcm/<sanitized id>/capture_s16le.pcm. prepare opens the file.
 * bindRecordId moves an owned file into a new record id's directory and reopens it for appending.
 * useExternalPcmFile switches to a file the sink does not own. append, flushSync and closeQuietly
 * share the stream fields under the object lock. deleteSessionFiles closes the streams, removes
 * the directory according to the ownership flags, and resets the sink.
 */
package com.bean.client.upload.infra

import android.app.Application
import com.bean.client.upload.api.RecordingDebugAudioSettings
import com.bean.client.upload.api.RecordingPcmFileStore
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject

class VolcPcmDiskSink @Inject constructor() : RecordingPcmFileStore {
    override var pcmFile: File? = null
        private set
    private var bos: BufferedOutputStream? = null
    private var fos: FileOutputStream? = null
    private var appContext: Application? = null
    /**
     * True while pcmFile sits in a directory this sink created. It decides whether bindRecordId
     * moves the file and whether cleanup deletes it.
     */
    private var ownsPcmFile = true
    private var deleteExternalOnCleanup = false

    override fun prepare(app: Application, recordId: String): Boolean {
        appContext = app
        closeQuietly()
        ownsPcmFile = true
        deleteExternalOnCleanup = false
        // Every character other than a letter, digit, '_' or '-' becomes '_', so "a/b.c" becomes
        // "a_b_c".
        val safe = recordId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val root = File(app.filesDir, "recording_volc_pcm/$safe")
        if (!root.exists() && !root.mkdirs()) return false
        if (!StorageChecks.hasMinimumFreeSpace(root, StorageChecks.MIN_FREE_BYTES_TO_START_VOLC_SESSION)) return false
        val file = File(root, "capture_s16le.pcm")
        pcmFile = file
        return try {
            // Pending draft ids truncate the file, and all other ids append to the existing
            // content.
            fos = FileOutputStream(file, !isPendingDraft(recordId))
            bos = BufferedOutputStream(fos!!, 8192)
            true
        } catch (_: IOException) {
            pcmFile = null
            bos = null
            fos = null
            runCatching { file.delete() }
            // The record directory is removed only if nothing else is left in it.
            runCatching {
                if (root.listFiles().isNullOrEmpty()) root.delete()
            }
            false
        }
    }

    @Synchronized
    override fun bindRecordId(app: Application, recordId: String): Boolean {
        appContext = app
        // With no file yet, this falls back to a fresh prepare. An external file is left where it
        // is and never moved.
        val source = pcmFile ?: return prepare(app, recordId)
        if (!ownsPcmFile) return true
        val safe = recordId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val root = File(app.filesDir, "recording_volc_pcm/$safe")
        val target = File(root, "capture_s16le.pcm")
        if (source.absolutePath == target.absolutePath) return true

        closeQuietly()
        if (!root.exists() && !root.mkdirs()) return false
        runCatching { target.delete() }
        // Tries a rename first and falls back to a copy. If the copy fails, pcmFile stays on the
        // source file, whose streams are now closed, and the method returns false.
        val renamed = source.renameTo(target)
        if (!renamed) {
            val copied = runCatching {
                source.copyTo(target, overwrite = true)
            }
            if (copied.isFailure) {
                this.pcmFile = source
                return false
            }
            runCatching { source.delete() }
        }
        runCatching {
            val parent = source.parentFile
            if (parent != null && parent.listFiles().isNullOrEmpty()) parent.delete()
        }
        pcmFile = target
        return try {
            // Reopened in append mode so audio already written is kept.
            fos = FileOutputStream(target, true)
            bos = BufferedOutputStream(fos!!, 8192)
            true
        } catch (_: IOException) {
            bos = null
            fos = null
            false
        }
    }

    @Synchronized
    override fun append(chunk: ByteArray) {
        // The chunk is silently dropped when no stream is open, such as after closeQuietly or
        // while an external file is in use.
        bos?.write(chunk)
    }

    @Synchronized
    override fun useExternalPcmFile(file: File) {
        // Only a directory this sink created is deleted; an external file's directory (even one
        // this sink created) is left alone.
        val oldParent = pcmFile?.takeIf { ownsPcmFile }?.parentFile?.takeIf { it != file.parentFile }
        closeQuietly()
        oldParent?.let { parent -> runCatching { parent.deleteRecursively() } }
        pcmFile = file
        ownsPcmFile = false
        deleteExternalOnCleanup = false
    }

    @Synchronized
    override fun allowExternalDeleteOnCleanup(allow: Boolean) {
        deleteExternalOnCleanup = allow
    }

    @Synchronized
    override fun flushSync() {
        runCatching {
            bos?.flush()
            // fd.sync forces the flushed bytes onto the storage device.
            fos?.fd?.sync()
        }
    }

    @Synchronized
    override fun closeQuietly() {
        runCatching {
            bos?.flush()
            fos?.fd?.sync()
        }
        runCatching { bos?.close() }
        bos = null
        runCatching { fos?.close() }
        fos = null
    }

    override fun deleteSessionFiles() {
        val file = pcmFile
        val dir = file?.parentFile
        closeQuietly()
        val keep = appContext?.let(RecordingDebugAudioSettings::isKeepRecordingFilesEnabled) == true
        // Owned directories are deleted unless the keep-recording-files debug setting is on.
        // External directories are deleted only after allowExternalDeleteOnCleanup(true), whatever
        // that setting says.
        if (!(ownsPcmFile && keep) && (ownsPcmFile || deleteExternalOnCleanup) && dir != null) {
            runCatching { dir.deleteRecursively() }
        }
        pcmFile = null
        ownsPcmFile = true
        deleteExternalOnCleanup = false
    }

    private companion object {
        /**
         * The ids "pending" and "pending_..." mark a draft whose PCM file starts out empty.
         */
        fun isPendingDraft(recordId: String): Boolean =
            recordId == "pending" || recordId.startsWith("pending_")
    }
}
