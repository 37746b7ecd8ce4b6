/*
 * Hilt module, installed in SingletonComponent, that binds VoiceRepository to VoiceRepositoryImpl
 * and binds seven recording interfaces to VoiceRecordingRepositoryImpl. Each binding is marked
 * @Singleton, so Dagger caches the instance per binding. All seven ports share one object only if
 * VoiceRecordingRepositoryImpl is itself singleton-scoped; otherwise each scoped binding caches
 * its own instance. Adding a port means adding one more @Binds method here.
 */
package com.bean.client.voice.di

import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.records.domain.AnonymousRecordingPort
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RealtimeRecordingPort
import com.bean.client.records.domain.RecordingCatalogPort
import com.bean.client.records.domain.RecordingRecordsGateway
import com.bean.client.records.domain.RecordingRepository
import com.bean.client.voice.data.VoiceRepositoryImpl
import com.bean.client.voice.domain.repository.VoiceRepository
import com.bean.client.voice.infra.VoiceRecordingRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class VoiceRecordsModule {
    @Binds
    @Singleton
    abstract fun bindVoiceRepository(impl: VoiceRepositoryImpl): VoiceRepository

    @Binds
    @Singleton
    abstract fun bindRecordingRepository(impl: VoiceRecordingRepositoryImpl): RecordingRepository

    @Binds
    @Singleton
    abstract fun bindClassicRecordingPort(impl: VoiceRecordingRepositoryImpl): ClassicRecordingPort

    @Binds
    @Singleton
    abstract fun bindRealtimeRecordingPort(impl: VoiceRecordingRepositoryImpl): RealtimeRecordingPort

    @Binds
    @Singleton
    abstract fun bindAnonymousRecordingPort(impl: VoiceRecordingRepositoryImpl): AnonymousRecordingPort

    @Binds
    @Singleton
    abstract fun bindActiveRecordingPort(impl: VoiceRecordingRepositoryImpl): ActiveRecordingPort

    @Binds
    @Singleton
    abstract fun bindRecordingCatalogPort(impl: VoiceRecordingRepositoryImpl): RecordingCatalogPort

    @Binds
    @Singleton
    abstract fun bindRecordingRecordsGateway(impl: VoiceRecordingRepositoryImpl): RecordingRecordsGateway
}
