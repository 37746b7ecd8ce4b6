/*
 * Builds RecordingOrchestrator objects from a Context provider and a
 * RecordingAudioSessionController provider. create stores both providers, and get resolves them in
 * that order and hands the values to newInstance. newInstance runs the orchestrator constructor,
 * producing a fresh orchestrator on every get call.
 */
package com.bean.client.voice.domain;

import android.content.Context;

import com.bean.client.audio.infra.RecordingAudioSessionController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordingOrchestrator_Factory implements Factory<RecordingOrchestrator> {
  private final Provider<Context> contextProvider;

  private final Provider<RecordingAudioSessionController> audioSessionControllerProvider;

  private RecordingOrchestrator_Factory(Provider<Context> contextProvider,
      Provider<RecordingAudioSessionController> audioSessionControllerProvider) {
    this.contextProvider = contextProvider;
    this.audioSessionControllerProvider = audioSessionControllerProvider;
  }

  @Override
  public RecordingOrchestrator get() {
    return newInstance(contextProvider.get(), audioSessionControllerProvider.get());
  }

  public static RecordingOrchestrator_Factory create(Provider<Context> contextProvider,
      Provider<RecordingAudioSessionController> audioSessionControllerProvider) {
    return new RecordingOrchestrator_Factory(contextProvider, audioSessionControllerProvider);
  }

  /**
   * Takes already resolved values, so callers holding a Context and a controller can build an
   * orchestrator without any providers.
   */
  public static RecordingOrchestrator newInstance(Context context,
      RecordingAudioSessionController audioSessionController) {
    return new RecordingOrchestrator(context, audioSessionController);
  }
}
