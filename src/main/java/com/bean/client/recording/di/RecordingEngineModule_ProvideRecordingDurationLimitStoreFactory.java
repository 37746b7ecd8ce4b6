/*
 * Supplies RecordingDurationLimitStore for Dagger by passing a
 * SharedPreferencesRecordingDurationLimitStore to the module's provide method, so callers see only
 * the interface. get asks the injected provider for a store on every call, then the static provide
 * method forwards it to RecordingEngineModule and null-checks the result. create builds a new
 * factory around each provider it receives.
 */
package com.bean.client.recording.di;

import com.bean.client.recording.api.RecordingDurationLimitStore;
import com.bean.client.recording.infra.SharedPreferencesRecordingDurationLimitStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory implements Factory<RecordingDurationLimitStore> {
  /**
   * Queried on each get; whether the same store comes back each time depends on how that provider
   * is scoped, not on this factory.
   */
  private final Provider<SharedPreferencesRecordingDurationLimitStore> storeProvider;

  private RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory(
      Provider<SharedPreferencesRecordingDurationLimitStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public RecordingDurationLimitStore get() {
    return provideRecordingDurationLimitStore(storeProvider.get());
  }

  public static RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory create(
      Provider<SharedPreferencesRecordingDurationLimitStore> storeProvider) {
    return new RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory(storeProvider);
  }

  public static RecordingDurationLimitStore provideRecordingDurationLimitStore(
      SharedPreferencesRecordingDurationLimitStore store) {
    return Preconditions.checkNotNullFromProvides(RecordingEngineModule.INSTANCE.provideRecordingDurationLimitStore(store));
  }
}
