/*
 * Builds VoiceSampleRecordingRepository objects from five providers: the records, auth, home and
 * user API services plus the SessionRepository. create is the only entry point because the
 * constructor is private. get resolves all five providers and passes the results to newInstance,
 * which invokes the repository constructor. The factory keeps no instance of its own, so every get
 * call produces a new repository.
 */
package com.bean.client.voice.data;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.HomeApiService;
import com.bean.client.data.remote.RecordsApiService;
import com.bean.client.data.remote.UserApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceSampleRecordingRepository_Factory implements Factory<VoiceSampleRecordingRepository> {
  private final Provider<RecordsApiService> recordsApiProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<HomeApiService> homeApiProvider;

  private final Provider<UserApiService> userApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private VoiceSampleRecordingRepository_Factory(
      Provider<RecordsApiService> recordsApiProvider, Provider<AuthApiService> authApiProvider,
      Provider<HomeApiService> homeApiProvider, Provider<UserApiService> userApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.recordsApiProvider = recordsApiProvider;
    this.authApiProvider = authApiProvider;
    this.homeApiProvider = homeApiProvider;
    this.userApiProvider = userApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public VoiceSampleRecordingRepository get() {
    // The five providers are queried strictly in the listed order on every call. If one throws,
    // the later ones are never asked and no repository is built.
    return newInstance(recordsApiProvider.get(), authApiProvider.get(), homeApiProvider.get(), userApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static VoiceSampleRecordingRepository_Factory create(
      Provider<RecordsApiService> recordsApiProvider, Provider<AuthApiService> authApiProvider,
      Provider<HomeApiService> homeApiProvider, Provider<UserApiService> userApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new VoiceSampleRecordingRepository_Factory(recordsApiProvider, authApiProvider, homeApiProvider, userApiProvider, sessionRepositoryProvider);
  }

  /**
   * Each parameter has a distinct type, so a misordered call here is rejected at compile time
   * rather than wiring the wrong service.
   */
  public static VoiceSampleRecordingRepository newInstance(RecordsApiService recordsApi,
      AuthApiService authApi, HomeApiService homeApi, UserApiService userApi,
      SessionRepository sessionRepository) {
    return new VoiceSampleRecordingRepository(recordsApi, authApi, homeApi, userApi, sessionRepository);
  }
}
