/*
 * Assembles RecordingUploadCoordinator objects from four providers: a Context, a
 * ClassicRecordingPort, an AudioUploadRemoteDataSource and a SessionRepository. create stores the
 * providers, get queries each one and passes the values to newInstance, and newInstance calls the
 * coordinator's constructor directly. Callers that already hold the four values can use
 * newInstance and skip the providers entirely.
 */
package com.bean.client.upload.domain;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;
import com.bean.client.records.domain.ClassicRecordingPort;
import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordingUploadCoordinator_Factory implements Factory<RecordingUploadCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassicRecordingPort> classicRecordingPortProvider;

  private final Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private RecordingUploadCoordinator_Factory(Provider<Context> contextProvider,
      Provider<ClassicRecordingPort> classicRecordingPortProvider,
      Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classicRecordingPortProvider = classicRecordingPortProvider;
    this.audioUploadRemoteProvider = audioUploadRemoteProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public RecordingUploadCoordinator get() {
    // Each call queries all four providers in parameter order and builds a new coordinator. A null
    // provider passed to create is not detected until this line dereferences it.
    return newInstance(contextProvider.get(), classicRecordingPortProvider.get(), audioUploadRemoteProvider.get(), sessionRepositoryProvider.get());
  }

  public static RecordingUploadCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<ClassicRecordingPort> classicRecordingPortProvider,
      Provider<AudioUploadRemoteDataSource> audioUploadRemoteProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new RecordingUploadCoordinator_Factory(contextProvider, classicRecordingPortProvider, audioUploadRemoteProvider, sessionRepositoryProvider);
  }

  /**
   * The values pass through unchanged, so the argument order here must match the coordinator
   * constructor.
   */
  public static RecordingUploadCoordinator newInstance(Context context,
      ClassicRecordingPort classicRecordingPort, AudioUploadRemoteDataSource audioUploadRemote,
      SessionRepository sessionRepository) {
    return new RecordingUploadCoordinator(context, classicRecordingPort, audioUploadRemote, sessionRepository);
  }
}
