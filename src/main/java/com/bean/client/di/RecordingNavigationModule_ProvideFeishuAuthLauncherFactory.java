/*
 * Exposes FeishuAuthLauncherImpl as the FeishuAuthLauncher interface by routing it through
 * RecordingNavigationModule. get() resolves the implementation from its provider and hands it to
 * the static provide method, which checks the module's result.
 */
package com.bean.client.di;

import com.bean.client.auth.FeishuAuthLauncher;
import com.bean.client.auth.FeishuAuthLauncherImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideFeishuAuthLauncherFactory implements Factory<FeishuAuthLauncher> {
  private final Provider<FeishuAuthLauncherImpl> implProvider;

  private RecordingNavigationModule_ProvideFeishuAuthLauncherFactory(
      Provider<FeishuAuthLauncherImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public FeishuAuthLauncher get() {
    // The provider is asked each time, so any reuse of the implementation comes from that
    // provider, not this class.
    return provideFeishuAuthLauncher(implProvider.get());
  }

  public static RecordingNavigationModule_ProvideFeishuAuthLauncherFactory create(
      Provider<FeishuAuthLauncherImpl> implProvider) {
    return new RecordingNavigationModule_ProvideFeishuAuthLauncherFactory(implProvider);
  }

  public static FeishuAuthLauncher provideFeishuAuthLauncher(FeishuAuthLauncherImpl impl) {
    // NullPointerException is thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideFeishuAuthLauncher(impl));
  }
}
