/*
 * Produces RecordingRemoteDataSource objects from one NetworkServiceLocator provider: create
 * stores the provider, get resolves a locator per call, and newInstance constructs the data source
 * with it.
 */
package com.bean.client.voice.data.remote;

import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordingRemoteDataSource_Factory implements Factory<RecordingRemoteDataSource> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private RecordingRemoteDataSource_Factory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public RecordingRemoteDataSource get() {
    // No data source is cached, so two get calls yield two separate objects even if the provider
    // hands back the same locator.
    return newInstance(networkServiceLocatorProvider.get());
  }

  public static RecordingRemoteDataSource_Factory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new RecordingRemoteDataSource_Factory(networkServiceLocatorProvider);
  }

  public static RecordingRemoteDataSource newInstance(
      NetworkServiceLocator networkServiceLocator) {
    return new RecordingRemoteDataSource(networkServiceLocator);
  }
}
