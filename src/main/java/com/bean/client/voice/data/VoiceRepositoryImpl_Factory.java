/*
 * Builds VoiceRepositoryImpl objects from three remote data source providers: recording, realtime
 * recording and audio upload. create captures the providers, get resolves each one and forwards
 * the results to newInstance, which calls the repository constructor. No instance is cached here,
 * so each get call yields a separate repository.
 */
package com.bean.client.voice.data;

import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource;
import com.bean.client.voice.data.remote.RealtimeRecordingRemoteDataSource;
import com.bean.client.voice.data.remote.RecordingRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceRepositoryImpl_Factory implements Factory<VoiceRepositoryImpl> {
  private final Provider<RecordingRemoteDataSource> recordingRemoteProvider;

  private final Provider<RealtimeRecordingRemoteDataSource> realtimeRemoteProvider;

  private final Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider;

  private VoiceRepositoryImpl_Factory(Provider<RecordingRemoteDataSource> recordingRemoteProvider,
      Provider<RealtimeRecordingRemoteDataSource> realtimeRemoteProvider,
      Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider) {
    this.recordingRemoteProvider = recordingRemoteProvider;
    this.realtimeRemoteProvider = realtimeRemoteProvider;
    this.audioUploadRemoteProvider = audioUploadRemoteProvider;
  }

  @Override
  public VoiceRepositoryImpl get() {
    // Providers are resolved left to right, in the same order as the constructor parameters. The
    // three types differ, so passing them in a swapped order would fail to compile rather than
    // wire the wrong source.
    return newInstance(recordingRemoteProvider.get(), realtimeRemoteProvider.get(), audioUploadRemoteProvider.get());
  }

  public static VoiceRepositoryImpl_Factory create(
      Provider<RecordingRemoteDataSource> recordingRemoteProvider,
      Provider<RealtimeRecordingRemoteDataSource> realtimeRemoteProvider,
      Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider) {
    return new VoiceRepositoryImpl_Factory(recordingRemoteProvider, realtimeRemoteProvider, audioUploadRemoteProvider);
  }

  /**
   * Usable without providers when the three data sources are already at hand.
   */
  public static VoiceRepositoryImpl newInstance(RecordingRemoteDataSource recordingRemote,
      RealtimeRecordingRemoteDataSource realtimeRemote,
      AudioUploadRemoteDataSource audioUploadRemote) {
    return new VoiceRepositoryImpl(recordingRemote, realtimeRemote, audioUploadRemote);
  }
}
