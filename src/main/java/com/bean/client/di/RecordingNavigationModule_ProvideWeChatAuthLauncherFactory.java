/*
 * Exposes WeChatAuthLauncherImpl under the WeChatAuthLauncher interface by routing it through
 * RecordingNavigationModule. get() resolves the implementation from its provider and forwards it
 * to the static provide method, which null-checks the result.
 */
package com.bean.client.di;

import com.bean.client.auth.WeChatAuthLauncher;
import com.bean.client.auth.WeChatAuthLauncherImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideWeChatAuthLauncherFactory implements Factory<WeChatAuthLauncher> {
  private final Provider<WeChatAuthLauncherImpl> implProvider;

  private RecordingNavigationModule_ProvideWeChatAuthLauncherFactory(
      Provider<WeChatAuthLauncherImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public WeChatAuthLauncher get() {
    // The provider is asked on every call, so reuse of the implementation depends on that
    // provider's scoping.
    return provideWeChatAuthLauncher(implProvider.get());
  }

  public static RecordingNavigationModule_ProvideWeChatAuthLauncherFactory create(
      Provider<WeChatAuthLauncherImpl> implProvider) {
    return new RecordingNavigationModule_ProvideWeChatAuthLauncherFactory(implProvider);
  }

  public static WeChatAuthLauncher provideWeChatAuthLauncher(WeChatAuthLauncherImpl impl) {
    // A null launcher from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideWeChatAuthLauncher(impl));
  }
}
