/*
 * Supplies PauseVoiceRecordingUseCase instances through Dagger's Factory contract from a
 * RecordingSessionGate provider and a RecordingOrchestrator provider. A factory comes only from
 * create, which stores the two providers. Each get call pulls one value from each provider and
 * passes both to newInstance. newInstance can also be called directly with ready-made
 * dependencies, which skips the providers.
 */
package com.bean.client.voice.domain.usecase;

import com.bean.client.recording.api.RecordingSessionGate;
import com.bean.client.voice.domain.RecordingOrchestrator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PauseVoiceRecordingUseCase_Factory implements Factory<PauseVoiceRecordingUseCase> {
  private final Provider<RecordingSessionGate> sessionControllerProvider;

  private final Provider<RecordingOrchestrator> recordingOrchestratorProvider;

  private PauseVoiceRecordingUseCase_Factory(
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider) {
    this.sessionControllerProvider = sessionControllerProvider;
    this.recordingOrchestratorProvider = recordingOrchestratorProvider;
  }

  @Override
  public PauseVoiceRecordingUseCase get() {
    // The gate is resolved before the orchestrator because Java evaluates arguments left to right,
    // and every call constructs a new use case.
    return newInstance(sessionControllerProvider.get(), recordingOrchestratorProvider.get());
  }

  public static PauseVoiceRecordingUseCase_Factory create(
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider) {
    return new PauseVoiceRecordingUseCase_Factory(sessionControllerProvider, recordingOrchestratorProvider);
  }

  public static PauseVoiceRecordingUseCase newInstance(
      RecordingSessionGate sessionController, RecordingOrchestrator recordingOrchestrator) {
    return new PauseVoiceRecordingUseCase(sessionController, recordingOrchestrator);
  }
}
