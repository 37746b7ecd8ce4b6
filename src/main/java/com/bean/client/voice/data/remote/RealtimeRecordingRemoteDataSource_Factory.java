/*
 * Produces RealtimeRecordingRemoteDataSource objects from a single NetworkServiceLocator provider.
 * get asks the provider for a locator on each call and passes it to newInstance, which constructs
 * a new data source. create is the public way to obtain the factory because its constructor is
 * private.
 */
package com.bean.client.voice.data.remote;

import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RealtimeRecordingRemoteDataSource_Factory implements Factory<RealtimeRecordingRemoteDataSource> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private RealtimeRecordingRemoteDataSource_Factory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public RealtimeRecordingRemoteDataSource get() {
    return newInstance(networkServiceLocatorProvider.get());
  }

  public static RealtimeRecordingRemoteDataSource_Factory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new RealtimeRecordingRemoteDataSource_Factory(networkServiceLocatorProvider);
  }

  /**
   * Bypasses the provider when a locator is already available.
   */
  public static RealtimeRecordingRemoteDataSource newInstance(
      NetworkServiceLocator networkServiceLocator) {
    return new RealtimeRecordingRemoteDataSource(networkServiceLocator);
  }
}
