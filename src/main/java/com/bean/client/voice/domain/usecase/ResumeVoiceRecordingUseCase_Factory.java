/*
 * Supplies ResumeVoiceRecordingUseCase objects from a RecordingSessionGate provider and a
 * RecordingOrchestrator provider. The private constructor leaves create as the only entry point,
 * and create stores both providers. Each get resolves them and passes the values to newInstance,
 * which runs the use case constructor.
 */
package com.bean.client.voice.domain.usecase;

import com.bean.client.recording.api.RecordingSessionGate;
import com.bean.client.voice.domain.RecordingOrchestrator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ResumeVoiceRecordingUseCase_Factory implements Factory<ResumeVoiceRecordingUseCase> {
  private final Provider<RecordingSessionGate> sessionControllerProvider;

  private final Provider<RecordingOrchestrator> recordingOrchestratorProvider;

  private ResumeVoiceRecordingUseCase_Factory(
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider) {
    this.sessionControllerProvider = sessionControllerProvider;
    this.recordingOrchestratorProvider = recordingOrchestratorProvider;
  }

  @Override
  public ResumeVoiceRecordingUseCase get() {
    // A fresh use case is built on every call. Whether the gate and orchestrator are shared
    // between those use cases depends only on what the two providers return.
    return newInstance(sessionControllerProvider.get(), recordingOrchestratorProvider.get());
  }

  public static ResumeVoiceRecordingUseCase_Factory create(
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider) {
    return new ResumeVoiceRecordingUseCase_Factory(sessionControllerProvider, recordingOrchestratorProvider);
  }

  public static ResumeVoiceRecordingUseCase newInstance(RecordingSessionGate sessionController,
      RecordingOrchestrator recordingOrchestrator) {
    return new ResumeVoiceRecordingUseCase(sessionController, recordingOrchestrator);
  }
}
