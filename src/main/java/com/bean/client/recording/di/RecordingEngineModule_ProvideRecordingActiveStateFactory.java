/*
 * Supplies RecordingActiveState for Dagger by calling provideRecordingActiveState on the
 * RecordingEngineModule singleton, both through get and through the static method, and
 * checkNotNullFromProvides throws if the module returns null. create always hands back one shared
 * factory.
 */
package com.bean.client.recording.di;

import com.bean.client.recording.api.RecordingActiveState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingEngineModule_ProvideRecordingActiveStateFactory implements Factory<RecordingActiveState> {
  @Override
  public RecordingActiveState get() {
    return provideRecordingActiveState();
  }

  public static RecordingEngineModule_ProvideRecordingActiveStateFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecordingActiveState provideRecordingActiveState() {
    return Preconditions.checkNotNullFromProvides(RecordingEngineModule.INSTANCE.provideRecordingActiveState());
  }

  /**
   * Holder idiom: INSTANCE is built when create first touches this class, and the JVM runs that
   * class initialization once even with concurrent callers.
   */
  private static final class InstanceHolder {
    static final RecordingEngineModule_ProvideRecordingActiveStateFactory INSTANCE = new RecordingEngineModule_ProvideRecordingActiveStateFactory();
  }
}
