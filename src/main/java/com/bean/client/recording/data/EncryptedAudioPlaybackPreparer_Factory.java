/*
 * Supplies EncryptedAudioPlaybackPreparer instances to Dagger. The create method stores a Context
 * provider. Each get pulls a Context from that provider and hands it to newInstance, which calls
 * the constructor directly. Callers that already hold a Context can use the static newInstance
 * without any provider.
 */
package com.bean.client.recording.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EncryptedAudioPlaybackPreparer_Factory implements Factory<EncryptedAudioPlaybackPreparer> {
  private final Provider<Context> contextProvider;

  private EncryptedAudioPlaybackPreparer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedAudioPlaybackPreparer get() {
    // The factory keeps no instance, so every call builds a new preparer from whatever Context the
    // provider returns at that moment.
    return newInstance(contextProvider.get());
  }

  public static EncryptedAudioPlaybackPreparer_Factory create(Provider<Context> contextProvider) {
    return new EncryptedAudioPlaybackPreparer_Factory(contextProvider);
  }

  public static EncryptedAudioPlaybackPreparer newInstance(Context context) {
    return new EncryptedAudioPlaybackPreparer(context);
  }
}
