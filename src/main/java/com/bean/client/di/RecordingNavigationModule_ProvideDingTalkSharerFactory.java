/*
 * Assembles a DingTalkSharer from an Android Context and a ThirdPartySecureConfigRepository
 * through RecordingNavigationModule.INSTANCE. Both providers are only stored when the factory is
 * created and are resolved inside get(), so creating the factory does no work in either
 * dependency. Each get() builds a fresh sharer via the module.
 */
package com.bean.client.di;

import android.content.Context;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;
import com.bean.client.recording.navigation.DingTalkSharer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideDingTalkSharerFactory implements Factory<DingTalkSharer> {
  private final Provider<Context> contextProvider;

  /**
   * Held as a provider rather than a resolved repository, so the repository is obtained only when
   * a sharer is actually requested.
   */
  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private RecordingNavigationModule_ProvideDingTalkSharerFactory(Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public DingTalkSharer get() {
    // Java evaluates arguments left to right, so the context is resolved first; if the context
    // provider throws, the repository provider is never called.
    return provideDingTalkSharer(contextProvider.get(), thirdPartySecureConfigRepositoryProvider.get());
  }

  public static RecordingNavigationModule_ProvideDingTalkSharerFactory create(
      Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new RecordingNavigationModule_ProvideDingTalkSharerFactory(contextProvider, thirdPartySecureConfigRepositoryProvider);
  }

  public static DingTalkSharer provideDingTalkSharer(Context context,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    // A null sharer from the module is turned into a NullPointerException here rather than
    // reaching the caller.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideDingTalkSharer(context, thirdPartySecureConfigRepository));
  }
}
