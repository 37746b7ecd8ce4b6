/*
 * Supplies RecordingAudioSessionController objects to Dagger from a Context provider. create
 * stores the provider, and get resolves it and calls newInstance.
 */
package com.bean.client.audio.infra;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordingAudioSessionController_Factory implements Factory<RecordingAudioSessionController> {
  private final Provider<Context> contextProvider;

  private RecordingAudioSessionController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordingAudioSessionController get() {
    // Builds a new controller on each call. Which Context it receives depends on the provider's
    // binding.
    return newInstance(contextProvider.get());
  }

  public static RecordingAudioSessionController_Factory create(Provider<Context> contextProvider) {
    return new RecordingAudioSessionController_Factory(contextProvider);
  }

  public static RecordingAudioSessionController newInstance(Context context) {
    return new RecordingAudioSessionController(context);
  }
}
