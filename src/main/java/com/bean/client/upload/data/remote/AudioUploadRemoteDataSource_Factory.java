/*
 * Builds AudioUploadRemoteDataSource objects from a Context provider and a NetworkServiceLocator
 * provider. create is the only way to get a factory, since the constructor is private. get then
 * asks each provider for a value and hands both to newInstance, which constructs a fresh data
 * source on every call.
 */
package com.bean.client.upload.data.remote;

import android.content.Context;

import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AudioUploadRemoteDataSource_Factory implements Factory<AudioUploadRemoteDataSource> {
  private final Provider<Context> contextProvider;

  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private AudioUploadRemoteDataSource_Factory(Provider<Context> contextProvider,
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.contextProvider = contextProvider;
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public AudioUploadRemoteDataSource get() {
    // Java evaluates arguments left to right, so the Context provider is queried before the
    // locator provider.
    return newInstance(contextProvider.get(), networkServiceLocatorProvider.get());
  }

  public static AudioUploadRemoteDataSource_Factory create(Provider<Context> contextProvider,
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new AudioUploadRemoteDataSource_Factory(contextProvider, networkServiceLocatorProvider);
  }

  public static AudioUploadRemoteDataSource newInstance(Context context,
      NetworkServiceLocator networkServiceLocator) {
    return new AudioUploadRemoteDataSource(context, networkServiceLocator);
  }
}
