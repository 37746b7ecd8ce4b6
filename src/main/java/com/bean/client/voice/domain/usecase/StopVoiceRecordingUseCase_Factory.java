/*
 * Assembles StopVoiceRecordingUseCase objects from seven collaborators: a RealtimeRecordingPort, a
 * RealtimeAsrStream, an OfflineAsrEngine, a RecordingUploadRepository, a RecordingPcmFileStore, a
 * PcmPacketBuffer and a RecordingCompletionNotifier. The private constructor makes create the only
 * way to get a factory, and create stores one Provider per collaborator. get resolves all seven on
 * every call, and newInstance passes them by position to the use case constructor. newInstance can
 * also be called directly when the dependencies already exist.
 */
package com.bean.client.voice.domain.usecase;

import com.bean.client.asr.api.OfflineAsrEngine;
import com.bean.client.asr.api.PcmPacketBuffer;
import com.bean.client.asr.api.RealtimeAsrStream;
import com.bean.client.records.domain.RealtimeRecordingPort;
import com.bean.client.upload.api.RecordingPcmFileStore;
import com.bean.client.upload.api.RecordingUploadRepository;
import com.bean.client.voice.domain.RecordingCompletionNotifier;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StopVoiceRecordingUseCase_Factory implements Factory<StopVoiceRecordingUseCase> {
  private final Provider<RealtimeRecordingPort> realtimeRecordingPortProvider;

  private final Provider<RealtimeAsrStream> asrStreamControllerProvider;

  private final Provider<OfflineAsrEngine> offlineAsrControllerProvider;

  private final Provider<RecordingUploadRepository> recordingUploadRepositoryProvider;

  private final Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider;

  /**
   * Supplies the PcmPacketBuffer that becomes the sixth constructor argument, between the PCM file
   * store and the completion notifier.
   */
  private final Provider<PcmPacketBuffer> volcPcmUploadBufferProvider;

  private final Provider<RecordingCompletionNotifier> completionNotifierProvider;

  /**
   * Only create can call this constructor, and it stores the seven providers as given. A null
   * provider is not rejected here and would fail only when get calls it.
   */
  private StopVoiceRecordingUseCase_Factory(
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<OfflineAsrEngine> offlineAsrControllerProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<PcmPacketBuffer> volcPcmUploadBufferProvider,
      Provider<RecordingCompletionNotifier> completionNotifierProvider) {
    this.realtimeRecordingPortProvider = realtimeRecordingPortProvider;
    this.asrStreamControllerProvider = asrStreamControllerProvider;
    this.offlineAsrControllerProvider = offlineAsrControllerProvider;
    this.recordingUploadRepositoryProvider = recordingUploadRepositoryProvider;
    this.recordingPcmFileStoreProvider = recordingPcmFileStoreProvider;
    this.volcPcmUploadBufferProvider = volcPcmUploadBufferProvider;
    this.completionNotifierProvider = completionNotifierProvider;
  }

  @Override
  public StopVoiceRecordingUseCase get() {
    // Resolution runs left to right, so the realtime recording port is obtained first and the
    // completion notifier last. Each call returns a new use case, and the providers decide whether
    // collaborators are shared.
    return newInstance(realtimeRecordingPortProvider.get(), asrStreamControllerProvider.get(), offlineAsrControllerProvider.get(), recordingUploadRepositoryProvider.get(), recordingPcmFileStoreProvider.get(), volcPcmUploadBufferProvider.get(), completionNotifierProvider.get());
  }

  public static StopVoiceRecordingUseCase_Factory create(
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<OfflineAsrEngine> offlineAsrControllerProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<PcmPacketBuffer> volcPcmUploadBufferProvider,
      Provider<RecordingCompletionNotifier> completionNotifierProvider) {
    return new StopVoiceRecordingUseCase_Factory(realtimeRecordingPortProvider, asrStreamControllerProvider, offlineAsrControllerProvider, recordingUploadRepositoryProvider, recordingPcmFileStoreProvider, volcPcmUploadBufferProvider, completionNotifierProvider);
  }

  public static StopVoiceRecordingUseCase newInstance(
      RealtimeRecordingPort realtimeRecordingPort, RealtimeAsrStream asrStreamController,
      OfflineAsrEngine offlineAsrController, RecordingUploadRepository recordingUploadRepository,
      RecordingPcmFileStore recordingPcmFileStore, PcmPacketBuffer volcPcmUploadBuffer,
      RecordingCompletionNotifier completionNotifier) {
    // Arguments reach the constructor by position. A change to its parameter list must be mirrored
    // here, in get and in create.
    return new StopVoiceRecordingUseCase(realtimeRecordingPort, asrStreamController, offlineAsrController, recordingUploadRepository, recordingPcmFileStore, volcPcmUploadBuffer, completionNotifier);
  }
}
