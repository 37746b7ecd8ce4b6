/*
 * Abstracts a PCM file store keyed by record id: prepare and bind report success as a Boolean,
 * audio arrives as byte chunks, and the current file may be null.
 */
package com.bean.client.upload.api

import android.app.Application

import java.io.File

interface RecordingPcmFileStore {
    fun prepare(
        app: Application,
        recordId: String,
    ): Boolean
    fun bindRecordId(
        app: Application,
        recordId: String,
    ): Boolean
    fun append(chunk: ByteArray)
    fun flushSync()
    fun closeQuietly()
    val pcmFile: File?
    fun useExternalPcmFile(file: File)
    fun allowExternalDeleteOnCleanup(allow: Boolean)
    fun deleteSessionFiles()
}
