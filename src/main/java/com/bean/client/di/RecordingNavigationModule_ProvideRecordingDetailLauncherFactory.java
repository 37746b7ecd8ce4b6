/*
 * Hands out the RecordingDetailLauncher from RecordingNavigationModule, which needs no inputs. The
 * factory is stateless, so one lazily made instance is shared by all callers.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.RecordingDetailLauncher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideRecordingDetailLauncherFactory implements Factory<RecordingDetailLauncher> {
  @Override
  public RecordingDetailLauncher get() {
    return provideRecordingDetailLauncher();
  }

  public static RecordingNavigationModule_ProvideRecordingDetailLauncherFactory create() {
    // Returns the shared instance rather than a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static RecordingDetailLauncher provideRecordingDetailLauncher() {
    // NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideRecordingDetailLauncher());
  }

  /**
   * Created on first access; JVM class initialisation makes this race-free.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideRecordingDetailLauncherFactory INSTANCE = new RecordingNavigationModule_ProvideRecordingDetailLauncherFactory();
  }
}
