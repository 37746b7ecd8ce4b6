/*
 * Provides the SelectGenerateToolNavigator from RecordingNavigationModule, which needs no inputs.
 * With no state to hold, the factory is shared as one lazily created instance, while each get()
 * still asks the module for a navigator.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.SelectGenerateToolNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory implements Factory<SelectGenerateToolNavigator> {
  @Override
  public SelectGenerateToolNavigator get() {
    return provideSelectGenerateToolNavigator();
  }

  public static RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory create() {
    // Returns the holder's instance, so no new factory is built per call.
    return InstanceHolder.INSTANCE;
  }

  public static SelectGenerateToolNavigator provideSelectGenerateToolNavigator() {
    // NullPointerException is thrown if the module gives null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideSelectGenerateToolNavigator());
  }

  /**
   * Initialised when create() first touches it; class initialisation keeps creation thread-safe.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory INSTANCE = new RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory();
  }
}
