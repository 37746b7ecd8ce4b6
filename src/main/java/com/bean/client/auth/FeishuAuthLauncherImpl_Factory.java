/*
 * Builds FeishuAuthLauncherImpl for Dagger from a Context provider and a
 * ThirdPartySecureConfigRepository provider. create stores both providers. Each get() pulls one
 * value from each, Context first, and passes them to newInstance, so every call makes a fresh
 * launcher.
 */
package com.bean.client.auth;

import android.content.Context;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeishuAuthLauncherImpl_Factory implements Factory<FeishuAuthLauncherImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private FeishuAuthLauncherImpl_Factory(Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public FeishuAuthLauncherImpl get() {
    // Both providers are queried on every call, so any reuse of the Context or the repository
    // comes from the providers, not from this factory.
    return newInstance(contextProvider.get(), thirdPartySecureConfigRepositoryProvider.get());
  }

  public static FeishuAuthLauncherImpl_Factory create(Provider<Context> contextProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new FeishuAuthLauncherImpl_Factory(contextProvider, thirdPartySecureConfigRepositoryProvider);
  }

  /**
   * Lets a caller that already holds a Context and a repository build the launcher without going
   * through providers.
   */
  public static FeishuAuthLauncherImpl newInstance(Context context,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    return new FeishuAuthLauncherImpl(context, thirdPartySecureConfigRepository);
  }
}
