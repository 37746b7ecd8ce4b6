/*
 * Builds a FilesViewModel on demand. The create method stores providers for Context,
 * FilesDeliverablesRepository, AuthApiService and SessionRepository. Each get() then draws a value
 * from all four providers and passes them to newInstance, which calls the FilesViewModel
 * constructor. Nothing is cached here, so every get() produces a separate FilesViewModel.
 */
package com.bean.client.files.ui;

import android.content.Context;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.files.domain.FilesDeliverablesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FilesViewModel_Factory implements Factory<FilesViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<FilesDeliverablesRepository> deliverablesRepositoryProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private FilesViewModel_Factory(Provider<Context> appContextProvider,
      Provider<FilesDeliverablesRepository> deliverablesRepositoryProvider,
      Provider<AuthApiService> authApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.deliverablesRepositoryProvider = deliverablesRepositoryProvider;
    this.authApiProvider = authApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public FilesViewModel get() {
    // The four provider values are fetched in the same order as the constructor parameters. If any
    // provider throws, no view model is created.
    return newInstance(appContextProvider.get(), deliverablesRepositoryProvider.get(), authApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static FilesViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<FilesDeliverablesRepository> deliverablesRepositoryProvider,
      Provider<AuthApiService> authApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new FilesViewModel_Factory(appContextProvider, deliverablesRepositoryProvider, authApiProvider, sessionRepositoryProvider);
  }

  /**
   * Can be called directly with ready-made arguments, which skips the providers entirely.
   */
  public static FilesViewModel newInstance(Context appContext,
      FilesDeliverablesRepository deliverablesRepository, AuthApiService authApi,
      SessionRepository sessionRepository) {
    return new FilesViewModel(appContext, deliverablesRepository, authApi, sessionRepository);
  }
}
