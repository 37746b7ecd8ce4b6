/*
 * Fills seven fields of a MonkeyControlActivity: two probes from this package, an AuthApiService,
 * a SessionRepository, a RecordingRepository, a RecordingUploadRepository and a
 * RecordingDetailLauncher. create captures the seven providers in a fixed order and reads none of
 * them. Each injectMembers call then reads every provider once and passes the result to a matching
 * static setter, which assigns the activity field directly. The fields are set by assignment after
 * the activity exists, so they stay unset until injectMembers has run and must not be read before
 * injection.
 */
package com.bean.client.monkey;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.navigation.RecordingDetailLauncher;
import com.bean.client.records.domain.RecordingRepository;
import com.bean.client.upload.api.RecordingUploadRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MonkeyControlActivity_MembersInjector implements MembersInjector<MonkeyControlActivity> {
  private final Provider<BackendAutomationProbe> backendAutomationProbeProvider;

  private final Provider<RealtimeRecordingE2eProbe> realtimeRecordingE2eProbeProvider;

  /**
   * Named after the field it feeds, authApi, rather than after its type. It is read only in
   * injectMembers.
   */
  private final Provider<AuthApiService> authApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<RecordingUploadRepository> recordingUploadRepositoryProvider;

  private final Provider<RecordingDetailLauncher> recordingDetailLauncherProvider;

  private MonkeyControlActivity_MembersInjector(
      Provider<BackendAutomationProbe> backendAutomationProbeProvider,
      Provider<RealtimeRecordingE2eProbe> realtimeRecordingE2eProbeProvider,
      Provider<AuthApiService> authApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider) {
    this.backendAutomationProbeProvider = backendAutomationProbeProvider;
    this.realtimeRecordingE2eProbeProvider = realtimeRecordingE2eProbeProvider;
    this.authApiProvider = authApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.recordingUploadRepositoryProvider = recordingUploadRepositoryProvider;
    this.recordingDetailLauncherProvider = recordingDetailLauncherProvider;
  }

  /**
   * Each call asks every provider again, so injecting the same activity twice can replace its
   * fields with different objects wherever a provider is unscoped. The assignments run in
   * constructor-parameter order. If the fourth provider throws, the first three fields are already
   * set and the last four keep their old values.
   */
  @Override
  public void injectMembers(MonkeyControlActivity instance) {
    // If these two providers are backed by the probe factories in this package, each read here
    // builds a new probe.
    injectBackendAutomationProbe(instance, backendAutomationProbeProvider.get());
    injectRealtimeRecordingE2eProbe(instance, realtimeRecordingE2eProbeProvider.get());
    injectAuthApi(instance, authApiProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectRecordingRepository(instance, recordingRepositoryProvider.get());
    injectRecordingUploadRepository(instance, recordingUploadRepositoryProvider.get());
    injectRecordingDetailLauncher(instance, recordingDetailLauncherProvider.get());
  }

  /**
   * Returns the interface type. The seven providers are stored exactly as given and none is read
   * until injectMembers.
   */
  public static MembersInjector<MonkeyControlActivity> create(
      Provider<BackendAutomationProbe> backendAutomationProbeProvider,
      Provider<RealtimeRecordingE2eProbe> realtimeRecordingE2eProbeProvider,
      Provider<AuthApiService> authApiProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RecordingUploadRepository> recordingUploadRepositoryProvider,
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider) {
    return new MonkeyControlActivity_MembersInjector(backendAutomationProbeProvider, realtimeRecordingE2eProbeProvider, authApiProvider, sessionRepositoryProvider, recordingRepositoryProvider, recordingUploadRepositoryProvider, recordingDetailLauncherProvider);
  }

  /**
   * Each static setter writes a package-visible field of the activity directly, with no null
   * check, so a null value is stored as is. The setters can also be used on their own with ready
   * values.
   */
  public static void injectBackendAutomationProbe(MonkeyControlActivity instance,
      BackendAutomationProbe backendAutomationProbe) {
    instance.backendAutomationProbe = backendAutomationProbe;
  }

  public static void injectRealtimeRecordingE2eProbe(MonkeyControlActivity instance,
      RealtimeRecordingE2eProbe realtimeRecordingE2eProbe) {
    instance.realtimeRecordingE2eProbe = realtimeRecordingE2eProbe;
  }

  /**
   * The setter name follows the field authApi, not the AuthApiService type it carries.
   */
  public static void injectAuthApi(MonkeyControlActivity instance, AuthApiService authApi) {
    instance.authApi = authApi;
  }

  public static void injectSessionRepository(MonkeyControlActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  public static void injectRecordingRepository(MonkeyControlActivity instance,
      RecordingRepository recordingRepository) {
    instance.recordingRepository = recordingRepository;
  }

  public static void injectRecordingUploadRepository(MonkeyControlActivity instance,
      RecordingUploadRepository recordingUploadRepository) {
    instance.recordingUploadRepository = recordingUploadRepository;
  }

  public static void injectRecordingDetailLauncher(MonkeyControlActivity instance,
      RecordingDetailLauncher recordingDetailLauncher) {
    instance.recordingDetailLauncher = recordingDetailLauncher;
  }
}
