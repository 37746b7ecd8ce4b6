/*
 * Produces the DeliverablesListLauncher from RecordingNavigationModule with no dependencies. A
 * single stateless factory instance is reused for all requests.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.DeliverablesListLauncher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideDeliverablesListLauncherFactory implements Factory<DeliverablesListLauncher> {
  @Override
  public DeliverablesListLauncher get() {
    return provideDeliverablesListLauncher();
  }

  public static RecordingNavigationModule_ProvideDeliverablesListLauncherFactory create() {
    // Every call returns the same holder-owned object; no new factory is made.
    return InstanceHolder.INSTANCE;
  }

  public static DeliverablesListLauncher provideDeliverablesListLauncher() {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideDeliverablesListLauncher());
  }

  /**
   * Lazy holder: the instance is created only when create() first touches this class, and class
   * initialisation guards against races.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideDeliverablesListLauncherFactory INSTANCE = new RecordingNavigationModule_ProvideDeliverablesListLauncherFactory();
  }
}
