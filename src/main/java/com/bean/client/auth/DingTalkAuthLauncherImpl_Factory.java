/*
 * Builds DingTalkAuthLauncherImpl for Dagger from a provider of ThirdPartySecureConfigRepository.
 * create only stores the provider. Each get() asks that provider for a repository and passes it to
 * newInstance, so every call yields a new launcher and this factory caches nothing.
 */
package com.bean.client.auth;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DingTalkAuthLauncherImpl_Factory implements Factory<DingTalkAuthLauncherImpl> {
  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private DingTalkAuthLauncherImpl_Factory(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public DingTalkAuthLauncherImpl get() {
    return newInstance(thirdPartySecureConfigRepositoryProvider.get());
  }

  public static DingTalkAuthLauncherImpl_Factory create(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new DingTalkAuthLauncherImpl_Factory(thirdPartySecureConfigRepositoryProvider);
  }

  /**
   * Builds the launcher directly without providers; get() goes through it, so both paths construct
   * the launcher the same way.
   */
  public static DingTalkAuthLauncherImpl newInstance(
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    return new DingTalkAuthLauncherImpl(thirdPartySecureConfigRepository);
  }
}
