/*
 * Supplies the RecordingHostNavigator built by RecordingNavigationModule with no dependencies. A
 * single stateless factory instance is reused for all requests.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.RecordingHostNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideRecordingHostNavigatorFactory implements Factory<RecordingHostNavigator> {
  @Override
  public RecordingHostNavigator get() {
    return provideRecordingHostNavigator();
  }

  public static RecordingNavigationModule_ProvideRecordingHostNavigatorFactory create() {
    // Every call gives back the same holder-owned factory.
    return InstanceHolder.INSTANCE;
  }

  public static RecordingHostNavigator provideRecordingHostNavigator() {
    // A null navigator from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideRecordingHostNavigator());
  }

  /**
   * Lazy holder, initialised thread-safely on first use.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideRecordingHostNavigatorFactory INSTANCE = new RecordingNavigationModule_ProvideRecordingHostNavigatorFactory();
  }
}
