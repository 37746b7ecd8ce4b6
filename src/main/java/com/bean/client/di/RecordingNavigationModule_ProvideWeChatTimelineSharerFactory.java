/*
 * Assembles a WeChatTimelineSharer from an Android Context and a ThirdPartySecureConfigRepository
 * via RecordingNavigationModule.INSTANCE. Like the other sharer factory, it stores both providers
 * when created and resolves them only inside get(), so no dependency work happens until a sharer
 * is requested. Each get() asks the module for a new sharer.
 */
package com.bean.client.di;

import android.content.Context;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;
import com.bean.client.recording.navigation.WeChatTimelineSharer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideWeChatTimelineSharerFactory implements Factory<WeChatTimelineSharer> {
  private final Provider<Context> contextProvider;

  /**
   * Kept as a provider so the repository is obtained lazily, only on demand.
   */
  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private RecordingNavigationModule_ProvideWeChatTimelineSharerFactory(
      Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public WeChatTimelineSharer get() {
    // Arguments are evaluated left to right, so the context is resolved before the repository; a
    // failing context provider means the repository provider is never called.
    return provideWeChatTimelineSharer(contextProvider.get(), thirdPartySecureConfigRepositoryProvider.get());
  }

  public static RecordingNavigationModule_ProvideWeChatTimelineSharerFactory create(
      Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new RecordingNavigationModule_ProvideWeChatTimelineSharerFactory(contextProvider, thirdPartySecureConfigRepositoryProvider);
  }

  public static WeChatTimelineSharer provideWeChatTimelineSharer(Context context,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // caller never receives a null sharer.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideWeChatTimelineSharer(context, thirdPartySecureConfigRepository));
  }
}
