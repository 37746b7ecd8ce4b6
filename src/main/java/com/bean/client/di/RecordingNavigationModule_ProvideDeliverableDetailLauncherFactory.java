/*
 * Hands out the DeliverableDetailLauncher built by RecordingNavigationModule, which needs no
 * inputs. The factory therefore carries no state, and one shared instance serves every caller.
 */
package com.bean.client.di;

import com.bean.client.recording.navigation.DeliverableDetailLauncher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory implements Factory<DeliverableDetailLauncher> {
  @Override
  public DeliverableDetailLauncher get() {
    return provideDeliverableDetailLauncher();
  }

  public static RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory create() {
    // Returns the holder's instance instead of allocating, so repeated create() calls give the
    // same factory.
    return InstanceHolder.INSTANCE;
  }

  public static DeliverableDetailLauncher provideDeliverableDetailLauncher() {
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideDeliverableDetailLauncher());
  }

  /**
   * The JVM initialises this nested class on first access, which makes the shared instance lazy
   * and its creation thread-safe without locks.
   */
  private static final class InstanceHolder {
    static final RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory INSTANCE = new RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory();
  }
}
