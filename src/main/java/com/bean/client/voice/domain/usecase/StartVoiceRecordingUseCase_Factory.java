/*
 * Assembles StartVoiceRecordingUseCase objects from six injected collaborators: a realtime and an
 * active recording port, a RecordingSessionGate, a RealtimeAsrStream, a GuestRealtimeTokenProvider
 * and a RecordingDurationLimitStore. Because the constructor is private, create is the only way to
 * get a factory, and it captures one Provider for each collaborator. get resolves all six and
 * forwards them to newInstance, which calls the use case constructor in the same parameter order.
 * Callers that already hold the dependencies can call newInstance directly and skip the providers.
 */
package com.bean.client.voice.domain.usecase;

import com.bean.client.asr.api.RealtimeAsrStream;
import com.bean.client.recording.api.RecordingDurationLimitStore;
import com.bean.client.recording.api.RecordingSessionGate;
import com.bean.client.records.domain.ActiveRecordingPort;
import com.bean.client.records.domain.RealtimeRecordingPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartVoiceRecordingUseCase_Factory implements Factory<StartVoiceRecordingUseCase> {
  private final Provider<RealtimeRecordingPort> realtimeRecordingPortProvider;

  private final Provider<ActiveRecordingPort> activeRecordingPortProvider;

  private final Provider<RecordingSessionGate> sessionControllerProvider;

  private final Provider<RealtimeAsrStream> asrStreamControllerProvider;

  /**
   * Holds a Provider wrapping the GuestRealtimeTokenProvider, not the token provider itself. get
   * unwraps it along with the other five.
   */
  private final Provider<GuestRealtimeTokenProvider> guestRealtimeTokenProvider;

  private final Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider;

  private StartVoiceRecordingUseCase_Factory(
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<GuestRealtimeTokenProvider> guestRealtimeTokenProvider,
      Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider) {
    this.realtimeRecordingPortProvider = realtimeRecordingPortProvider;
    this.activeRecordingPortProvider = activeRecordingPortProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.asrStreamControllerProvider = asrStreamControllerProvider;
    this.guestRealtimeTokenProvider = guestRealtimeTokenProvider;
    this.recordingDurationLimitStoreProvider = recordingDurationLimitStoreProvider;
  }

  @Override
  public StartVoiceRecordingUseCase get() {
    // The six providers are resolved left to right in constructor parameter order, and each call
    // yields a new use case. If a provider throws, construction stops before the later providers
    // are resolved.
    return newInstance(realtimeRecordingPortProvider.get(), activeRecordingPortProvider.get(), sessionControllerProvider.get(), asrStreamControllerProvider.get(), guestRealtimeTokenProvider.get(), recordingDurationLimitStoreProvider.get());
  }

  public static StartVoiceRecordingUseCase_Factory create(
      Provider<RealtimeRecordingPort> realtimeRecordingPortProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<GuestRealtimeTokenProvider> guestRealtimeTokenProvider,
      Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider) {
    return new StartVoiceRecordingUseCase_Factory(realtimeRecordingPortProvider, activeRecordingPortProvider, sessionControllerProvider, asrStreamControllerProvider, guestRealtimeTokenProvider, recordingDurationLimitStoreProvider);
  }

  public static StartVoiceRecordingUseCase newInstance(
      RealtimeRecordingPort realtimeRecordingPort, ActiveRecordingPort activeRecordingPort,
      RecordingSessionGate sessionController, RealtimeAsrStream asrStreamController,
      GuestRealtimeTokenProvider guestRealtimeTokenProvider,
      RecordingDurationLimitStore recordingDurationLimitStore) {
    // Arguments reach the constructor by position in the order declared here. Any change to the
    // constructor's parameter list needs the same change in this call, in get and in create.
    return new StartVoiceRecordingUseCase(realtimeRecordingPort, activeRecordingPort, sessionController, asrStreamController, guestRealtimeTokenProvider, recordingDurationLimitStore);
  }
}
