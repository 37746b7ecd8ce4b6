/*
 * Presents RecordingCompletionNotifierImpl as the RecordingCompletionNotifier interface through
 * RecordingNavigationModule. The same implementation type also feeds the
 * RecordingSummaryCompletionNotifier factory, so one class backs both interfaces; whether they
 * share an instance depends on the implementation's provider.
 */
package com.bean.client.di;

import com.bean.client.recording.RecordingCompletionNotifierImpl;
import com.bean.client.voice.domain.RecordingCompletionNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory implements Factory<RecordingCompletionNotifier> {
  private final Provider<RecordingCompletionNotifierImpl> implProvider;

  private RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory(
      Provider<RecordingCompletionNotifierImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public RecordingCompletionNotifier get() {
    // The implementation is resolved per call, and the module decides how it is exposed.
    return provideRecordingCompletionNotifier(implProvider.get());
  }

  public static RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory create(
      Provider<RecordingCompletionNotifierImpl> implProvider) {
    return new RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory(implProvider);
  }

  public static RecordingCompletionNotifier provideRecordingCompletionNotifier(
      RecordingCompletionNotifierImpl impl) {
    // A null notifier from the module fails with NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideRecordingCompletionNotifier(impl));
  }
}
