/*
 * Hilt module, installed in ViewModelComponent, that binds five ASR, recording and token-provider
 * interfaces to their concrete classes. These bindings carry no scope annotation, so whether an
 * injection gets a new instance depends on how each implementation class is scoped. Any class that
 * asks for one of these interfaces must be injected within a ViewModel scope.
 */
package com.bean.client.voice.di

import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.AsrStreamController
import com.bean.client.asr.domain.OfflineAsrController
import com.bean.client.asr.domain.VolcPcmUploadBuffer
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.domain.RecordingSessionController
import com.bean.client.voice.domain.usecase.DefaultGuestRealtimeTokenProvider
import com.bean.client.voice.domain.usecase.GuestRealtimeTokenProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
abstract class VoiceBundleBindings {
    @Binds
    abstract fun bindGuestRealtimeTokenProvider(impl: DefaultGuestRealtimeTokenProvider): GuestRealtimeTokenProvider

    @Binds
    abstract fun bindOfflineAsrEngine(impl: OfflineAsrController): OfflineAsrEngine

    @Binds
    abstract fun bindPcmPacketBuffer(impl: VolcPcmUploadBuffer): PcmPacketBuffer

    @Binds
    abstract fun bindRealtimeAsrStream(impl: AsrStreamController): RealtimeAsrStream

    @Binds
    abstract fun bindRecordingSessionGate(impl: RecordingSessionController): RecordingSessionGate
}
