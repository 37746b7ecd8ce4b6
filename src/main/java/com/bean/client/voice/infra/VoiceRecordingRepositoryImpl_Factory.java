/*
 * Builds VoiceRecordingRepositoryImpl objects around a single VoiceRepository. create wraps the
 * VoiceRepository provider in a factory, and get resolves it and calls newInstance. newInstance
 * invokes the constructor directly, so every get yields a new repository object.
 */
package com.bean.client.voice.infra;

import com.bean.client.voice.domain.repository.VoiceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceRecordingRepositoryImpl_Factory implements Factory<VoiceRecordingRepositoryImpl> {
  private final Provider<VoiceRepository> voiceRepositoryProvider;

  private VoiceRecordingRepositoryImpl_Factory(
      Provider<VoiceRepository> voiceRepositoryProvider) {
    this.voiceRepositoryProvider = voiceRepositoryProvider;
  }

  @Override
  public VoiceRecordingRepositoryImpl get() {
    // The VoiceRepository is fetched from the provider on each call, not when the factory is
    // created.
    return newInstance(voiceRepositoryProvider.get());
  }

  public static VoiceRecordingRepositoryImpl_Factory create(
      Provider<VoiceRepository> voiceRepositoryProvider) {
    return new VoiceRecordingRepositoryImpl_Factory(voiceRepositoryProvider);
  }

  public static VoiceRecordingRepositoryImpl newInstance(VoiceRepository voiceRepository) {
    return new VoiceRecordingRepositoryImpl(voiceRepository);
  }
}
