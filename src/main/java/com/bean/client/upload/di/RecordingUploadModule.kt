/*
 * Binds the upload interfaces to concrete classes in the application component, so every injection
 * shares one instance of each.
 */
package com.bean.client.upload.di

import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.api.RecordingUploadRepository
import com.bean.client.upload.domain.RecordingUploadCoordinator
import com.bean.client.upload.infra.VolcPcmDiskSink
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RecordingUploadModule {
    /**
     * Consumers of RecordingUploadRepository receive the single RecordingUploadCoordinator.
     */
    @Binds
    @Singleton
    abstract fun bindRecordingUploadRepository(impl: RecordingUploadCoordinator): RecordingUploadRepository

    /**
     * Consumers of RecordingPcmFileStore receive the single VolcPcmDiskSink.
     */
    @Binds
    @Singleton
    abstract fun bindRecordingPcmFileStore(impl: VolcPcmDiskSink): RecordingPcmFileStore
}
