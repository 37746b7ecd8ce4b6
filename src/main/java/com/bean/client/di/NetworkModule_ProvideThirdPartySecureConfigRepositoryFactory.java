/*
 * Supplies a ThirdPartySecureConfigRepository to the dependency graph by taking a MetaApiService
 * from its provider and passing it to the module's single NetworkModule.INSTANCE. get() resolves
 * the service and delegates to the static provide method, which callers can also use directly when
 * they already hold a service.
 */
package com.bean.client.di;

import com.bean.client.data.remote.MetaApiService;
import com.bean.client.data.remote.ThirdPartySecureConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory implements Factory<ThirdPartySecureConfigRepository> {
  private final Provider<MetaApiService> metaApiServiceProvider;

  private NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory(
      Provider<MetaApiService> metaApiServiceProvider) {
    this.metaApiServiceProvider = metaApiServiceProvider;
  }

  @Override
  public ThirdPartySecureConfigRepository get() {
    // The service provider is asked on every call, not at construction, and nothing is cached
    // here, so each get() runs the module method again.
    return provideThirdPartySecureConfigRepository(metaApiServiceProvider.get());
  }

  public static NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory create(
      Provider<MetaApiService> metaApiServiceProvider) {
    return new NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory(metaApiServiceProvider);
  }

  public static ThirdPartySecureConfigRepository provideThirdPartySecureConfigRepository(
      MetaApiService metaApiService) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so get()
    // never hands back a null repository.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideThirdPartySecureConfigRepository(metaApiService));
  }
}
