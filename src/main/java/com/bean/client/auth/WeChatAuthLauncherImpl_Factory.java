/*
 * Supplies WeChatAuthLauncherImpl to Dagger, taking its one dependency, a
 * ThirdPartySecureConfigRepository, from a provider held since create. Each get() fetches the
 * repository anew and passes it through newInstance, which returns a new launcher on every call.
 */
package com.bean.client.auth;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WeChatAuthLauncherImpl_Factory implements Factory<WeChatAuthLauncherImpl> {
  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private WeChatAuthLauncherImpl_Factory(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public WeChatAuthLauncherImpl get() {
    return newInstance(thirdPartySecureConfigRepositoryProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain the factory; the provider is
   * stored here and not called until get().
   */
  public static WeChatAuthLauncherImpl_Factory create(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new WeChatAuthLauncherImpl_Factory(thirdPartySecureConfigRepositoryProvider);
  }

  public static WeChatAuthLauncherImpl newInstance(
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    return new WeChatAuthLauncherImpl(thirdPartySecureConfigRepository);
  }
}
