/*
 * Sets the single ThirdPartySecureConfigRepository field of a DingTalkShareProxyActivity. The
 * create method wraps one provider, and injectMembers fetches a value from it and passes that
 * value to the static helper that writes the field.
 */
package com.bean.client.share;

import com.bean.client.data.remote.ThirdPartySecureConfigRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DingTalkShareProxyActivity_MembersInjector implements MembersInjector<DingTalkShareProxyActivity> {
  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private DingTalkShareProxyActivity_MembersInjector(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
  }

  @Override
  public void injectMembers(DingTalkShareProxyActivity instance) {
    // get() runs on every injectMembers call, so each injection reads the provider anew; a null
    // provider throws NullPointerException here.
    injectThirdPartySecureConfigRepository(instance, thirdPartySecureConfigRepositoryProvider.get());
  }

  public static MembersInjector<DingTalkShareProxyActivity> create(
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider) {
    return new DingTalkShareProxyActivity_MembersInjector(thirdPartySecureConfigRepositoryProvider);
  }

  public static void injectThirdPartySecureConfigRepository(DingTalkShareProxyActivity instance,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository) {
    // The direct assignment overwrites any earlier value and needs the field to be non-private.
    instance.thirdPartySecureConfigRepository = thirdPartySecureConfigRepository;
  }
}
