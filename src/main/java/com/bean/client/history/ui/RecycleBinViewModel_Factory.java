/*
 * Builds RecycleBinViewModel instances from a Context provider and a RecycleBinApiService
 * provider. Each get call resolves both providers and calls newInstance, so every call returns a
 * new view model. The create method returns a new factory each time, and newInstance lets callers
 * pass the dependencies directly.
 */
package com.bean.client.history.ui;

import android.content.Context;

import com.bean.client.data.remote.RecycleBinApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecycleBinViewModel_Factory implements Factory<RecycleBinViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<RecycleBinApiService> recycleBinApiProvider;

  /**
   * Private, so only create constructs it. It stores the providers unresolved.
   */
  private RecycleBinViewModel_Factory(Provider<Context> appContextProvider,
      Provider<RecycleBinApiService> recycleBinApiProvider) {
    this.appContextProvider = appContextProvider;
    this.recycleBinApiProvider = recycleBinApiProvider;
  }

  @Override
  public RecycleBinViewModel get() {
    return newInstance(appContextProvider.get(), recycleBinApiProvider.get());
  }

  public static RecycleBinViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<RecycleBinApiService> recycleBinApiProvider) {
    return new RecycleBinViewModel_Factory(appContextProvider, recycleBinApiProvider);
  }

  public static RecycleBinViewModel newInstance(Context appContext,
      RecycleBinApiService recycleBinApi) {
    return new RecycleBinViewModel(appContext, recycleBinApi);
  }
}
