/*
 * Combines a NetworkEnvironmentProvider and an OkHttpClient into a NetworkServiceProvider through
 * NetworkModule.INSTANCE. By its types, it takes the outputs of the environment and client
 * factories and produces the input of the locator factory. get() resolves both providers, the
 * environment first, then delegates to the static provideNetworkServiceProvider.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkEnvironmentProvider;
import com.bean.client.data.remote.NetworkServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideNetworkServiceProviderFactory implements Factory<NetworkServiceProvider> {
  /**
   * Supplies the environment argument, held unresolved until get().
   */
  private final Provider<NetworkEnvironmentProvider> environmentProvider;

  /**
   * Supplies the HTTP client argument, resolved after the environment in each get().
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideNetworkServiceProviderFactory(
      Provider<NetworkEnvironmentProvider> environmentProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.environmentProvider = environmentProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public NetworkServiceProvider get() {
    return provideNetworkServiceProvider(environmentProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideNetworkServiceProviderFactory create(
      Provider<NetworkEnvironmentProvider> environmentProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideNetworkServiceProviderFactory(environmentProvider, okHttpClientProvider);
  }

  public static NetworkServiceProvider provideNetworkServiceProvider(
      NetworkEnvironmentProvider environmentProvider, OkHttpClient okHttpClient) {
    // The module result is null-checked, so a null throws a NullPointerException. Nothing is kept
    // between calls.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkServiceProvider(environmentProvider, okHttpClient));
  }
}
