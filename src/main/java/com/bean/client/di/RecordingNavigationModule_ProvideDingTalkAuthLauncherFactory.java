/*
 * Exposes the concrete DingTalkAuthLauncherImpl under the DingTalkAuthLauncher interface by
 * passing it through RecordingNavigationModule, so consumers depend only on the interface. get()
 * pulls the implementation from its provider and forwards it to the static provide method.
 */
package com.bean.client.di;

import com.bean.client.auth.DingTalkAuthLauncher;
import com.bean.client.auth.DingTalkAuthLauncherImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory implements Factory<DingTalkAuthLauncher> {
  private final Provider<DingTalkAuthLauncherImpl> implProvider;

  private RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory(
      Provider<DingTalkAuthLauncherImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public DingTalkAuthLauncher get() {
    // The implementation's provider is consulted on each call; whether the same object comes back
    // depends on that provider's scoping.
    return provideDingTalkAuthLauncher(implProvider.get());
  }

  public static RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory create(
      Provider<DingTalkAuthLauncherImpl> implProvider) {
    return new RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory(implProvider);
  }

  public static DingTalkAuthLauncher provideDingTalkAuthLauncher(DingTalkAuthLauncherImpl impl) {
    // Rejects a null launcher from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideDingTalkAuthLauncher(impl));
  }
}
