/*
 * Builds HistoryViewModel instances for Dagger from seven providers. The create method stores the
 * providers. Each get call resolves all seven in constructor order and passes them to newInstance,
 * which calls the HistoryViewModel constructor. Because get never caches, every call yields a new
 * view model, and the SavedStateHandle provider is asked again each time. newInstance is static,
 * so callers that already hold the dependencies can build a view model without providers.
 */
package com.bean.client.history.ui;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.RecordsApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.records.domain.RecordingCatalogPort;
import com.bean.client.upload.api.RecordingUploadRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  /**
   * Provider of the Context that reaches the view model as its appContext argument.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<RecordsApiService> recordsApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingCatalogPort> recordingCatalogPortProvider;

  private final Provider<RecordingUploadRepository> recordingUploadRepositoryProvider;

  /**
   * Resolved on every get like the others, so each view model receives whatever handle this
   * provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so only create builds the factory, and it resolves nothing at construction.
   */
  private HistoryViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AuthApiService> authApiProvider, Provider<RecordsApiService> recordsApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingCatalogPort> recordingCatalogPortProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.appContextProvider = appContextProvider;
    this.authApiProvider = authApiProvider;
    this.recordsApiProvider = recordsApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingCatalogPortProvider = recordingCatalogPortProvider;
    this.recordingUploadRepositoryProvider = recordingUploadRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Arguments are evaluated left to right. If a later provider throws, the earlier providers
    // have already produced their objects, and no view model is made.
    return newInstance(appContextProvider.get(), authApiProvider.get(), recordsApiProvider.get(), sessionRepositoryProvider.get(), recordingCatalogPortProvider.get(), recordingUploadRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AuthApiService> authApiProvider, Provider<RecordsApiService> recordsApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingCatalogPort> recordingCatalogPortProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new HistoryViewModel_Factory(appContextProvider, authApiProvider, recordsApiProvider, sessionRepositoryProvider, recordingCatalogPortProvider, recordingUploadRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Forwards every argument unchanged, nulls included, to the HistoryViewModel constructor.
   */
  public static HistoryViewModel newInstance(Context appContext, AuthApiService authApi,
      RecordsApiService recordsApi, SessionRepository sessionRepository,
      RecordingCatalogPort recordingCatalogPort,
      RecordingUploadRepository recordingUploadRepository, SavedStateHandle savedStateHandle) {
    return new HistoryViewModel(appContext, authApi, recordsApi, sessionRepository, recordingCatalogPort, recordingUploadRepository, savedStateHandle);
  }
}
