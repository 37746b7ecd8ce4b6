/*
 * Returns the FileDetailNavigator that RecordingNavigationModule builds without any inputs. The
 * factory is stateless, so one lazily created instance is shared.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.FileDetailNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideFileDetailNavigatorFactory implements Factory<FileDetailNavigator> {
  @Override
  public FileDetailNavigator get() {
    return provideFileDetailNavigator();
  }

  public static RecordingNavigationModule_ProvideFileDetailNavigatorFactory create() {
    // Same object on every call; create() never allocates.
    return InstanceHolder.INSTANCE;
  }

  public static FileDetailNavigator provideFileDetailNavigator() {
    // Fails with NullPointerException if the module gives null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideFileDetailNavigator());
  }

  /**
   * Lazy holder, created on first use and made thread-safe by JVM class initialisation.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideFileDetailNavigatorFactory INSTANCE = new RecordingNavigationModule_ProvideFileDetailNavigatorFactory();
  }
}
