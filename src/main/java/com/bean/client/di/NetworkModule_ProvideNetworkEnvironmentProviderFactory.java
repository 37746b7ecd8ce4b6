/*
 * Builds a NetworkEnvironmentProvider from an Android Context through NetworkModule.INSTANCE. A
 * NetworkEnvironmentProvider is also the environment input that the NetworkServiceProvider factory
 * in this package takes.
 */
package com.bean.client.di;

import android.content.Context;

import com.bean.client.data.remote.NetworkEnvironmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideNetworkEnvironmentProviderFactory implements Factory<NetworkEnvironmentProvider> {
  private final Provider<Context> contextProvider;

  private NetworkModule_ProvideNetworkEnvironmentProviderFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkEnvironmentProvider get() {
    // Resolves the context on every call, since the factory stores no environment.
    return provideNetworkEnvironmentProvider(contextProvider.get());
  }

  public static NetworkModule_ProvideNetworkEnvironmentProviderFactory create(
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideNetworkEnvironmentProviderFactory(contextProvider);
  }

  public static NetworkEnvironmentProvider provideNetworkEnvironmentProvider(Context context) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkEnvironmentProvider(context));
  }
}
