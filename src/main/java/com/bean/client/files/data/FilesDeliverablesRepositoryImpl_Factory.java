/*
 * Supplies FilesDeliverablesRepositoryImpl objects through Dagger's Factory interface: create
 * wraps a provider of the deliverables API service, and each get call asks that provider for a
 * service and hands it to newInstance, which runs the repository constructor.
 */
package com.bean.client.files.data;

import com.bean.client.data.remote.DeliverablesApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class FilesDeliverablesRepositoryImpl_Factory implements Factory<FilesDeliverablesRepositoryImpl> {
  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  // Private, so create is the only way to obtain a factory.
  private FilesDeliverablesRepositoryImpl_Factory(
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    this.deliverablesApiProvider = deliverablesApiProvider;
  }

  @Override
  public FilesDeliverablesRepositoryImpl get() {
    // Each call constructs a new repository rather than caching one.
    return newInstance(deliverablesApiProvider.get());
  }

  public static FilesDeliverablesRepositoryImpl_Factory create(
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    return new FilesDeliverablesRepositoryImpl_Factory(deliverablesApiProvider);
  }

  public static FilesDeliverablesRepositoryImpl newInstance(
      DeliverablesApiService deliverablesApi) {
    return new FilesDeliverablesRepositoryImpl(deliverablesApi);
  }
}
