/*
 * Assembles VoiceActiveRecordingCompletionCoordinator objects from six providers: a Context, the
 * active and realtime recording ports, the upload repository, the PCM file store and a
 * RealtimeAsrStream. create captures the providers, and get resolves all six and passes them to
 * newInstance, which calls the coordinator constructor. Nothing is cached here, so each get call
 * creates a new coordinator with freshly resolved dependencies.
 */
package com.bean.client.voice.domain;

import android.content.Context;

import com.bean.client.asr.api.RealtimeAsrStream;
import com.bean.client.records.domain.ActiveRecordingPort;
import com.bean.client.records.domain.RealtimeRecordingPort;
import com.bean.client.upload.api.RecordingPcmFileStore;
import com.bean.client.upload.api.RecordingUploadRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceActiveRecordingCompletionCoordinator_Factory implements Factory<VoiceActiveRecordingCompletionCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<ActiveRecordingPort> activeRecordingPortProvider;

  private final Provider<RealtimeRecordingPort> realtimeRecordingPortProvider;

  private final Provider<RecordingUploadRepository> recordingUploadRepositoryProvider;

  private final Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider;

  /**
   * The coordinator receives this RealtimeAsrStream as its asrStreamController argument.
   */
  private final Provider<RealtimeAsrStream> asrStreamControllerProvider;

  private VoiceActiveRecordingCompletionCoordinator_Factory(Provider<Context> contextProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider) {
    this.contextProvider = contextProvider;
    this.activeRecordingPortProvider = activeRecordingPortProvider;
    this.realtimeRecordingPortProvider = realtimeRecordingPortProvider;
    this.recordingUploadRepositoryProvider = recordingUploadRepositoryProvider;
    this.recordingPcmFileStoreProvider = recordingPcmFileStoreProvider;
    this.asrStreamControllerProvider = asrStreamControllerProvider;
  }

  @Override
  public VoiceActiveRecordingCompletionCoordinator get() {
    // All six providers are queried left to right on every call. An exception from any one stops
    // the later providers from being asked, and no coordinator is built.
    return newInstance(contextProvider.get(), activeRecordingPortProvider.get(), realtimeRecordingPortProvider.get(), recordingUploadRepositoryProvider.get(), recordingPcmFileStoreProvider.get(), asrStreamControllerProvider.get());
  }

  /**
   * Providers are stored without null checks, so a null provider surfaces only when get first
   * dereferences it.
   */
  public static VoiceActiveRecordingCompletionCoordinator_Factory create(
      Provider<Context> contextProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider) {
    return new VoiceActiveRecordingCompletionCoordinator_Factory(contextProvider, activeRecordingPortProvider, realtimeRecordingPortProvider, recordingUploadRepositoryProvider, recordingPcmFileStoreProvider, asrStreamControllerProvider);
  }

  /**
   * Each parameter type is distinct, so reordered arguments fail to compile. Callers that already
   * hold all six values can construct the coordinator here without providers.
   */
  public static VoiceActiveRecordingCompletionCoordinator newInstance(Context context,
      ActiveRecordingPort activeRecordingPort, RealtimeRecordingPort realtimeRecordingPort,
      RecordingUploadRepository recordingUploadRepository,
      RecordingPcmFileStore recordingPcmFileStore, RealtimeAsrStream asrStreamController) {
    return new VoiceActiveRecordingCompletionCoordinator(context, activeRecordingPort, realtimeRecordingPort, recordingUploadRepository, recordingPcmFileStore, asrStreamController);
  }
}
