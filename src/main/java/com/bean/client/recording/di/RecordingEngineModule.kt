/*
 * Supplies two recording dependencies to the app-wide Hilt component, each by returning an
 * existing implementation under its interface type.
 */
package com.bean.client.recording.di

import com.bean.client.audio.infra.VoiceRecordingAudioCoordinator
import com.bean.client.recording.api.RecordingActiveState
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.infra.SharedPreferencesRecordingDurationLimitStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RecordingEngineModule {
    /**
     * Unscoped, yet every injection gets the same VoiceRecordingAudioCoordinator object
     * declaration.
     */
    @Provides
    fun provideRecordingActiveState(): RecordingActiveState {
        return VoiceRecordingAudioCoordinator
    }

    /**
     * Singleton scope keeps the first injected store for all later requests.
     */
    @Provides
    @Singleton
    fun provideRecordingDurationLimitStore(
        store: SharedPreferencesRecordingDurationLimitStore,
    ): RecordingDurationLimitStore = store
}
