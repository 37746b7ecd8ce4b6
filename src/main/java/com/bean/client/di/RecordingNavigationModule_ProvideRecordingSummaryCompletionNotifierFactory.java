/*
 * Exposes RecordingCompletionNotifierImpl as the RecordingSummaryCompletionNotifier interface
 * through RecordingNavigationModule. It takes the same implementation type as the
 * RecordingCompletionNotifier factory, so one class serves both roles, and whether both receive
 * one instance depends on the implementation's provider.
 */
package com.bean.client.di;

import com.bean.client.recording.RecordingCompletionNotifierImpl;
import com.bean.client.voice.domain.RecordingSummaryCompletionNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RecordingNavigationModule_ProvideRecordingSummaryCompletionNotifierFactory implements Factory<RecordingSummaryCompletionNotifier> {
  private final Provider<RecordingCompletionNotifierImpl> implProvider;

  private RecordingNavigationModule_ProvideRecordingSummaryCompletionNotifierFactory(
      Provider<RecordingCompletionNotifierImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public RecordingSummaryCompletionNotifier get() {
    // The implementation is fetched from its provider each time and then adapted by the module.
    return provideRecordingSummaryCompletionNotifier(implProvider.get());
  }

  public static RecordingNavigationModule_ProvideRecordingSummaryCompletionNotifierFactory create(
      Provider<RecordingCompletionNotifierImpl> implProvider) {
    return new RecordingNavigationModule_ProvideRecordingSummaryCompletionNotifierFactory(implProvider);
  }

  public static RecordingSummaryCompletionNotifier provideRecordingSummaryCompletionNotifier(
      RecordingCompletionNotifierImpl impl) {
    // Rejects a null result from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(RecordingNavigationModule.INSTANCE.provideRecordingSummaryCompletionNotifier(impl));
  }
}
