/*
 * Builds a RealtimeRecordingE2eProbe from a Context, a RecordingRepository and a SessionRepository
 * taken from Dagger providers. create keeps the providers unread. get reads all three at each call
 * and hands them to newInstance, which runs the probe constructor. Each get therefore yields a
 * separate probe, and whether its parts are shared depends on the providers' scoping.
 */
package com.bean.client.monkey;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;
import com.bean.client.records.domain.RecordingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RealtimeRecordingE2eProbe_Factory implements Factory<RealtimeRecordingE2eProbe> {
  private final Provider<Context> contextProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private RealtimeRecordingE2eProbe_Factory(Provider<Context> contextProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Providers are read left to right: context, recording repository, session repository. Which
   * Context arrives is decided by the binding behind contextProvider, not by this class.
   */
  @Override
  public RealtimeRecordingE2eProbe get() {
    return newInstance(contextProvider.get(), recordingRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static RealtimeRecordingE2eProbe_Factory create(Provider<Context> contextProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new RealtimeRecordingE2eProbe_Factory(contextProvider, recordingRepositoryProvider, sessionRepositoryProvider);
  }

  /**
   * Static shortcut that needs no providers. It forwards its three arguments unchanged to the
   * probe constructor.
   */
  public static RealtimeRecordingE2eProbe newInstance(Context context,
      RecordingRepository recordingRepository, SessionRepository sessionRepository) {
    return new RealtimeRecordingE2eProbe(context, recordingRepository, sessionRepository);
  }
}
