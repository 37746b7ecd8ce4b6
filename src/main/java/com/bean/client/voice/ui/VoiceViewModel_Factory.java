/*
 * Builds VoiceViewModel instances for Dagger by holding one provider per constructor dependency
 * and resolving them all on each request. create captures the nineteen providers. get asks each
 * provider for a value in constructor order and passes the values to newInstance, which calls the
 * VoiceViewModel constructor directly. Nothing is cached here, so every get call yields a new view
 * model, while each dependency's lifetime is set by its own binding.
 */
package com.bean.client.voice.ui;

import android.app.Application;

import com.bean.client.asr.api.OfflineAsrEngine;
import com.bean.client.asr.api.PcmPacketBuffer;
import com.bean.client.asr.api.RealtimeAsrStream;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.api.RecordingDurationLimitStore;
import com.bean.client.recording.api.RecordingSessionGate;
import com.bean.client.records.domain.ActiveRecordingPort;
import com.bean.client.records.domain.AnonymousRecordingPort;
import com.bean.client.records.domain.ClassicRecordingPort;
import com.bean.client.records.domain.RecordingCatalogPort;
import com.bean.client.upload.api.RecordingPcmFileStore;
import com.bean.client.voice.data.VoiceSampleRecordingRepository;
import com.bean.client.voice.domain.RecordingOrchestrator;
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator;
import com.bean.client.voice.domain.usecase.PauseVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.ResumeVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.StartVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.StopVoiceRecordingUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VoiceViewModel_Factory implements Factory<VoiceViewModel> {
  /**
   * Supplies the Application that goes first into the constructor; like every provider field here,
   * it is read only inside get, never when the factory itself is built.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<RecordingCatalogPort> recordingCatalogPortProvider;

  private final Provider<VoiceSampleRecordingRepository> sampleRecordingRepositoryProvider;

  private final Provider<ActiveRecordingPort> activeRecordingPortProvider;

  private final Provider<ClassicRecordingPort> classicRecordingPortProvider;

  private final Provider<AnonymousRecordingPort> anonymousRecordingPortProvider;

  /**
   * Typed as RecordingSessionGate though named sessionController; Dagger matches on the type, and
   * the name only carries through to the matching constructor parameter.
   */
  private final Provider<RecordingSessionGate> sessionControllerProvider;

  /**
   * This field and the offline one below are typed RealtimeAsrStream and OfflineAsrEngine, so
   * realtime and offline recognition reach the view model as two separate dependencies.
   */
  private final Provider<RealtimeAsrStream> asrStreamControllerProvider;

  private final Provider<OfflineAsrEngine> offlineAsrControllerProvider;

  /**
   * Supplies the PcmPacketBuffer that the view model receives under the name volcPcmUploadBuffer,
   * tenth in the argument list.
   */
  private final Provider<PcmPacketBuffer> volcPcmUploadBufferProvider;

  private final Provider<RecordingOrchestrator> recordingOrchestratorProvider;

  /**
   * Supplies the completion coordinator, which is passed right after the orchestrator and before
   * the four use cases.
   */
  private final Provider<VoiceActiveRecordingCompletionCoordinator> activeRecordingCompletionProvider;

  private final Provider<StartVoiceRecordingUseCase> startVoiceRecordingProvider;

  private final Provider<StopVoiceRecordingUseCase> stopVoiceRecordingProvider;

  private final Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider;

  private final Provider<PauseVoiceRecordingUseCase> pauseVoiceRecordingProvider;

  private final Provider<ResumeVoiceRecordingUseCase> resumeVoiceRecordingProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider;

  /**
   * Private so instances come only through create; it only stores the providers and resolves none
   * of them, so building the factory does not build any dependency.
   */
  private VoiceViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RecordingCatalogPort> recordingCatalogPortProvider,
      Provider<VoiceSampleRecordingRepository> sampleRecordingRepositoryProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<ClassicRecordingPort> classicRecordingPortProvider,
      Provider<AnonymousRecordingPort> anonymousRecordingPortProvider,
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<OfflineAsrEngine> offlineAsrControllerProvider,
      Provider<PcmPacketBuffer> volcPcmUploadBufferProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider,
      Provider<VoiceActiveRecordingCompletionCoordinator> activeRecordingCompletionProvider,
      Provider<StartVoiceRecordingUseCase> startVoiceRecordingProvider,
      Provider<StopVoiceRecordingUseCase> stopVoiceRecordingProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<PauseVoiceRecordingUseCase> pauseVoiceRecordingProvider,
      Provider<ResumeVoiceRecordingUseCase> resumeVoiceRecordingProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.recordingCatalogPortProvider = recordingCatalogPortProvider;
    this.sampleRecordingRepositoryProvider = sampleRecordingRepositoryProvider;
    this.activeRecordingPortProvider = activeRecordingPortProvider;
    this.classicRecordingPortProvider = classicRecordingPortProvider;
    this.anonymousRecordingPortProvider = anonymousRecordingPortProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.asrStreamControllerProvider = asrStreamControllerProvider;
    this.offlineAsrControllerProvider = offlineAsrControllerProvider;
    this.volcPcmUploadBufferProvider = volcPcmUploadBufferProvider;
    this.recordingOrchestratorProvider = recordingOrchestratorProvider;
    this.activeRecordingCompletionProvider = activeRecordingCompletionProvider;
    this.startVoiceRecordingProvider = startVoiceRecordingProvider;
    this.stopVoiceRecordingProvider = stopVoiceRecordingProvider;
    this.recordingPcmFileStoreProvider = recordingPcmFileStoreProvider;
    this.pauseVoiceRecordingProvider = pauseVoiceRecordingProvider;
    this.resumeVoiceRecordingProvider = resumeVoiceRecordingProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingDurationLimitStoreProvider = recordingDurationLimitStoreProvider;
  }

  @Override
  public VoiceViewModel get() {
    // Resolves each provider exactly once per call, left to right in constructor order:
    // application, catalog port, sample repository, the active, classic and anonymous ports,
    // session gate, realtime and offline ASR, PCM buffer, orchestrator, completion coordinator,
    // start and stop use cases, PCM file store, pause and resume use cases, session repository,
    // then duration limit store. Calling get twice produces two view models, each built from
    // whatever the providers return at that moment.
    return newInstance(applicationProvider.get(), recordingCatalogPortProvider.get(), sampleRecordingRepositoryProvider.get(), activeRecordingPortProvider.get(), classicRecordingPortProvider.get(), anonymousRecordingPortProvider.get(), sessionControllerProvider.get(), asrStreamControllerProvider.get(), offlineAsrControllerProvider.get(), volcPcmUploadBufferProvider.get(), recordingOrchestratorProvider.get(), activeRecordingCompletionProvider.get(), startVoiceRecordingProvider.get(), stopVoiceRecordingProvider.get(), recordingPcmFileStoreProvider.get(), pauseVoiceRecordingProvider.get(), resumeVoiceRecordingProvider.get(), sessionRepositoryProvider.get(), recordingDurationLimitStoreProvider.get());
  }

  /**
   * Static entry point that forwards the providers, in the same order, to the private constructor
   * without resolving any of them.
   */
  public static VoiceViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<RecordingCatalogPort> recordingCatalogPortProvider,
      Provider<VoiceSampleRecordingRepository> sampleRecordingRepositoryProvider,
      Provider<ActiveRecordingPort> activeRecordingPortProvider,
      Provider<ClassicRecordingPort> classicRecordingPortProvider,
      Provider<AnonymousRecordingPort> anonymousRecordingPortProvider,
      Provider<RecordingSessionGate> sessionControllerProvider,
      Provider<RealtimeAsrStream> asrStreamControllerProvider,
      Provider<OfflineAsrEngine> offlineAsrControllerProvider,
      Provider<PcmPacketBuffer> volcPcmUploadBufferProvider,
      Provider<RecordingOrchestrator> recordingOrchestratorProvider,
      Provider<VoiceActiveRecordingCompletionCoordinator> activeRecordingCompletionProvider,
      Provider<StartVoiceRecordingUseCase> startVoiceRecordingProvider,
      Provider<StopVoiceRecordingUseCase> stopVoiceRecordingProvider,
      Provider<RecordingPcmFileStore> recordingPcmFileStoreProvider,
      Provider<PauseVoiceRecordingUseCase> pauseVoiceRecordingProvider,
      Provider<ResumeVoiceRecordingUseCase> resumeVoiceRecordingProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingDurationLimitStore> recordingDurationLimitStoreProvider) {
    return new VoiceViewModel_Factory(applicationProvider, recordingCatalogPortProvider, sampleRecordingRepositoryProvider, activeRecordingPortProvider, classicRecordingPortProvider, anonymousRecordingPortProvider, sessionControllerProvider, asrStreamControllerProvider, offlineAsrControllerProvider, volcPcmUploadBufferProvider, recordingOrchestratorProvider, activeRecordingCompletionProvider, startVoiceRecordingProvider, stopVoiceRecordingProvider, recordingPcmFileStoreProvider, pauseVoiceRecordingProvider, resumeVoiceRecordingProvider, sessionRepositoryProvider, recordingDurationLimitStoreProvider);
  }

  /**
   * Calls the VoiceViewModel constructor directly with already resolved values, so it performs no
   * lookups and adds no checks; a null argument reaches the constructor unchanged. The argument
   * order here must match the constructor's parameter order.
   */
  public static VoiceViewModel newInstance(Application application,
      RecordingCatalogPort recordingCatalogPort,
      VoiceSampleRecordingRepository sampleRecordingRepository,
      ActiveRecordingPort activeRecordingPort, ClassicRecordingPort classicRecordingPort,
      AnonymousRecordingPort anonymousRecordingPort, RecordingSessionGate sessionController,
      RealtimeAsrStream asrStreamController, OfflineAsrEngine offlineAsrController,
      PcmPacketBuffer volcPcmUploadBuffer, RecordingOrchestrator recordingOrchestrator,
      VoiceActiveRecordingCompletionCoordinator activeRecordingCompletion,
      StartVoiceRecordingUseCase startVoiceRecording, StopVoiceRecordingUseCase stopVoiceRecording,
      RecordingPcmFileStore recordingPcmFileStore, PauseVoiceRecordingUseCase pauseVoiceRecording,
      ResumeVoiceRecordingUseCase resumeVoiceRecording, SessionRepository sessionRepository,
      RecordingDurationLimitStore recordingDurationLimitStore) {
    return new VoiceViewModel(application, recordingCatalogPort, sampleRecordingRepository, activeRecordingPort, classicRecordingPort, anonymousRecordingPort, sessionController, asrStreamController, offlineAsrController, volcPcmUploadBuffer, recordingOrchestrator, activeRecordingCompletion, startVoiceRecording, stopVoiceRecording, recordingPcmFileStore, pauseVoiceRecording, resumeVoiceRecording, sessionRepository, recordingDurationLimitStore);
  }
}
