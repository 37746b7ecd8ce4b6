/*
 * Hands out a PersonalLexiconApiService that NetworkModule.INSTANCE derives from the
 * NetworkServiceLocator. The locator provider is stored at creation and resolved only inside
 * get(), which then delegates to the static providePersonalLexiconApiService.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.PersonalLexiconApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvidePersonalLexiconApiServiceFactory implements Factory<PersonalLexiconApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvidePersonalLexiconApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public PersonalLexiconApiService get() {
    return providePersonalLexiconApiService(networkServiceLocatorProvider.get());
  }

  /**
   * The only public way to obtain the factory, since the constructor is private.
   */
  public static NetworkModule_ProvidePersonalLexiconApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvidePersonalLexiconApiServiceFactory(networkServiceLocatorProvider);
  }

  public static PersonalLexiconApiService providePersonalLexiconApiService(
      NetworkServiceLocator networkServiceLocator) {
    // Rejects a null module result with a NullPointerException. No service is kept, so every get()
    // call reaches the module.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePersonalLexiconApiService(networkServiceLocator));
  }
}
