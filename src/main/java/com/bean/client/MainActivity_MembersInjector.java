/*
 * Fills the six dependency fields of a MainActivity by writing to them directly, each value taken
 * from its own Dagger Provider. create builds an injector around the providers, and injectMembers
 * then calls get on every provider once per call, in a fixed order, passing each result to a
 * static setter. The static setters also work alone, assigning one field without touching the
 * others.
 */
package com.bean.client;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.remote.MetaApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.data.sms.SmsNotificationRepository;
import com.bean.client.home.data.ShareHomepageSetupRepository;
import com.bean.client.recording.api.RecordingActiveState;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Only providers are held, never resolved values, so every injectMembers call asks each provider
 * again; whether it returns a new or shared object is up to that provider.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingActiveState> recordingActiveStateProvider;

  private final Provider<SmsNotificationRepository> smsNotificationRepositoryProvider;

  private final Provider<DeliverablesApiService> deliverablesApiServiceProvider;

  private final Provider<MetaApiService> metaApiServiceProvider;

  private final Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider;

  /**
   * Private, so instances come only through create; the providers are stored as given, with no
   * null check.
   */
  private MainActivity_MembersInjector(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingActiveState> recordingActiveStateProvider,
      Provider<SmsNotificationRepository> smsNotificationRepositoryProvider,
      Provider<DeliverablesApiService> deliverablesApiServiceProvider,
      Provider<MetaApiService> metaApiServiceProvider,
      Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingActiveStateProvider = recordingActiveStateProvider;
    this.smsNotificationRepositoryProvider = smsNotificationRepositoryProvider;
    this.deliverablesApiServiceProvider = deliverablesApiServiceProvider;
    this.metaApiServiceProvider = metaApiServiceProvider;
    this.shareHomepageSetupRepositoryProvider = shareHomepageSetupRepositoryProvider;
  }

  /**
   * The order is session, recording state, SMS, deliverables, meta, then share homepage setup; if
   * one get throws, the earlier fields are already set and the later ones are left untouched.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectRecordingActiveState(instance, recordingActiveStateProvider.get());
    injectSmsNotificationRepository(instance, smsNotificationRepositoryProvider.get());
    injectDeliverablesApiService(instance, deliverablesApiServiceProvider.get());
    injectMetaApiService(instance, metaApiServiceProvider.get());
    injectShareHomepageSetupRepository(instance, shareHomepageSetupRepositoryProvider.get());
  }

  /**
   * Each parameter has a distinct type, so a call with the arguments out of order fails to compile
   * rather than mixing up fields.
   */
  public static MembersInjector<MainActivity> create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingActiveState> recordingActiveStateProvider,
      Provider<SmsNotificationRepository> smsNotificationRepositoryProvider,
      Provider<DeliverablesApiService> deliverablesApiServiceProvider,
      Provider<MetaApiService> metaApiServiceProvider,
      Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider) {
    return new MainActivity_MembersInjector(sessionRepositoryProvider, recordingActiveStateProvider, smsNotificationRepositoryProvider, deliverablesApiServiceProvider, metaApiServiceProvider, shareHomepageSetupRepositoryProvider);
  }

  /**
   * Assigns the field directly, so MainActivity must keep sessionRepository non-private and
   * reachable from this package; making it private breaks this setter.
   */
  public static void injectSessionRepository(MainActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  public static void injectRecordingActiveState(MainActivity instance,
      RecordingActiveState recordingActiveState) {
    instance.recordingActiveState = recordingActiveState;
  }

  public static void injectSmsNotificationRepository(MainActivity instance,
      SmsNotificationRepository smsNotificationRepository) {
    instance.smsNotificationRepository = smsNotificationRepository;
  }

  public static void injectDeliverablesApiService(MainActivity instance,
      DeliverablesApiService deliverablesApiService) {
    instance.deliverablesApiService = deliverablesApiService;
  }

  /**
   * Works like the other setters: a null argument is stored as is, with no check.
   */
  public static void injectMetaApiService(MainActivity instance, MetaApiService metaApiService) {
    instance.metaApiService = metaApiService;
  }

  public static void injectShareHomepageSetupRepository(MainActivity instance,
      ShareHomepageSetupRepository shareHomepageSetupRepository) {
    instance.shareHomepageSetupRepository = shareHomepageSetupRepository;
  }
}
