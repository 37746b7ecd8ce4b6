/*
 * Hands Dagger a RecordingShareRepository built around a ShareApiService. The create method stores
 * the service provider, and each get fetches a service from it and passes it to newInstance, which
 * calls the constructor.
 */
package com.bean.client.recording.data.share;

import com.bean.client.data.remote.ShareApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RecordingShareRepository_Factory implements Factory<RecordingShareRepository> {
  private final Provider<ShareApiService> shareApiProvider;

  private RecordingShareRepository_Factory(Provider<ShareApiService> shareApiProvider) {
    this.shareApiProvider = shareApiProvider;
  }

  @Override
  public RecordingShareRepository get() {
    // Nothing is cached, so each call yields a new repository over whatever service the provider
    // returns.
    return newInstance(shareApiProvider.get());
  }

  public static RecordingShareRepository_Factory create(Provider<ShareApiService> shareApiProvider) {
    return new RecordingShareRepository_Factory(shareApiProvider);
  }

  public static RecordingShareRepository newInstance(ShareApiService shareApi) {
    return new RecordingShareRepository(shareApi);
  }
}
