/*
 * Builds RecordingDetailRepositoryImpl for Dagger from three API service providers: the
 * recording-detail, deliverables and records services. The create method captures the providers.
 * Each get resolves all three and passes them to newInstance, which invokes the constructor. No
 * repository is cached here, so every get returns a new one.
 */
package com.bean.client.recording.data;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.remote.RecordingDetailApiService;
import com.bean.client.data.remote.RecordsApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RecordingDetailRepositoryImpl_Factory implements Factory<RecordingDetailRepositoryImpl> {
  private final Provider<RecordingDetailApiService> recordingDetailApiProvider;

  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  private final Provider<RecordsApiService> recordsApiProvider;

  private RecordingDetailRepositoryImpl_Factory(
      Provider<RecordingDetailApiService> recordingDetailApiProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<RecordsApiService> recordsApiProvider) {
    this.recordingDetailApiProvider = recordingDetailApiProvider;
    this.deliverablesApiProvider = deliverablesApiProvider;
    this.recordsApiProvider = recordsApiProvider;
  }

  @Override
  public RecordingDetailRepositoryImpl get() {
    // Each provider is asked afresh on every call, in the same order as the constructor's
    // parameters.
    return newInstance(recordingDetailApiProvider.get(), deliverablesApiProvider.get(), recordsApiProvider.get());
  }

  public static RecordingDetailRepositoryImpl_Factory create(
      Provider<RecordingDetailApiService> recordingDetailApiProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<RecordsApiService> recordsApiProvider) {
    return new RecordingDetailRepositoryImpl_Factory(recordingDetailApiProvider, deliverablesApiProvider, recordsApiProvider);
  }

  // Takes already-built services in the order recording detail, deliverables, records, which
  // matches both the constructor and create.
  public static RecordingDetailRepositoryImpl newInstance(RecordingDetailApiService recordingDetailApi,
      DeliverablesApiService deliverablesApi, RecordsApiService recordsApi) {
    return new RecordingDetailRepositoryImpl(recordingDetailApi, deliverablesApi, recordsApi);
  }
}
