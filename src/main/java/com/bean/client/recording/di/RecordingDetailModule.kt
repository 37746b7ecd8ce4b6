/*
 * Hilt module for the app-wide component that serves RecordingDetailRepository requests with
 * RecordingDetailRepositoryImpl.
 */
package com.bean.client.recording.di

import com.bean.client.recording.data.RecordingDetailRepositoryImpl
import com.bean.client.recording.domain.RecordingDetailRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class RecordingDetailModule {

    /**
     * Binds adds no scope here, so reuse depends on the implementation's own scope.
     */
    @Binds
    abstract fun bindRecordingDetailRepository(
        impl: RecordingDetailRepositoryImpl
    ): RecordingDetailRepository
}
