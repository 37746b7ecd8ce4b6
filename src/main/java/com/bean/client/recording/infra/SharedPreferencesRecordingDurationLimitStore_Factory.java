/*
 * Builds SharedPreferencesRecordingDurationLimitStore objects for Dagger: create wraps a Context
 * provider, and each get() pulls a Context from it and passes that Context to newInstance.
 */
package com.bean.client.recording.infra;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SharedPreferencesRecordingDurationLimitStore_Factory implements Factory<SharedPreferencesRecordingDurationLimitStore> {
  private final Provider<Context> contextProvider;

  private SharedPreferencesRecordingDurationLimitStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesRecordingDurationLimitStore get() {
    // Nothing is cached here: every get() call asks the provider for a Context and constructs a
    // fresh store.
    return newInstance(contextProvider.get());
  }

  public static SharedPreferencesRecordingDurationLimitStore_Factory create(
      Provider<Context> contextProvider) {
    return new SharedPreferencesRecordingDurationLimitStore_Factory(contextProvider);
  }

  public static SharedPreferencesRecordingDurationLimitStore newInstance(Context context) {
    return new SharedPreferencesRecordingDurationLimitStore(context);
  }
}
