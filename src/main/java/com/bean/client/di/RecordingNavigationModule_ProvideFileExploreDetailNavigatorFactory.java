/*
 * Supplies the FileExploreDetailNavigator from RecordingNavigationModule, which needs no
 * dependencies. Because the factory holds no state, a single shared instance is handed to every
 * caller.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.FileExploreDetailNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory implements Factory<FileExploreDetailNavigator> {
  @Override
  public FileExploreDetailNavigator get() {
    return provideFileExploreDetailNavigator();
  }

  public static RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory create() {
    // Reuses the holder's instance, so callers comparing factories by identity see one object.
    return InstanceHolder.INSTANCE;
  }

  public static FileExploreDetailNavigator provideFileExploreDetailNavigator() {
    // A null navigator from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideFileExploreDetailNavigator());
  }

  /**
   * Initialised only when first accessed; the JVM's class initialisation makes this thread-safe.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory INSTANCE = new RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory();
  }
}
