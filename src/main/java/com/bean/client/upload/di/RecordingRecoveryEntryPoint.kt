/*
 * Lets code that Hilt does not inject reach the singleton auth API, the recording upload
 * repository and the active recording port, all taken from the application component.
 */
package com.bean.client.upload.di

import com.bean.client.data.remote.AuthApiService
import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.upload.api.RecordingUploadRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RecordingRecoveryEntryPoint {
    fun authApiService(): AuthApiService
    fun recordingUploadRepository(): RecordingUploadRepository
    fun activeRecordingPort(): ActiveRecordingPort
}
