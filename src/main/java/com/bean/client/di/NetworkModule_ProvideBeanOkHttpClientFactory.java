/*
 * Supplies the OkHttpClient that NetworkModule.INSTANCE builds from an Android Context. get()
 * resolves the context and delegates to the static provideBeanOkHttpClient.
 */
package com.bean.client.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideBeanOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private NetworkModule_ProvideBeanOkHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideBeanOkHttpClient(contextProvider.get());
  }

  public static NetworkModule_ProvideBeanOkHttpClientFactory create(
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideBeanOkHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideBeanOkHttpClient(Context context) {
    // This factory keeps no client, so each get() asks the module again. A null return throws a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBeanOkHttpClient(context));
  }
}
